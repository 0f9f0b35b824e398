/*
 * Pools Effect instances per integer key and tags each with the time range [start, end) it serves.
 * A request first reuses an active entry whose range does not overlap and widens that range;
 * failing that, it takes an entry from the free pool, and otherwise it makes a new one. The effect
 * itself is created on first use at the GL view size. recycleEntries moves a key's active entries
 * back to the free pool with their effects kept. releasePooled stops and drops the free entries,
 * and releaseAll stops every effect and empties both maps. All map access happens under lock.
 */
package app.render;

import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;

import filters.DynamicSubtitleFx;
import filters.SubtitleEffect;
import hl.productor.aveditor.TimelineRender;
import render.Effect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TimelineCache {

	static class CacheEntry {
		float start;
		float end;
		Effect texture;

		CacheEntry(Effect texture, float start, float end) {
			this.texture = texture;
			this.start = start;
			this.end = end;
		}

		/**
		 * Ranges are half-open: [0, 2) and [2, 4) do not overlap, because 2 >= 2.
		 */
		public boolean overlaps(float s, float e) {
			return !(start >= e || s >= end);
		}

		public void reset(float start, float end) {
			this.start = start;
			this.end = end;
		}

		/**
		 * After reuse for [2, 4), an entry at [0, 2) covers [0, 4), so a later request for [1, 3)
		 * overlaps it and gets a different entry.
		 */
		public void extend(float s, float e) {
			start = Math.min(s, start);
			end = Math.max(e, end);
		}
	}

	private Object lock = new Object();

	/**
	 * Maps each key to the entries handed out since its last recycleEntries.
	 */
	HashMap activeEntries = new HashMap();

	HashMap freeEntries = new HashMap();

	TimelineRender render;

	public TimelineCache(TimelineRender newRender) {
		render = newRender;
	}

	// Reuses the first active entry not overlapping the range, or takes one from the free pool
	private CacheEntry obtainEntry(int caret, boolean overlapping, float start, float end) {
		CacheEntry obtained = null;
		if (overlapping) {
			// An entry found here is already in the active list, so acquireEntry returns it
			// without adding it again.
			Iterator<CacheEntry> ialt = entriesFor(activeEntries, caret).iterator();
			while (ialt.hasNext()) {
				obtained = ialt.next();
				if (!obtained.overlaps(start, end)) {
					obtained.extend(start, end);
					return obtained;
				}
				obtained = null;
			}
		} else {
			ArrayList<CacheEntry> free = entriesFor(freeEntries, caret);
			if (!free.isEmpty()) {
				obtained = free.remove(0);
				obtained.reset(start, end);
			}
		}
		return obtained;
	}
	
	private CacheEntry acquireEntry(int caret, float start, float end) {
		CacheEntry obtained = obtainEntry(caret, true, start, end);
		if (obtained != null) return obtained;
		obtained = obtainEntry(caret, false, start, end);
		if (obtained == null) {
			// New entries start without an effect; the getters create it.
			obtained = new CacheEntry(null, start, end);
		}
		ArrayList<CacheEntry> active = entriesFor(activeEntries, caret);
		active.add(obtained);
		return obtained;
	}

	/**
	 * This never returns null: a missing key gets an empty list stored under it.
	 */
	private ArrayList entriesFor(HashMap memo, int caret) {
		ArrayList found = (ArrayList) memo.get(caret);
		if (found == null) {
			found = new ArrayList();
			memo.put(caret, found);
		}
		return found;
	}

	private int viewSize(boolean useWidth) {
		// If either dimension is below 1, both static fields are replaced with the MyView output
		// size, a change that every other reader sees.
		if (EnFxManager.glViewWidth < 1 || EnFxManager.glViewHeight < 1) {
			EnFxManager.glViewWidth = MyView.outputWidth;
			EnFxManager.glViewHeight = MyView.outputHeight;
		}
		return (useWidth ? EnFxManager.glViewWidth : EnFxManager.glViewHeight);
	}

	public void recycleEntries(int caret) {
		synchronized (lock) {
			ArrayList active = entriesFor(activeEntries, caret);
			ArrayList free = entriesFor(freeEntries, caret);
			Iterator<CacheEntry> ialt = active.iterator();
			while (ialt.hasNext()) {
				// Effects are moved, not stopped, so the next range request can reuse them.
				free.add(ialt.next());
			}
			active.clear();
		}
	}

	public Effect getFrameTexture(float start, float end) {
		synchronized (lock) {
			// Frame and overlay effects use separate keys, 50 and 4, so their pools never mix.
			CacheEntry obtained = acquireEntry(50, start, end);
			if (obtained.texture == null) {
				obtained.texture = new DynamicSubtitleFx(viewSize(true), viewSize(false));
			}
			return obtained.texture;
		}
	}

	public Effect getOverlayTexture(float start, float end) {
		synchronized (lock) {
			CacheEntry obtained = acquireEntry(4, start, end); 
			if (obtained.texture == null) {
				obtained.texture = new SubtitleEffect(viewSize(true), viewSize(false));
			}
			return obtained.texture;
		}
	}

	public void releaseAll() {
		synchronized (lock) {
			Set<Integer> keys = activeEntries.keySet();
			Iterator<Integer> ikeys = keys.iterator();
			while (ikeys.hasNext()) {
				int key = (int) ikeys.next();
				// The key comes from the map, so entriesFor finds its list and inserts nothing,
				// which keeps this iteration valid.
				ArrayList entries = entriesFor(activeEntries, key);
				if (entries != null) {
					Iterator<CacheEntry> ientries = entries.iterator();
					while (ientries.hasNext()) {
						CacheEntry entry = ientries.next();
						if (entry.texture != null) {
							entry.texture.onStop();
						}
					}
				}
			}
			keys = freeEntries.keySet();
			ikeys = keys.iterator();
			while (ikeys.hasNext()) {
				int key = (int) ikeys.next();
				ArrayList entries = entriesFor(freeEntries, key);
				if (entries != null) {
					Iterator<CacheEntry> ientries = entries.iterator();
					while (ientries.hasNext()) {
						CacheEntry entry = ientries.next();
						if (entry.texture != null) {
							entry.texture.onStop();
						}
					}
				}
			}

			// The maps are cleared only after every effect has been notified; the effects
			// themselves are stopped with onStop before being dropped.
			activeEntries.clear();
			freeEntries.clear();
		}
	}

	/** The preview or exporter now drawing; null until one exists. */
	public void setRender(TimelineRender newRender) {
		render = newRender;
	}

	public void releasePooled(int caret) {
		final int key = caret;
		// onStop runs later on the render's thread under the lock, not on the caller's thread;
		// before any render exists there is no GL thread and it runs at once.
		Runnable stop = new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					ArrayList<CacheEntry> free = entriesFor(freeEntries, key);
					Iterator<CacheEntry> iterator = free.iterator();
					while (iterator.hasNext()) {
						Effect tx = iterator.next().texture;
						if (tx != null) {
							tx.onStop();
						}
					}
					// Only the free list is emptied; the key stays in the map.
					free.clear();
				}
			}
		};
		if (render != null) render.postTask(stop);
		else stop.run();
	}
}
