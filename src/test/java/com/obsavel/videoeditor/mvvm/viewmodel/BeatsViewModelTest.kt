/*
 * Runs BeatsViewModel's two-step beat detection from start to finish. detectBeats posts a first
 * result with a code, data and saveKey, and the test passes those unchanged into
 * startBeatDetection. That second call posts beat JSON, which BeatParser turns into downbeat times
 * and also stores in a cache read back through getCachePathForFile. The BeatServer starts with
 * each test instance, writes its URL into ServiceLocator.baseUrl before any request, and is closed
 * after the test. Results arrive asynchronously, so await polls each LiveData.
 */
package com.obsavel.videoeditor.mvvm.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import app.common.BeatParser
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf
import network.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.beatserver.BeatServer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Beat detection of a song against the beat server on loopback, as the music picker runs it. */
@RunWith(RobolectricTestRunner::class)
class BeatsViewModelTest {
    /**
     * The property initialiser runs once per test instance. Each test therefore gets its own
     * server, and the base URL is set before the view model exists.
     */
    private val server = BeatServer().also { ServiceLocator.baseUrl = it.url }

    @After
    fun stop() = server.close()

    @Test
    fun detectsBeatsOfASongAndCachesThem() {
        val context = RuntimeEnvironment.getApplication()
        val song = wav(File(context.cacheDir, "song.wav"), 8)
        val music = MusicInf().apply { path = song.path; name = "song" }
        val viewModel = BeatsViewModel()

        viewModel.detectBeats(context, music)
        val upload = await(viewModel.resultLiveData)
        // The test treats code 0 as success of the first step. Its data and saveKey are the only
        // inputs the second step receives.
        assertEquals(0, upload.code)
        viewModel.startBeatDetection(context, upload.data, upload.saveKey)
        val beats = BeatParser.parseBeats(await(viewModel.dataLiveData))!!

        // 8 s at the fitted tempo of 120 beats a minute: a downbeat every 2 s, the one at 0 dropped
        assertEquals(listOf(2000, 4000, 6000), (0 until beats.size()).map { beats.valueAt(it) })
        // The test searches the returned text for a downbeats key and then parses it again. The
        // cached copy must therefore hold the same number of beats as the live result.
        val cached = BeatParser.getCachePathForFile(context, song.path)
        assertTrue(cached.contains("\"downbeats\""))
        assertEquals(beats.size(), BeatParser.parseBeats(cached)!!.size())
    }

    private fun <T> await(data: LiveData<T?>): T {
        // Uses a 10 s wall-clock deadline. The sleep lets background threads make progress, while
        // idle() runs whatever they posted to the main thread. If the value is still null at the
        // end, assertNotNull fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (data.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNotNull(data.value)
        return data.value!!
    }

    /** A silent 16-bit mono PCM WAV of the given length. */
    private fun wav(file: File, seconds: Int): File {
        val rate = 8000
        // Worked size: 8000 samples a second times 2 bytes times 8 seconds gives 128000 bytes of
        // samples after the 44-byte header.
        val size = rate * 2 * seconds
        val b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN)
        // Builds the standard header: the RIFF size is 36 plus the data size, and the fmt chunk is
        // 16 bytes. It declares format 1 (PCM), 1 channel, a byte rate of rate*2 and a block align
        // of 2 for 16-bit mono. The samples stay zero because allocate fills the buffer with
        // zeros.
        b.put("RIFF".toByteArray()).putInt(36 + size).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(size)
        file.writeBytes(b.array())
        return file
    }
}
