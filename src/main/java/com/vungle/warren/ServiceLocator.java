/*
 * Keeps a registry that maps each dependency type to a provider, plus a cache of built objects,
 * and hands those objects out on request. getDependency turns the requested class into a
 * registered key and returns the cached object if one exists. Otherwise it asks the provider to
 * create the object and caches it when the provider is a singleton. Providers call back into
 * getDependency, so one request can build a whole chain of objects. getInstance reaches one shared
 * locator, and clearInstance drops it so the next call starts with empty caches.
 */
package com.vungle.warren;

import android.content.Context;

import com.google.gson.Gson;
import com.vungle.warren.downloader.Downloader;
import com.vungle.warren.downloader.DownloaderCache;
import com.vungle.warren.utility.Executors;
import com.vungle.warren.utility.TimeoutProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import log.LogManager;
import omsdk.OMInjector;
import omsdk.OMTracker;
import parser.JsonParser;
import persistence.CacheManager;
import persistence.FilePreferences;
import persistence.Repository;
import persistence.StorageLayout;
import platform.Platform;
import tasks.JobCreator;
import tasks.JobRunner;
import tasks.ReconfigJob;

class ServiceLocator {

    /**
     * Application context taken from the context passed to the first getInstance call, so
     * providers get the application-wide context rather than the caller's.
     */
    final Context appContext;

    /**
     * Provider for each key type; it is filled once in the constructor, and no other method writes
     * to it.
     */
    private Map factories = new HashMap();

    /**
     * Cached singleton results, keyed by the same registered type as factories; non-singleton
     * providers never add entries. getDependencySync and hasInstance lock the locator, but
     * getDependency itself does not.
     */
    private Map instances = new HashMap();

    /**
     * Shared locator, created lazily by getInstance and reset to null by clearInstance.
     */
    private static ServiceLocator instance;

    /**
     * Static, so this one callback, which only calls Vungle.reConfigure, goes to every JobCreator
     * built by any locator.
     */
    static final ReconfigJob.ReconfigCall reconfigureCallback = new ReconfigJob.ReconfigCall() {
        @Override
        public void reConfigure() {
             Vungle.reConfigure();
        }
    };

    /**
     * Static Logger that PlacementSourceProvider returns and that is passed directly to
     * VungleJobCreator, so both paths share one object that survives clearInstance.
     */
    static final Logger placementSource = new PlacementSource();

    // Creates one dependency; singletons are cached after their first creation.
    abstract class Provider {

        /**
         * Builds the object for its key, usually by resolving its own needs through the locator's
         * getDependency.
         */
        abstract Object create();

        /**
         * Returning true by default means every provider is cached unless it overrides this, as
         * the PresentationFactory provider does.
         */
        boolean isSingleton() {
            return true;
        }
    }

    /**
     * Private, so getInstance is the only way to build a locator; a null context throws
     * NullPointerException at getApplicationContext.
     */
    private ServiceLocator(Context context) {
        appContext = context.getApplicationContext();
        // Registration has to finish before any lookup, because with an empty registry
        // findFactoryKey throws for every class.
        registerFactories();
    }

