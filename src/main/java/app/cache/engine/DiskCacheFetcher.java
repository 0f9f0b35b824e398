/*
 * Looks up a cached file for each source key in turn and passes the first file that a model loader
 * accepts to that loader's fetcher. startNext picks up where the last call stopped: sourceIndex,
 * modelLoaders and modelLoaderIndex persist, so later calls try the remaining loaders of the
 * current file before moving to later keys. The fetcher answers through onDataReady or
 * onLoadFailed. Both forward to the callback with the current key and DATA_DISK_CACHE as the
 * source.
 */
package app.cache.engine;

import com.bumptech.glide.load.data.DataFetcher;
import load.DataSource;
import load.Key;
import model.ModelLoader;

import java.io.File;
import java.util.List;

class DiskCacheFetcher implements DataFetcherGenerator, DataFetcher.DataCallback {
   private final List cacheKeys;
   private final AppInfo2 helper;
   private final FetcherCallback callback;
   private int sourceIndex;
   private List modelLoaders;
   private int modelLoaderIndex;
   private volatile ModelLoader.LoadData loadData;
   private File cacheFile;
   private Key currentKey;

   DiskCacheFetcher(AppInfo2 helper, FetcherCallback cb) {
      this(helper.getCacheKeys(), helper, cb);
   }

   DiskCacheFetcher(List cacheKeys, AppInfo2 helper, FetcherCallback cb) {
      // Starts at -1 so the first increment in startNext lands on index 0.
      this.sourceIndex = -1;
      this.cacheKeys = cacheKeys;
      this.helper = helper;
      this.callback = cb;
   }

   @Override
   public boolean startNext() {
      while (true) {
         // modelLoaders stays null until the first cache hit; after that, any loaders left for the
         // current file are tried before the next key.
         if (this.modelLoaders != null && this.hasNextModelLoader()) {
            this.loadData = null;
            boolean started = false;

            while (!started && this.hasNextModelLoader()) {
               ModelLoader modelLoader = (ModelLoader) this.modelLoaders.get(this.modelLoaderIndex++);
               this.loadData = modelLoader.buildLoadData(this.cacheFile, this.helper.getWidth(), this.helper.getHeight(), this.helper.getOptions());
               // A loader is used only if it built load data and the helper has a load path for
               // what fetcher.a() returns; otherwise the next loader is tried.
               if (this.loadData != null && this.helper.hasLoadPath(this.loadData.fetcher.a())) {
                  started = true;
                  this.loadData.fetcher.loadData(this.helper.getPriority(), this);
               }
            }

            // False when every remaining loader was rejected. modelLoaders then has none left, so
            // the next call advances to the next key.
            return started;
         }

         ++this.sourceIndex;
         if (this.sourceIndex >= this.cacheKeys.size()) {
            return false;
         }

         Key sourceId = (Key) this.cacheKeys.get(this.sourceIndex);
         DataCacheKey originalKey = new DataCacheKey(sourceId, this.helper.getSignature());
         // On a miss, cacheFile becomes null and the loop moves on. A hit whose loader list is
         // empty also falls through to the next key.
         File cacheFile = this.helper.getDiskCache().get(originalKey);
         this.cacheFile = cacheFile;
         if (cacheFile != null) {
            this.currentKey = sourceId;
            this.modelLoaders = this.helper.getModelLoaders(cacheFile);
            this.modelLoaderIndex = 0;
         }
      }
   }

   private boolean hasNextModelLoader() {
      return this.modelLoaderIndex < this.modelLoaders.size();
   }

   @Override
   public void onDataReady(Object data) {
      // The source key and the attempted key are both the key whose file was loaded.
      this.callback.onDataFetcherReady(this.currentKey, data, this.loadData.fetcher, DataSource.DATA_DISK_CACHE, this.currentKey);
   }

   @Override
   public void onLoadFailed(Exception e) {
      this.callback.onDataFetcherFailed(this.currentKey, e, this.loadData.fetcher, DataSource.DATA_DISK_CACHE);
   }

   @Override
   public void cancel() {
      // Reads the volatile field once so the null check and the cancel use the same value.
      ModelLoader.LoadData local = this.loadData;
      if (local != null) {
         local.fetcher.cancel();
      }

   }
}
