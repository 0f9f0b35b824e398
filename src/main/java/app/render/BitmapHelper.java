/*
 * Wraps an Android Bitmap in a reference-counted holder so several users can share it, with the
 * pixels recycled by the runnable handed to RefCounted. Callers take references with acquire or
 * retain and drop them with release. draw and runDraw hold a reference while a DrawCallback reads
 * the bitmap, and copy and scale build their new helpers through that path. Width, height and
 * config are captured at construction, so they stay readable after the bitmap is recycled.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyBitmapFactory;

import enjoy.log.Logger;
import app.runtime.RefCounted;

public class BitmapHelper {

	/**
	 * The release runnable sets this to null, so any reader must handle a null or recycled bitmap.
	 */
	private Bitmap bitmap;

	private int width;

	private int height;

	private final Bitmap.Config config;

	private final RefCounted releaser;

	public BitmapHelper(final Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		config = bitmap.getConfig();
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "BitmapHelper", "create BitmapHelper " + this);
		// The runnable clears the field before recycling, so a runDraw that reads the field
		// afterwards hands its callback null instead of a recycled bitmap.
		releaser = new RefCounted(new Runnable() {
			@Override
			public void run() {
				Bitmap target = BitmapHelper.this.bitmap;
				BitmapHelper.this.bitmap = null;
				if (target != null && !target.isRecycled()) {
					target.recycle();
				}
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "BitmapHelper", "release BitmapHelper " + BitmapHelper.this);
			}
		});
	}

	public static BitmapHelper wrap(final Bitmap wrap) {
		if (wrap != null) {
			return new BitmapHelper(wrap);
		}
		return null;
	}

	/**
	 * A null decode result yields null rather than a helper, the same as wrap.
	 */
	public static BitmapHelper decodeFile(String path, BitmapFactory.Options opts) {
		Bitmap wrap = EnjoyBitmapFactory.decodeFile(path, opts);
		if (wrap != null) {
			return new BitmapHelper(wrap);
		}
		return null;
	}

	public BitmapHelper copy(final Bitmap.Config newConfig, final boolean isMutable) {
		BitmapHelper result = null;
		try {
			result = (BitmapHelper) draw(new DrawCallback() {
				@Override
				public Object doDraw(Object data, Bitmap from) {
					if (from != null) {
						Bitmap copy = from.copy(newConfig, isMutable);
						// If the copy is the very same object, a second wrapper would let two
						// helpers recycle one bitmap, so this helper is retained and returned
						// instead.
						if (copy == from) {
							return retain();
						} else if (copy != null) {
							return new BitmapHelper(copy);
						}
					}
					return null;
				}
			});
		} catch (IllegalArgumentException e) {
			// Argument errors reach the caller; any other exception is printed and the method
			// returns null.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public BitmapHelper scale(final int newWidth, final int newHeight, final boolean useBilinear) {
		BitmapHelper result = null;
		try {
			result = (BitmapHelper) draw(new DrawCallback() {
				@Override
				public Object doDraw(Object data, Bitmap from) {
					if (from != null) {
						Bitmap copy = Bitmap.createScaledBitmap(from, newWidth, newHeight, useBilinear);
						// createScaledBitmap may return the source itself; that case takes the
						// same retain branch as copy.
						if (copy == from) {
							return retain();
						} else if (copy != null) {
							return new BitmapHelper(copy);
						}
					}
					return null;
				}
			});
		} catch (IllegalArgumentException e) {
			// For example, a non-positive width or height makes createScaledBitmap throw
			// IllegalArgumentException, which passes through here.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Recycles the bitmap when the helper is collected without a final release; the field is
	 * nulled either way.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		super.finalize();
	}

	// Runs the callback on the bitmap, optionally holding a reference; failures are rethrown after release
	public Object runDraw(Object data, DrawCallback callback, boolean retain) {
		Bitmap target = bitmap;
		boolean isLocked = false;
		Exception exc = null;
		Error error = null;
		Object result = null;
		// When acquire fails, the target is dropped, so the callback still runs but receives null.
		if (retain) {
			try {
				acquire();
				isLocked = true;
			} catch (IllegalStateException e) {
				target = null;
				e.printStackTrace();
				isLocked = false;
			}
		}
		try {
			if (target != null && !target.isRecycled()) {
				result = callback.doDraw(data, target);
			} else {
				result = callback.doDraw(data, null);
			}
		} catch (Exception e) {
			exc = e;
		} catch (Error e) {
			error = e;
		} 
		if (isLocked) {
			try {
				release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		if (exc != null) {
			// rethrow never returns; its declared return type only lets this line use throw, so
			// the compiler sees the path end.
			throw rethrow(exc);
		}
		if (error != null) {
			throw error;
		}
		return result;
	}

	public Object draw(DrawCallback callback) {
		return runDraw(null, callback, true);
	}

	public Bitmap.Config getConfig() {
		return config;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void release() {
		try {
			releaser.release2();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This does not catch, so an IllegalStateException from retain2 reaches the caller; retain
	 * catches it and returns null instead.
	 */
	public void acquire() {
		releaser.retain2();
	}

	/**
	 * Returns this with one more reference, so the caller owes one release; returns null when
	 * acquire fails.
	 */
	public BitmapHelper retain() {
		try {
			acquire();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		}
		return this;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * data is whatever runDraw received, and draw passes null; bitmap is null when there is no
	 * live bitmap or acquire failed.
	 */
	public static interface DrawCallback {
		public Object doDraw(Object data, Bitmap bitmap);
	}
}
