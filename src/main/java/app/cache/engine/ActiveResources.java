/*
 * Tracks resources currently in use by key, holding them only through weak references so the map
 * does not keep them alive. activate stores a fresh ResourceRef and releases any ref it replaces,
 * deactivate removes and releases, and get returns the live referent or cleans up a collected one.
 * The constructor starts a task that blocks on the reference queue and runs cleanupRef for each
 * collected ref. When that ref kept its Resource, cleanupRef wraps it anew and calls the listener,
 * so setListener has to run before that can happen.
 */
package app.cache.engine;

import load.Key;
import util.Preconditions;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class ActiveResources {
   /**
    * Key to ResourceRef; every write here happens while holding this object's lock.
    */
   final Map activeResources = new HashMap();
   /**
    * The collector enqueues each ResourceRef here once its referent is collected;
    * cleanReferenceQueue drains it.
    */
   private final ReferenceQueue resourceReferenceQueue = new ReferenceQueue();
   /**
    * When true, refs to cacheable resources keep a strong Resource so it can still be handed back
    * after the wrapper is collected.
    */
   private final boolean exclusive;
   private final Executor executor;
   private SubtitleTextLayout.SubtitleStyle listener;
   /**
    * Volatile so the draining thread sees the change; the loop checks it only between removals.
    */
   private volatile boolean shutdown;

   ActiveResources(boolean exclusiveIn) {
      this(exclusiveIn, Executors.newSingleThreadExecutor(new ActiveResources.ThreadFactory()));
   }

   synchronized void activate(Key keyIn, SubtitleTextLayout resourceIn) {
      ActiveResources.ResourceRef ref = new ActiveResources.ResourceRef(keyIn, resourceIn, resourceReferenceQueue, exclusive);
      // put returns the ref this key held before, if any. Releasing it drops its retained
      // Resource, so a later cleanup of that old ref returns early and never reaches the listener.
      ActiveResources.ResourceRef ret = (ActiveResources.ResourceRef) this.activeResources.put(keyIn, ref);
      if (ret != null) {
         ret.release();
      }

   }

   void cleanReferenceQueue() {
      // remove() blocks until a ref is enqueued; an interrupt restores the thread's flag and the
      // loop keeps going.
      while (!shutdown) {
         try {
            cleanupRef((ActiveResources.ResourceRef) resourceReferenceQueue.remove());
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }

   }

   void cleanupRef(ActiveResources.ResourceRef ref) {
      Resource cachedResource;
      synchronized (this) {
         this.activeResources.remove(ref.key);
         // Non-cacheable refs, and refs that never retained or have released their Resource, only
         // lose their map entry.
         if (!ref.isCacheable || ref.cachedResource == null) {
            return;
         }

         // Read under the lock; wrapping and the listener call run after the lock is released.
         cachedResource = ref.cachedResource;
      }

      // Re-wrap the retained resource and hand it back to the listener
      SubtitleTextLayout newResource = new SubtitleTextLayout(cachedResource, true, false, ref.key, listener);
      listener.onResourceReleased(ref.key, newResource);
   }

   synchronized void deactivate(Key keyIn) {
      ActiveResources.ResourceRef removed = (ActiveResources.ResourceRef) this.activeResources.remove(keyIn);
      if (removed != null) {
         removed.release();
      }

   }

   synchronized SubtitleTextLayout get(Key key) {
      ActiveResources.ResourceRef activeRef = (ActiveResources.ResourceRef) this.activeResources.get(key);
      if (activeRef == null) {
         return null;
      }

      SubtitleTextLayout active = (SubtitleTextLayout) activeRef.get();
      // A null referent means it was collected or released; the cleanup runs at once, re-entering
      // this lock, which Java monitors allow.
      if (active == null) {
         this.cleanupRef(activeRef);
      }

      return active;
   }

   void setListener(SubtitleTextLayout.SubtitleStyle listener) {
      // Locks the listener first, then this.
      synchronized (listener) {
         synchronized (this) {
            this.listener = listener;
         }
      }
   }

   ActiveResources(boolean isActiveResourceRetentionAllowed, Executor monitorClearedResourcesExecutor) {
      super();
      this.exclusive = isActiveResourceRetentionAllowed;
      this.executor = monitorClearedResourcesExecutor;
      // The default executor has one thread, which this loop then occupies.
      monitorClearedResourcesExecutor.execute(new Runnable() {
         @Override
         public void run() {
            ActiveResources.this.cleanReferenceQueue();
         }
      });
   }

   static final class ResourceRef extends WeakReference {
      final Key key;
      final boolean isCacheable;
      Resource cachedResource;

      ResourceRef(Key keyIn, SubtitleTextLayout referentIn, ReferenceQueue queue, boolean isActiveResourceRetentionAllowed) {
         super(referentIn, queue);
         this.key = (Key) Preconditions.checkNotNull(keyIn);
         // The Resource is retained only when the resource is cacheable and retention is enabled,
         // and it must then be non-null; otherwise it stays null.
         this.cachedResource = referentIn.isCacheable() && isActiveResourceRetentionAllowed ? (Resource) Preconditions.checkNotNull(referentIn.getResource()) : null;
         // Recorded whether or not retention is on.
         this.isCacheable = referentIn.isCacheable();
      }

      /**
       * Drops the strong Resource and clears the weak referent.
       */
      void release() {
         this.cachedResource = null;
         this.clear();
      }
   }

   private static final class ThreadFactory implements java.util.concurrent.ThreadFactory {
      @Override
      public Thread newThread(final Runnable r) {
         return new Thread(r);
      }
   }
}
