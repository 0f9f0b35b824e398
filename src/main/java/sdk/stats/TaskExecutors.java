/*
 * Hands out one cached thread pool kept under the fixed key 1_ through a WeakReference, so
 * repeated calls reuse it while it stays reachable.
 */
package sdk.stats;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统一管理使用的线程池的工具
 */
public abstract class TaskExecutors {

    public static HashMap executorCache = new HashMap<>();

    public static ExecutorService getExecutor() {

        String uniqueKey = 1 + "_";

        // A cleared reference is removed, and a fresh pool is created and cached in its place, so
        // callers may get different pools over time.
        Reference cacheRef = (WeakReference) executorCache.get(uniqueKey);
        // 满足复用条件
        if (cacheRef != null) {
            if (cacheRef.get() != null) {
                return (ExecutorService) cacheRef.get();
            } else {
                // remove keys 缓存对象已经被回收
                executorCache.remove(uniqueKey);
            }
        }

        // 创建一个
        ExecutorService unique = Executors.newCachedThreadPool();

        if (unique != null) {  // 满足复用条件
            executorCache.put(uniqueKey, new WeakReference(unique));
        }

        return unique;
    }
}
