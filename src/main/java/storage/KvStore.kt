/*
 * Stores typed values per id in MMKV when MMKV has been initialized, and in private
 * SharedPreferences files otherwise. init must run first: it stores the Application the fallback
 * needs and decides which backend later instances use. getPreferences opens each id's instance
 * once and caches it, and get and put route to a default id. Reads pick a decoder from the runtime
 * type of the default value and writes from the type of the value, so the caller's default fixes
 * how a key is read. With SharedPreferences, Double and ByteArray values are stored as strings.
 */
package storage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.getkeepsafe.relinker.ReLinker
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import enjoy.log.EditorConfig
import enjoy.log.LogCategory
import enjoy.log.Logger

object KvStore : EditorConfig() {
    /**
     * Read only on the SharedPreferences path, so that path throws if init was never called.
     */
    private lateinit var appContext: Application
    /**
     * True only after MMKV.initialize succeeded; it chooses the backend only for ids not yet
     * cached.
     */
    private var initialized = false
    /**
     * Once an id is cached, its backend stays fixed for the life of the process.
     */
    private val cache = mutableMapOf<String, SharedPreferences>()

    private var defaultIdKey = "app_default_id"
    private var importFinishKey = "is_import_finish"

    override fun giveLogCategory() = LogCategory.LC_STORE_DATA

    /**
     * Lets MMKV load its native libraries through ReLinker; a load failure is logged, not thrown.
     */
    private class MmkvLibLoader(private val application: Application) : MMKV.LibLoader {
        override fun loadLibrary(libName: String) {
            Logger.debug(LogCategory.LC_STORE_DATA, "加载库", libName)
            try {
                ReLinker.loadLibrary(application, libName)
            } catch (e: Exception) {
                Logger.error(LogCategory.LC_STORE_DATA, "mmkv相关库加载失败", libName)
            }
        }
    }


    /**
     * Looks up the cache without locking, and on a miss opens the instance while holding the
     * cache's lock before storing it.
     */
    private fun getPreferences(id: String): SharedPreferences? {
        var sp = cache[id]
        if (sp == null) {
            synchronized(cache) {
                sp = if (initialized) {
                    val mmkv = MMKV.mmkvWithID(id, MMKV.SINGLE_PROCESS_MODE)
                    mmkv
                } else {
                    val sharedPreferences =
                        appContext.getSharedPreferences(id, Context.MODE_PRIVATE)
                    sharedPreferences
                }
                // Only non-null instances are cached, so a failed open is tried again on the next
                // call.
                if (sp != null) {
                    cache[id] = sp!!
                }
            }
        }
        return sp
    }

    /**
     * 初始化，当前是使用mmkv
     * @return String? mmkv所使用的目录，若初始化失败则为null
     */
    fun init(context: Application): String? {
        appContext = context
        val dir = context.filesDir.absolutePath + "/mmkv"
        // showLog comes from EditorConfig and switches MMKV between info-level and no logging.
        val logLevel = if (showLog) MMKVLogLevel.LevelInfo else MMKVLogLevel.LevelNone
        initialized = true
        var path: String? = null
        try {
            path = MMKV.initialize(dir, MmkvLibLoader(context), logLevel)
        } catch (e: Exception) {
            Logger.error(LogCategory.LC_STORE_DATA, "mmkv相关库初始化失败")
            // On failure later ids fall back to SharedPreferences.
            initialized = false
        }
        return path
    }


    /**
     * Reads from the instance named by defaultIdKey.
     */
    fun get(key: String, default: Any?): Any? {
        return getWithId(defaultIdKey, key, default)
    }

    /**
     * E.g. getWithId(id, "k", 5) decodes an Int and returns 5 when "k" is absent; a null or
     * unsupported default yields Unit, and a missing instance yields null, so callers must cast
     * the result.
     */
    fun getWithId(id: String, key: String, default: Any?): Any? {
        var result: Any?
        val preferences = getPreferences(id)
        if (preferences == null) {
            Logger.error(LogCategory.LC_STORE_DATA, id, "实例获取或创建失败")
            return null
        } else {
            if (preferences is MMKV) {
                // In this branch an unsupported default type yields Unit without logging.
                result = when (default) {
                    is String -> preferences.decodeString(key, default)
                    is Long -> preferences.decodeLong(key, default)
                    is Int -> preferences.decodeInt(key, default)
                    is Float -> preferences.decodeFloat(key, default)
                    is Double -> preferences.decodeDouble(key, default)
                    is Boolean -> preferences.decodeBool(key, default)
                    is ByteArray -> preferences.decodeBytes(key, default)
                    else -> {
                        Unit
                    }
                }
            } else {
                result = null
                // Double and ByteArray ignore the caller's default here: a missing key yields 0.0
                // or an empty array.
                when (default) {
                    is String -> result = preferences.getString(key, default)
                    is Long -> result = preferences.getLong(key, default)
                    is Int -> result = preferences.getInt(key, default)
                    is Float -> result = preferences.getFloat(key, default)
                    is Boolean -> result = preferences.getBoolean(key, default)
                    is Double -> result = preferences.getString(key, "0")?.toDouble()
                    is ByteArray -> result = preferences.getString(key, "")?.toByteArray(Charsets.ISO_8859_1)
                    else -> {
                        Logger.error(LogCategory.LC_STORE_DATA, id, "不支持的数据格式", default?.javaClass)
                        result = Unit
                    }
                }
            }
        }
        // Logged under the category from giveLogCategory.
        Logger.debug(logCategory, result)
        return result
    }


    fun put(key: String, value: Any?) {
        putWithId(defaultIdKey, key, value)
    }

    fun putWithId(id: String, key: String, value: Any?) {
        // A null value is rejected rather than removing the key, so put cannot clear an entry.
        if (value == null) {
            Logger.error(LogCategory.LC_STORE_DATA, id, "保存的值是null")
            return
        }
        val preferences = getPreferences(id)
        if (preferences == null) {
            Logger.error(LogCategory.LC_STORE_DATA, id, "实例获取或创建失败")
            return
        } else {
            if (preferences is MMKV) {
                // Unsupported value types are skipped silently here, while the SharedPreferences
                // branch logs them.
                when (value) {
                    is Int -> preferences.encode(key, value)
                    is Long -> preferences.encode(key, value)
                    is Float -> preferences.encode(key, value)
                    is String -> preferences.encode(key, value)
                    is Double -> preferences.encode(key, value)
                    is Boolean -> preferences.encode(key, value)
                    is ByteArray -> preferences.encode(key, value)
                }

            } else {
                when (value) {
                    is String -> {
                        // Each put uses its own editor and apply, so the value is visible in
                        // memory at once and written to disk asynchronously.
                        preferences.edit().putString(key, value).apply()
                    }
                    is Long -> preferences.edit().putLong(key, value).apply()
                    is Int -> preferences.edit().putInt(key, value).apply()
                    is Float -> preferences.edit().putFloat(key, value).apply()
                    is Boolean -> preferences.edit().putBoolean(key, value).apply()
                    is Double -> preferences.edit().putString(key, value.toString()).apply()
                    is ByteArray -> preferences.edit().putString(key, String(value, Charsets.ISO_8859_1)).apply()
                    else -> {
                        Logger.error(LogCategory.LC_STORE_DATA, id, "不支持的数据格式", value.javaClass)
                    }
                }

            }
        }

    }


}
