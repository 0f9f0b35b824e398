/*
 * Contract for a step that starts fetch attempts one at a time, where startNext tells whether one
 * began, that can cancel them and reports through FetcherCallback.
 */
package app.cache.engine;

import com.bumptech.glide.load.data.DataFetcher;
import load.DataSource;
import load.Key;

interface DataFetcherGenerator {
   boolean startNext();

   void cancel();

   public interface FetcherCallback {
      void onDataFetcherReady(Key sourceKey, Object data, DataFetcher fetcher, DataSource dataSource, Key attemptedKey);

      void onDataFetcherFailed(Key attemptedKey, Exception e, DataFetcher fetcher, DataSource dataSource);

      void reschedule();
   }
}
