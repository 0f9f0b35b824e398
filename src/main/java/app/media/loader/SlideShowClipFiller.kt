package app.media.loader

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the clip list of a slideshow [MediaDatabase] and waits for its
 * caching to finish.
 */
object SlideShowClipFiller {

    /**
     * If the database has fewer clips than [targetCount], duplicate
     * existing clips to fill the gap.
     *
     * @return true if the database is not null, false otherwise
     */
    suspend fun fillClips(
        database: MediaDatabase?,
        targetCount: Int
    ): Boolean = withContext(Dispatchers.IO) {
        if (database == null) return@withContext false

        val slideShowList = database.clipList
        val slideShowListSize = slideShowList.size

        // A list that already holds targetCount or more clips is left unchanged, and the call
        // still returns true.
        if (slideShowListSize in 1 until targetCount) {
            val count = targetCount - slideShowListSize
            for (i in 0 until count) {
                // Indexing modulo the starting size copies only the clips present before the loop.
                // For example, 2 clips and a target of 5 adds copies of clips 0, 1, 0.
                val path = slideShowList[i % slideShowListSize].path
                database.addClipToSlideShow(path)
            }
        }
        true
    }

    /**
     * Wait, polling every 200 ms, until [MediaDatabase.isCachePictrueFinished]
     * is true and isPrcVideoRel is 0.
     *
     * @param database the database to check
     * @return true when cache & PRC are all complete, false if database is null
     */
    suspend fun waitForCachePictures(
        database: MediaDatabase?
    ): Boolean = withContext(Dispatchers.IO) {
        if (database == null) return@withContext false

        var video_is_cache_complete = database.isCachePictrueFinished()
        var prcVideoRel = database.isPrcVideoRel

        // Both flags are read again on every pass, so the loop ends only when the cache is
        // finished and isPrcVideoRel is 0 at the same moment. There is no timeout.
        while (!video_is_cache_complete || prcVideoRel != 0) {
            Thread.sleep(200)
            video_is_cache_complete = database.isCachePictrueFinished()
            prcVideoRel = database.isPrcVideoRel
        }
        true
    }
}