    /**
     * Registers 25 providers, one per key type; some return a subtype of their key, such as
     * SDKExecutors for Executors. Lookup matches by assignability, so adding a key that is a
     * supertype of an existing one can make requests resolve to either entry.
     */
    private void registerFactories() {
        factories.put(JobCreator.class, new AdPresenterProvider(this));
        factories.put(JobRunner.class, new AdViewProvider(this));
        factories.put(AdLoader.class, new AdManagerProvider(this));
        factories.put(Downloader.class, new DownloadManagerProvider(this));
        factories.put(VungleApiClient.class, new ApiClientProvider(this));
        factories.put(Repository.class, new NetworkProvider(this));
        factories.put(LogManager.class, new DatabaseProvider(this));
        factories.put(StorageLayout.class, new AdRequestProvider(this));
        factories.put(CacheManager.class, new AdStorageProvider(this));
        factories.put(Platform.class, new AdServiceProvider(this));
        factories.put(Executors.class, new UtilityProvider(this));
        factories.put(RuntimeValues.class, new ClockProvider(this));
        factories.put(Logger.class, new PlacementSourceProvider(this));
        factories.put(PresentationFactory.class, new JobRunnerProvider(this));
        factories.put(DownloaderCache.class, new DownloaderProvider(this));
        factories.put(ConfigManager.class, new ConfigProvider(this));
        factories.put(TimeoutProvider.class, new PreferenceProvider(this));
        factories.put(Session.class, new SessionProvider(this));
        factories.put(OMInjector.class, new AdCacheProvider(this));
        factories.put(OMTracker.Factory.class, new AdLoggerProvider(this));
        factories.put(TextureRender.class, new ReconfigureProvider(this));
        factories.put(FilePreferences.class, new ApiStoreProvider(this));
        factories.put(Gson.class, new GsonProvider(this));
        factories.put(JsonParser.class, new JsonParserProvider(this));
        factories.put(ReportManager.class, new ReportingProvider(this));
    }

    /**
     * Providers call this recursively from inside create. Example: a first request for Repository
     * resolves the key Repository and finds no cache entry, so it runs NetworkProvider. That
     * provider requests Executors and StorageLayout, and each is built and cached in turn before
     * the Repository is cached and returned.
     */
    final Object getDependency(Class cls) {
        Object obj;
        Class findFactoryKey = findFactoryKey(cls);
        obj = this.instances.get(findFactoryKey);
        if (obj == null) {
            com.vungle.warren.ServiceLocator.Provider provider = (com.vungle.warren.ServiceLocator.Provider) this.factories.get(findFactoryKey);
            if (provider != null) {
                obj = provider.create();
                // Only singleton results are stored, so a non-singleton key is built anew on every
                // request.
                if (provider.isSingleton()) {
                    this.instances.put(findFactoryKey, obj);
                }
            } else {
                throw new IllegalArgumentException("Unknown class");
            }
        }
        return obj;
    }

    // Returns the registered key type that the requested class can be assigned to.
    private Class findFactoryKey(Class cls) {
        // Scans keys in HashMap order and returns the first assignable one. A registered type is
        // assignable to itself, so it is found, but any other registered supertype of it could be
        // returned instead, depending on that order; for example, SDKExecutors.class matches
        // Executors.
        for (Class cls2 : (Set<Class>) this.factories.keySet()) {
            if (cls2.isAssignableFrom(cls)) {
                return cls2;
            }
        }
        // Reached when no registered type is a supertype of the class, so getDependency and
        // hasInstance both throw for it.
        throw new IllegalArgumentException("Unknown dependency for ".concat(String.valueOf(cls)));
    }

    /**
     * Holds the locator's monitor for the whole resolution, nested provider calls included; Java
     * monitors are reentrant, so the nested getDependency calls on the same thread do not block.
     */
    synchronized Object getDependencySync(Class cls) {
        return getDependency(cls);
    }

    /**
     * Reports whether a singleton for the matching key has already been built; it is false for
     * PresentationFactory and throws IllegalArgumentException for an unregistered class.
     */
    synchronized boolean hasInstance(Class cls) {
        return this.instances.containsKey(findFactoryKey(cls));
    }

    /**
     * Uses the same class-level lock as getInstance. The next getInstance call builds a new
     * locator with empty caches, while existing references to the old locator keep its instances.
     */
    static synchronized void clearInstance() {
        synchronized (ServiceLocator.class) {
            instance = null;
        }
    }

    /**
     * Creates the locator on the first call only; the context argument is used then, and later
     * calls ignore it.
     */
    static synchronized ServiceLocator getInstance(Context context) {
        ServiceLocator serviceLocator;
        synchronized (ServiceLocator.class) {
            if (instance == null) {
                instance = new ServiceLocator(context);
            }
            serviceLocator = instance;
        }
        return serviceLocator;
    }
}
