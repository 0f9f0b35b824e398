package app.transcode;

import android.content.res.Resources;

import app.util.Preconditions;

import app.cache.engine.Resource;
import app.options.Options;
import app.resource.util.DrawableResourceFactory;

/**
 * An {@link app.transcode.ResourceTranscoder} that passes a resource together with the given
 * {@link Resources} to {@link DrawableResourceFactory}.
 */
public class ResourceDrawableTranscoder implements ResourceTranscoder {

    private final Resources resources;

    public ResourceDrawableTranscoder(Resources resources) {
        // Null resources fail here at construction, not at the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options) {
        // The result's type is whatever the factory builds from this resource.
        return DrawableResourceFactory.obtain(resources, toTranscode);
    }
}
