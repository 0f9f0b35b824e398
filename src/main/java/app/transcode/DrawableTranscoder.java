package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.cache.engine.Resource;
import app.options.Options;
import app.pool.BitmapPool;
import app.resource.util.BitmapResourceFactory;

/**
 * An {@link ResourceTranscoder} that transcodes {@link BitmapDrawable}s with a bitmap transcoder
 * and {@link GifDrawable}s with a gif transcoder. Other {@link Drawable}s give {@code null}.
 */
public final class DrawableTranscoder implements ResourceTranscoder<Drawable, Object> {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, Object> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, Object> gifTranscoder;

    public DrawableTranscoder(
            BitmapPool bitmapPool, ResourceTranscoder<Bitmap, Object> bitmapTranscoder,
            ResourceTranscoder<GifDrawable, Object> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Override
    public Resource<Object> transcode(Resource<Drawable> toTranscode, Options options) {
        @SuppressWarnings("unchecked")
        Drawable drawable = (Drawable) toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is wrapped in a new resource backed by the pool; the original drawable
            // resource is not passed on.
            Resource<Bitmap> bitmapResource = BitmapResourceFactory.obtain(
                    ((BitmapDrawable) drawable).getBitmap(), bitmapPool);
            return bitmapTranscoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            // A GIF goes on as the same resource, only retyped.
            return gifTranscoder.transcode(passThrough(toTranscode), options);
        } else {
            // Any other drawable type yields null, so callers must handle a null result.
            return null;
        }
    }

    // The drawable was checked to be a GifDrawable, so the resource is used as it is.
    private static  Resource<GifDrawable> passThrough(Resource<?> other) {
        return (Resource<GifDrawable>) other;
    }
}
