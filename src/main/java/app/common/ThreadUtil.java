/*
 * Hands out executors cached by pool type and category. The cache holds only weak references, so a
 * pool stays shared only while some caller keeps a strong reference; once it is collected its
 * entry is dropped and the next request builds a fresh pool.
 */
package app.common;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadUtil {
    private static HashMap threadPools = new HashMap();

    public static ExecutorService getThreadPool(int type) {
        // Uses the category default, so this returns the same pool as getCategorizedThreadPool
        // with "default".
        return getCategorizedThreadPool(type, "default");
    }

    public static ExecutorService getCategorizedThreadPool(int type, String category) {
        // The key combines type and category, so each category of a given type has its own pool.
        String key = type + "_" + category;
        Logger.info("ThreadUtil", "getThreadPool key:" + key + " poolType:" + type + " category:" + category);
        WeakReference ref = (WeakReference) threadPools.get(key);
        if (ref != null) {
            if (ref.get() != null) {
                return (ExecutorService) ref.get();
            }
            threadPools.remove(key);
        }
        ExecutorService threadPool = null;
        // Type 2 is a fixed pool and 3 a scheduled pool, both sized to the processor count; 4 is a
        // single thread, 5 a single scheduled thread, and any other value a cached pool.
        if (type != 2) {
            switch (type) {
                case 3:
                    threadPool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
                    break;
                case 4:
                    threadPool = Executors.newSingleThreadExecutor();
                    break;
                case 5:
                    threadPool = Executors.newSingleThreadScheduledExecutor();
                    break;
                default:
                    threadPool = Executors.newCachedThreadPool();
                    break;
            }
        } else {
            threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
        if (threadPool != null) {
            threadPools.put(key, new WeakReference(threadPool));
            Logger.info("ThreadUtil", "getThreadPool threadPool:" + threadPool.toString());
        }
        return threadPool;
    }
}
