/*
 * Turns a GifDrawable resource into a byte-array resource by copying the drawable's buffer into a
 * new array.
 */
package app.transcode;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.cache.engine.Resource;
import app.options.Options;
import app.resource.BytesResource;
import app.util.ByteBufferUtil;

/**
 * An {@link ResourceTranscoder} that converts image {@link GifDrawable}s into byte arrays.
 */
public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
        GifDrawable gifData = toTranscode.get();
        // Unlike the bitmap transcoder, this one does not recycle the source resource.
        return new BytesResource(ByteBufferUtil.toBytes(gifData.getBuffer()));
    }
}
