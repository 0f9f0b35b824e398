/*
 * Keeps one shared BitmapHelper under a lock and holds its own reference to it. replace retains
 * the new helper and releases the old one, clear drops it, and borrow returns an extra reference
 * that the caller must release.
 */
package app.render;

public class BitmapHolder {

	public Object lock = new Object();

	public BitmapHelper held = null;

	public BitmapHolder() {
	}

	public void replace(BitmapHelper wrap) {
		BitmapHelper last = null;
		synchronized (lock) {
			last = held;
			held = null;
			if (wrap != null) {
				held = wrap.retain();
			}
		}
		if (last != null) {
			last.release();
		}
	}

	/**
	 * replace gives the holder its own reference, and releaseNew then drops the caller's, handing
	 * ownership to the holder.
	 */
	public void replaceAndMaybeRelease(BitmapHelper wrap, boolean releaseNew) {
		replace(wrap);
		if (releaseNew) {
			if (wrap != null) {
				wrap.release();
			}
		}
	}

	public void clear() {
		BitmapHelper last = null;
		synchronized (lock) {
			last = held;
			held = null;
		}
		if (last != null) {
			last.release();
		}
	}

	//get retain bitmap wrap;
	public BitmapHelper borrow() {
		synchronized (lock) {
			return (held != null ? held.retain() : null);
		}
	}
}
