package app.transcode;

import app.cache.engine.Resource;
import app.options.Options;

/**
 * The base interface for classes to implement to transcode or transform an already loaded resource
 * to a new type of resource.
 *
 * @param <Z> The type of the resource that will be transcoded from.
 * @param <R> The type of the new resource that will be transcoded to.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * @param toTranscode The resource to transform.
     * @return The transformed resource.
     */
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
