/*
 * Provides one shared transcoder that hands back its input resource unchanged, for when no
 * conversion is needed.
 */
package app.transcode;

import app.cache.engine.Resource;
import app.options.Options;

public class IdentityTranscoder<Z> implements ResourceTranscoder<Z, Z> {
    private static final IdentityTranscoder IDENTITY =
            new IdentityTranscoder();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z, Z> getInstance() {
        // One raw instance serves every type, since transcode never looks at Z.
        return (ResourceTranscoder<Z, Z>) IDENTITY;
    }

    @Override
    public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
        return toTranscode;
    }
}
