/*
 * Covers three ways a song reaches the smart beat flow, each checked against stub servers under
 * Robolectric. The first test hands a song straight to the picker and polls the trim popup until
 * its beat count appears, then confirms. It checks the song and beat times in the
 * MediaSelectActivity intent. The second walks the store from category to song, runs the download
 * service by hand, and plays the song. It then replays each screen's result back up the chain to
 * the picker. The third points a MediaStore provider at a folder of WAV files and reads the My
 * Music tab. The helpers wait on the looper, find the popup window and write silent WAV files.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static com.obsavel.videoeditor.store.MaterialStoreTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;
import android.view.WindowManagerGlobal;

import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.EditorType;
import app.common.PageType;
import app.resid.IdRes;
import network.ServiceLocator;
import stubs.beatserver.BeatServer;
import stubs.media.MediaStoreStub;
import stubs.store.MaterialServer;

/** Smart beat video: a song chosen in the picker, or in the store, gets its beats from the beat server, and confirming opens media selection. */
@RunWith(RobolectricTestRunner.class)
public class ConfigMusicActivityTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own beat server, and stop
     * closes it afterwards.
     */
    private final BeatServer server = new BeatServer();

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aChosenSongGoesToMediaSelectionWithItsBeats() throws Exception {
        // The base URL is set before the picker is built, so every beat request goes to this
        // server.
        ServiceLocator.setBaseUrl(server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Code that asks ConnectivityManager for the active network sees a connected Wi-Fi
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Home's smart beat card starts the picker.
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ConfigMusicActivity.Companion.start(home, EditorType.IntelligentEditor, PageType.HOME.getCode());
        ConfigMusicActivity activity = Robolectric.buildActivity(ConfigMusicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MusicInf song = new MusicInf();
        // An eight-second silent file; the beat times asserted below come from the beat server,
        // not from the audio.
        song.path = wav(new File(app.getCacheDir(), "song.wav"), 8).getPath();
        song.name = "song";
        // Calls the picker's selection callback directly instead of clicking a row in its list.
        activity.onMusicSelected(song);

        // Waveform, upload and beat data run on other threads: wait until the beats are counted.
        View popup = null;
        // Up to 200 rounds. Each advances the main looper clock by 100 ms and sleeps 20 ms so the
        // other threads can progress: about 20 s of looper time and at least 4 s of real time.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            popup = trimPopup();
            // Leaves the loop once the popup shows "3". If the count never gets there, popup can
            // still be set, and the intent assertions below catch the difference.
            if (popup != null && "3".contentEquals(((android.widget.TextView) popup.findViewById(R.id.tv_beats_count)).getText())) break;
        }
        // Null means no window with the waveform view appeared within the 200 rounds.
        assertNotNull(popup);
        popup.findViewById(R.id.btn_confirm).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), next.getComponent().getClassName());
        // Beat positions in milliseconds, in order, exactly as the beat server returned them.
        assertEquals(new ArrayList<>(Arrays.asList(2000, 4000, 6000)), next.getIntegerArrayListExtra("beatsTime"));
        // The song passes on under its original path.
        assertEquals(song.path, ((SoundEntity) next.getSerializableExtra("soundEntity")).path);
    }

    @Test
    public void aStoreSongGoesToMediaSelectionWithItsBeats() throws Exception {
        MaterialServer store = new MaterialServer(Arrays.asList("Pop", "Rock"));
        // The finally block undoes this setup: it stops the store and clears the tapslide.server
        // property.
        online(store);
        try {
            ServiceLocator.setBaseUrl(server.getUrl());
            Application app = RuntimeEnvironment.getApplication();
            // Reports 1000 blocks for external storage, all free and available, to any code that
            // reads StatFs there.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);

            // The smart beat picker's store header opens the store for a song.
            android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            ConfigMusicActivity.Companion.start(home, EditorType.IntelligentEditor, PageType.HOME.getCode());
            ConfigMusicActivity picker = Robolectric.buildActivity(ConfigMusicActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            // The picker's header row leads to the store.
            picker.findViewById(IdRes.headerLayout).performClick();
            Intent toStore = shadowOf(picker).getNextStartedActivity();
            ActivityController<MaterialCategoryActivity> storeController = Robolectric.buildActivity(MaterialCategoryActivity.class, toStore);
            // Set before setup, so the store already sees during onCreate that the picker started
            // it for a result.
            shadowOf(storeController.get()).setCallingActivity(new ComponentName(picker, ConfigMusicActivity.class));
            MaterialCategoryActivity storeActivity = storeController.setup().get();

            // A category, then its song: download, then pick it.
            GridView grid = storeActivity.findViewById(android.R.id.list);
            // The grid is filled asynchronously; the test waits until it holds four items.
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
            // Clicks grid position 2 with id 2; the store starts the song list for that category.
            grid.performItemClick(null, 2, 2);
            Intent toSongs = shadowOf(storeActivity).getNextStartedActivity();
            MaterialMusicActivity songs = Robolectric.buildActivity(MaterialMusicActivity.class, toSongs).setup().get();
            ListView list = songs.findViewById(IdRes.materialListView);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // getView with no convertView inflates a fresh row for item 0. Its button acts on the
            // adapter item even though the row is never attached.
            list.getAdapter().getView(0, null, list).findViewById(IdRes.downloadButton).performClick();
            // The download button only records a service start; Robolectric doesn't run services
            // by itself.
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            // Builds the service from the recorded intent and runs one start command with flags 0
            // and start id 1.
            Robolectric.buildService(FileDownloaderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // Waits until the material state map holds 3 for material "101" before picking the
            // song.
            waitFor(() -> Integer.valueOf(3).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get("101")));
            // A fresh row again, so it is bound to the item's state after the download.
            list.getAdapter().getView(0, null, list).findViewById(IdRes.playIcon).performClick();

            // The trim popup finds its beats; confirming hands the song and beats back to the picker.
            View popup = null;
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                popup = trimPopup();
                // Any positive whole number ends the wait; the store song's exact beat count isn't
                // fixed here.
                if (popup != null && ((android.widget.TextView) popup.findViewById(R.id.tv_beats_count)).getText().toString().matches("[1-9][0-9]*")) break;
            }
            // Fails with NullPointerException if the popup never appeared.
            int beats = Integer.parseInt(((android.widget.TextView) popup.findViewById(R.id.tv_beats_count)).getText().toString());
            popup.findViewById(R.id.btn_confirm).performClick();
            assertTrue(songs.isFinishing());
            // Each finished screen's result goes to the screen below it with the intent that
            // started it: songs to store, then store to picker.
            shadowOf(storeActivity).receiveResult(toSongs, shadowOf(songs).getResultCode(), shadowOf(songs).getResultIntent());
            assertTrue(storeActivity.isFinishing());
            shadowOf(picker).receiveResult(toStore, shadowOf(storeActivity).getResultCode(), shadowOf(storeActivity).getResultIntent());

            Intent next = shadowOf(picker).getNextStartedActivity();
            assertEquals(MediaSelectActivity.class.getName(), next.getComponent().getClassName());
            // Only the count is compared, since the beat times come from the server.
            assertEquals(beats, next.getIntegerArrayListExtra("beatsTime").size());
            SoundEntity song = (SoundEntity) next.getSerializableExtra("soundEntity");
            assertEquals("Pop music", song.name);
            // Duration within 50 ms of the store's song length.
            assertEquals(MaterialServer.SECONDS * 1000, song.duration, 50);
        } finally {
            store.stop();
            System.clearProperty("tapslide.server");
        }
    }

    @Test
    public void myMusicTabListsTheDevicesSongsWithTheirDurations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The fake device storage lives under the app's cache directory.
        File device = new File(app.getCacheDir(), "device");
        new File(device, "Music").mkdirs();
        wav(new File(device, "Music/Morning.wav"), 8);
        wav(new File(device, "Music/Night.wav"), 3);
        // The property must be set before the provider is registered so the stub reads from this
        // folder; the finally block clears it.
        System.setProperty(MediaStoreStub.ROOT_PROPERTY, device.getPath());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        try {
            android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            ConfigMusicActivity.Companion.start(home, EditorType.IntelligentEditor, PageType.HOME.getCode());
            ConfigMusicActivity picker = Robolectric.buildActivity(ConfigMusicActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ((TabLayout) picker.findViewById(R.id.tabLayout)).getTabAt(1).select();
            List<String> rows = new ArrayList<>();
            // Up to 100 rounds, until two rows show; each round advances the looper 20 ms and
            // sleeps 20 ms for the loader thread.
            for (int i = 0; i < 100 && rows.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
                // Takes the first resumed fragment that has a view; get throws if none is showing
                // yet.
                Fragment shown = picker.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f.isResumed() && f.getView() != null).findFirst().get();
                RecyclerView list = shown.getView().findViewById(R.id.recycler_view);
                // measure(0, 0) is UNSPECIFIED both ways; the layout at 1080 by 1920 then attaches
                // the rows as children.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                // Rebuilt each round so only the latest layout counts.
                rows.clear();
                for (int c = 0; c < list.getChildCount(); c++) {
                    View row = list.getChildAt(c);
                    rows.add(((TextView) row.findViewById(R.id.tv_music_name)).getText() + " "
                            + ((TextView) row.findViewById(R.id.tv_music_time)).getText());
                }
            }
            // By name, last first.
            assertEquals(Arrays.asList("Night.wav " + SystemUtility.getTimeMinSecFormt(3000),
                    "Morning.wav " + SystemUtility.getTimeMinSecFormt(8000)), rows);
        } finally {
            System.clearProperty(MediaStoreStub.ROOT_PROPERTY);
        }
    }

    /**
     * Up to 200 rounds of idle plus a 25 ms sleep, about 5 s of real time. Unlike the popup loops,
     * idle doesn't advance the looper clock. The final assert reports a condition that never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The trim popup, a window of its own. */
    private static View trimPopup() {
        // WindowManagerGlobal is hidden API, so its methods are called by reflection. A popup has
        // a root of its own that the activity's findViewById can't reach.
        Object global = WindowManagerGlobal.getInstance();
        for (String name : (String[]) ReflectionHelpers.callInstanceMethod(global, "getViewRootNames")) {
            View root = ReflectionHelpers.callInstanceMethod(global, "getRootView",
                    ReflectionHelpers.ClassParameter.from(String.class, name));
            // The trim popup is recognised by its audioLineScroll view; the first matching root
            // wins.
            if (root.findViewById(R.id.audioLineScroll) != null) return root;
        }
        return null;
    }

    /** A silent 16-bit mono PCM WAV of the given length. */
    private static File wav(File file, int seconds) throws Exception {
        int rate = 8000;
        // Two bytes per sample at 8000 samples per second: 8 s gives 128000 data bytes after the
        // 44-byte header.
        int size = rate * 2 * seconds;
        // allocate leaves the data bytes zero, which is silence in 16-bit PCM.
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // Standard RIFF WAVE header: chunk size 36 + size, a 16-byte fmt chunk, format 1 for PCM,
        // 1 channel, the rate, byte rate rate * 2, block align 2, 16 bits, then the data chunk
        // length.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        // try-with-resources closes the stream even if the write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
