/*
 * Turns a JSON beat description into a map from index to beat time in milliseconds, and builds
 * cache paths for a project's beat data. parseBeats filters the "downbeats" array first and falls
 * back to the "beats" array when at most one downbeat survives. The cache-path helpers return an
 * empty string for a blank name and otherwise delegate to CacheManager, the file variant folding
 * the file's last-modified time into the name.
 */
package app.common

import android.content.Context
import android.util.SparseIntArray
import cache.CacheManager
import enjoy.log.Logger
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

object BeatParser {


    /**
     * Keeps a beat only if it is at least 200 ms after the last kept one; e.g. 0.0, 0.15, 0.5 s
     * become 0 and 500 ms with 150 dropped, then the leading 0 is removed, leaving key 1 mapped to
     * 500.
     */
    private fun filterBeats(beats: JSONArray?): SparseIntArray {
        val result = SparseIntArray()
        val list = mutableListOf<Int>()
        if (beats != null && beats.length() > 0) {
            for (i in 0 until beats.length()) {
                if (beats[i] is Number) {
                    // Seconds are scaled to milliseconds and truncated, so 1.2345 s becomes 1234.
                    val time = ((beats.get(i) as Number).toDouble() * 1000).toInt()
                    if (i == 0) {
                        list.add(time)
                    } else if (time - list[list.size - 1] >= 200) {
                        list.add(time)
                    }
                }
            }
            Logger.info("节拍-过滤后: " + list.size + "个----------")
            list.forEachIndexed { index, t ->
                result.put(index, t)
            }
            // A beat at time 0 is dropped by position, and the remaining keys are not renumbered,
            // so they then start at 1.
            if (result.size() > 0 && result.get(0) == 0) {
                result.removeAt(0)
            }
        }
        return result
    }


    /**
     * Returns null for blank input, unparsable JSON, or when either array is missing, since
     * getJSONArray throws and the exception is only logged.
     */
    fun parseBeats(beatData: String?): SparseIntArray? {
        var result: SparseIntArray? = null
        if (beatData.isNullOrBlank()) {
            return result
        }
        try {
            val beatInfoJSONObject = JSONObject(beatData)
            val beats = beatInfoJSONObject.getJSONArray("beats")
            val downbeats = beatInfoJSONObject.getJSONArray("downbeats")
            result = filterBeats(downbeats)
            // One or zero usable downbeats is treated as too few, so the full beat list is used
            // instead, even if it is also short.
            if (result.size() <= 1) {
                result = filterBeats(beats)
            }
        } catch (e: Exception) {
            Logger.error("-------------------$e")
        }
        return result
    }

    /**
     * 获取当前项目对应的节拍缓存数据路径
     */
    fun getCachePath(context: Context?, musicProjectName: String?): String {
        if (musicProjectName.isNullOrBlank()) {
            return ""
        }
        return CacheManager.getCachePath(
            context,
            musicProjectName,
            ""
        )
    }

    /**
     * 获取当前项目目录下的节拍缓存数据路径
     */
    fun getCachePathForFile(context: Context?, musicProjectName: String?): String {
        if (musicProjectName.isNullOrBlank()) {
            return ""
        }
        // The name is treated as a file path; the cache name joins the two parts from
        // FileUtil2.splitFileName around the file's last-modified time, so changing the file
        // changes its cache path.
        val file = File(musicProjectName)
        val split = FileUtil2.splitFileName(file.name)
        return getCachePath(
            context,
            split[0] + "_" + file.lastModified() + "_" + split[1]
        )
    }


}
