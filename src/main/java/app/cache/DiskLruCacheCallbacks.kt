/*
 * Provides JVM-static hooks for cache entry writes and flushes; both return without using their
 * arguments.
 */
package app.cache

import com.mopub.common.CacheService

object DiskLruCacheCallbacks {

    @JvmStatic
    fun onEntryPut(listener: CacheService.DiskLruCacheListener?, key: String, serializedBytes: ByteArray?) {

    }

    @JvmStatic
    fun onCacheFlushed(listener: CacheService.DiskLruCacheListener?, success: Boolean) {

    }
}
