/*
 * Opens content URIs as AssetFileDescriptors through the app's ContentResolver, and can keep
 * closed read-only descriptors for reuse. open and close go through the interceptor. In read mode
 * with caching on, close puts the descriptor into fdCache and open takes one back by URI string.
 * Otherwise open runs openFd on an AnrAvoidManager worker with a 5 s timeout, and close closes the
 * descriptor. fdCache is shared and guarded by its own lock; cleanTask trims it by age whenever a
 * cleanHandler is set.
 */
package app.runtime;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import hl.productor.aveditor.ffmpeg.ScopedStorageURI;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * 内容打开器
 */
public abstract class ContentOpener {

	private static String TAG = "content_opener";
	private static long cacheTimeout = 5 * 1000;
	private static long openTimeoutMs = 5 * 1000;
	private static int cleanIntervalMs = 5 * 1000;
	/**
	 * Compared with the number of keys, not descriptors. Once more than 200 URIs are cached, putFd
	 * first closes every cached descriptor.
	 */
	private static int MAX_CACHED_FDS = 200;

	static class FdCache {
		private ArrayMap<String, FdCacheEntry> entries = new ArrayMap<>();
		private Object lock = new Object();

		/**
		 * Called only while holding lock. It builds a new map instead of removing entries while
		 * iterating, and drops the entries that evict left empty.
		 */
		private void cleanEntries(boolean all) {
			ArrayMap<String, FdCacheEntry> oldEntries = entries;
			if (oldEntries.size() > 0) {
				ArrayMap<String, FdCacheEntry> newEntries = new ArrayMap<>();
				for (String key : oldEntries.keySet()) {
					FdCacheEntry entry = oldEntries.get(key);
					entry.evict(all);
					if (!entry.isEmpty())
						newEntries.put(key, entry);
				}
				entries = newEntries;
			}
			if (entries.size() > 0)
				Log.d(TAG, "checkClean left " + entries.size());
			else
				Log.d(TAG, "checkClean all ");
		}

		public void cleanAll() {
			synchronized (lock) {
				cleanEntries(false);
			}
		}

		/**
		 * Hands out the oldest stored descriptor for the key and removes the key once none remain;
		 * a miss returns null.
		 */
		public AssetFileDescriptor takeFd(String key) {

			AssetFileDescriptor result = null;
			synchronized (lock) {
				if (entries.containsKey(key)) {
					result = entries.get(key).takeDescriptor();
					if (entries.get(key).isEmpty())
						entries.remove(key);
				}
			}
			if (result != null)
				Log.d(TAG, "hit fd for " + key);
			return result;
		}

		public void putFd(String key, AssetFileDescriptor fd) {
			if (null == fd)
				return;
			synchronized (lock) {
				if (entries.size() > MAX_CACHED_FDS) {
					cleanEntries(true);
				}
				if (entries.containsKey(key)) {
					entries.get(key).addDescriptor(fd);
				} else {
					entries.put(key, new FdCacheEntry(key, fd));
				}
			}
			Log.d(TAG, "cache fd for " + key);
		}
	}

	/**
	 * Holds the descriptors for one URI in the order they were put; lastTakeTime drives their
	 * aging.
	 */
	static class FdCacheEntry {
		private ArrayList<AssetFileDescriptor> fds = new ArrayList<>();
		private String key = null;
		private long lastPutTime = 0;
		private long lastTakeTime = 0;

		public FdCacheEntry(String key, AssetFileDescriptor fd) {
			lastPutTime = System.currentTimeMillis();
			lastTakeTime = lastPutTime;
			this.key = key;
			fds.add(fd);
		}


		/**
		 * Ages descriptors by whole cleanIntervalMs periods since the last take. For example, 12 s
		 * without a take gives 2 intervals and keeps size/2, so 5 descriptors drop to 2. Under 10
		 * s nothing is closed unless all is true, which closes every one. The oldest are closed
		 * first. The intervals > 1 test also keeps the division away from zero, and Math.abs makes
		 * an elapsed time that went negative after a clock change count as positive.
		 */
		public boolean evict(boolean all) {
			long timeElapsed = Math.abs(System.currentTimeMillis() - lastTakeTime);
			int intervals = (int) (timeElapsed / cleanIntervalMs);
			if (intervals > 1 || all) {
				int keepCount = all ? 0 : fds.size() / intervals;
				while (fds.size() > keepCount) {
					AssetFileDescriptor fd = fds.remove(0);
					closeFd(key, fd);
				}
			}
			return fds.isEmpty();
		}

		public boolean isEmpty() {
			return fds.isEmpty();
		}

		public AssetFileDescriptor takeDescriptor() {
			lastTakeTime = System.currentTimeMillis();
			if (!fds.isEmpty())
				return fds.remove(0);
			return null;
		}

