/*
 * Tests the music trim popup under Robolectric with a real player prepared on a generated 2000 ms
 * clip and a callback that records what the helper reports. Results with code 3 carry the current
 * start and end and are collected in order, while code 2 carries the final chosen item. Each test
 * drives the helper through its click handler or through its private wave view, and the setup must
 * finish first so the waveform is loaded and the end has caught up with the wave's handle.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;

import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf;
import com.obsavel.videoeditor.view.customwaveview.EnAudioLineScrollView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import hl.productor.aveditor.MediaFiles;
import player.VideoEditorPlayer;
import wave.OnWaveScaleListener;

/** The trim popup of the music picker: start and end move in 100 ms steps inside the song. */
@RunWith(RobolectricTestRunner.class)
public class MusicTrimHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private MusicTrimHelper helper;
    private VideoEditorPlayer player;
    private final List<Intent> ranges = new ArrayList<>();
    private Intent chosen;

    @Before
    public void openTrim() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The clip is written into the temporary folder so each test gets its own file; its 2000
        // ms length is the upper bound the end can reach.
        String song = MediaFiles.mp4(tmp.newFile("song.mp4"), 64, 64, 2000, true);
        player = new VideoEditorPlayer(activity, false);
        player.setDataSource(song);
        player.prepareAsync();
        // Running the queued main-looper work lets the asynchronous prepare finish before the
        // helper is built on the player.
        shadowOf(Looper.getMainLooper()).idle();
        helper = new MusicTrimHelper(activity, player, (requestCode, resultCode, data) -> {
            if (resultCode == 3) ranges.add(data);
            if (resultCode == 2) chosen = data;
        });
        MusicInf music = new MusicInf();
        music.path = song;
        music.name = "song";
        helper.loadMusic(music, "IntelligentEditor", true);
        helper.showPromptOnce();
        // The waveform is read on a worker thread; the end follows the wave's handle after 500 ms.
        for (int i = 0; i < 40; i++) {
            // Each round gives the worker thread 25 ms of real time, then moves the paused main
            // looper on by 100 ms; over 40 rounds that is 1 s real and 4 s looper time, well past
            // the 500 ms delay.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The helper only sees a fresh View carrying the id, so its dispatch must depend on the id
     * alone.
     */
    private void click(int id) {
        View button = new View(activity);
        button.setId(id);
        helper.onClick(button);
    }

    /**
     * Every click reports a new range, so the last entry is the state after the latest click; with
     * none recorded this throws.
     */
    private Intent lastRange() {
        return ranges.get(ranges.size() - 1);
    }

    @Test
    public void startAndEndStayInsideTheSong() {
        // Start begins at 0, so a decrement stays at 0 instead of reaching -100.
        click(R.id.start_dec);
        assertEquals(0, lastRange().getIntExtra("music_start", -1));
        click(R.id.start_inc);
        assertEquals(100, lastRange().getIntExtra("music_start", -1));
        // End begins at the song length, so an increment stays at 2000.
        click(R.id.end_inc);
        assertEquals(2000, lastRange().getIntExtra("music_end", -1));
        click(R.id.end_dec);
        assertEquals(1900, lastRange().getIntExtra("music_end", -1));

        // With the part at 100 to 1900 ms, the beat at 1950 falls outside and is dropped.
        helper.setBeats(beats(500, 1000, 1950), true);
        click(R.id.btn_confirm);
        SoundEntity item = (SoundEntity) chosen.getSerializableExtra("item");
        assertEquals(100, item.start_time);
        assertEquals(1900, item.end_time);
        assertEquals(2000, item.duration);
        // Only the beats inside the chosen part go with the song.
        assertEquals(List.of(500, 1000), chosen.getSerializableExtra("beatsTime"));
    }

    @Test
    public void aPartWithoutBeatsIsRefused() {
        // A lone beat at 0 ms does not count as a beat inside the part, so confirm reports nothing
        // and chosen stays null.
        helper.setBeats(beats(0), true);
        click(R.id.btn_confirm);
        assertNull(chosen);
    }

    @Test
    public void afterAZoomPlayGoesOnFromTheScrolledPlace() throws Exception {
        // Reflection reaches the helper's private wave view and then that view's private zoom
        // listener.
        EnAudioLineScrollView wave = (EnAudioLineScrollView) field(helper, "waveView");
        OnWaveScaleListener zoom = (OnWaveScaleListener) field(wave, "scaleListener");
        zoom.onScaleStart(wave);
        zoom.onScaleEnd(wave, 1f, 0, 20);
        wave.scrollToTime(1200);
        click(R.id.btn_play);
        // The player goes on 400 ms past the scrolled place.
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 1600);
    }

    /**
     * getDeclaredField looks only at the exact runtime class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Keys are the indices 0 to n-1 and values are the times in ms, in the order given.
     */
    private static SparseIntArray beats(int... times) {
        SparseIntArray beats = new SparseIntArray();
        for (int i = 0; i < times.length; i++) beats.put(i, times[i]);
        return beats;
    }
}