		public void addDescriptor(AssetFileDescriptor fd) {
			fds.add(fd);
			lastPutTime = System.currentTimeMillis();
		}
	}


	public interface FdInterceptor {

		AssetFileDescriptor onOpen(String uriString, String mode);

		boolean onClose(String uriString, String mode, AssetFileDescriptor fd);
	}

	private static FdCache fdCache = new FdCache();

	private static FdInterceptor interceptor = new FdInterceptor() {
		@Override
		public AssetFileDescriptor onOpen(String uriString, String mode) {
			AssetFileDescriptor result = null;
			// A null, empty or "r" mode counts as read mode; any other mode, such as "rw", skips
			// the cache for both open and close.
			boolean isReadMode = TextUtils.isEmpty(mode) || mode.equals("r");
			if (isReadMode && cacheEnabled) {
				result = fdCache.takeFd(uriString);
			}
			if (result == null) {
				// The open runs on a worker so a slow provider cannot hold the caller past
				// openTimeoutMs; a timeout or failure gives null.
				result = (AssetFileDescriptor) AnrAvoidManager.getInstance().runOnAnrThread(new Callable() {
					@Override
					public AssetFileDescriptor call() {
						return openFd(uriString, mode);
					}
				}, openTimeoutMs);
			}
			return result;
		}

		@Override
		public boolean onClose(String uriString, String mode, AssetFileDescriptor fd) {

			boolean isReadMode = TextUtils.isEmpty(mode) || mode.equals("r");
			if (isReadMode && cacheEnabled) {
				fdCache.putFd(uriString, fd);
			} else {
				closeFd(uriString, fd);
			}
			// Always reports the descriptor as handled, so close never reaches its own closeFd
			// while this interceptor is set.
			return true;
		}
	};

	//打开文件
	public static AssetFileDescriptor open(String uriString, String mode) {
		if (null != interceptor) {
			return interceptor.onOpen(uriString, mode);
		}
		return openFd(uriString, mode);
	}

	private static void closeFd(String uriString, AssetFileDescriptor fd) {
		Log.d(TAG, "close fd from " + uriString);
		try {
			if (fd != null) {
				Log.d(TAG, "close fd = " + fd.getParcelFileDescriptor().getFd());
				fd.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Document URIs are opened as given and others with their query stripped by ScopedStorageURI.
	 * If that throws, the other form is tried; if both fail, the first error is logged and null
	 * returned. AppContext must be initialized, since both of its getters check it.
	 */
	private static AssetFileDescriptor openFd(String uriString, String mode) {
		AssetFileDescriptor result = null;
		ContentResolver resolver = AppContext.getContentResolver();
		long startTime = System.currentTimeMillis();
		Uri uri = Uri.parse(uriString);
		boolean isDocumentUri = DocumentsContract.isDocumentUri(
				AppContext.getContext(), uri);
		if (resolver != null) {
			try {
				if (isDocumentUri) {
					result = resolver.openAssetFileDescriptor(uri, mode);
				} else {
					result = resolver.openAssetFileDescriptor(
							Uri.parse(ScopedStorageURI.stripQuery(uriString)),
							mode);
				}
			} catch (Exception e) {
				try {
					if (!isDocumentUri) {
						result = resolver.openAssetFileDescriptor(uri, mode);
					} else {
						result = resolver.openAssetFileDescriptor(
								Uri.parse(ScopedStorageURI.stripQuery(uriString)),
								mode);
					}
				} catch (Exception e1) {
					Log.e(TAG, "open " + uriString + ":" + e.getMessage());
				}
			}
		}

		Log.d(TAG, "open " + uriString + " cost " + (System.currentTimeMillis() - startTime));
		if (result != null)
			Log.d(TAG, "open fd = " + result.getParcelFileDescriptor().getFd());
		return result;
	}

	/**
	 * Null descriptors are ignored. The final closeFd runs only when no interceptor is set or it
	 * returns false.
	 */
	public static void close(String uriString, String mode, AssetFileDescriptor fd) {
		if (fd == null)
			return;

		if (null != interceptor) {
			if (interceptor.onClose(uriString, mode, fd))
				return;
		}
		closeFd(uriString, fd);
	}

	public static long getCacheTimeout() {
		return cacheTimeout;
	}

	private static  boolean cacheEnabled = false;

	private static  Handler cleanHandler = null;
	/**
	 * Reschedules itself every 2 * cleanIntervalMs, that is 10 s, while cleanHandler is non-null.
	 */
	private static Runnable cleanTask = new Runnable() {
		@Override
		public void run() {

			fdCache.cleanAll();
			if (cleanHandler != null)
				cleanHandler.postDelayed(this, cleanIntervalMs * 2);
		}
	};
}
