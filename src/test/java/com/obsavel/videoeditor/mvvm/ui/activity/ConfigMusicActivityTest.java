package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.EditorType;
import app.common.PageType;
import network.ServiceLocator;
import stubs.beatserver.BeatServer;

/** Smart beat video: a song chosen in the picker gets its beats from the beat server, and confirming opens media selection. */
@RunWith(RobolectricTestRunner.class)
public class ConfigMusicActivityTest {
    private final BeatServer server = new BeatServer();

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void aChosenSongGoesToMediaSelectionWithItsBeats() throws Exception {
        ServiceLocator.setBaseUrl(server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Home's smart beat card starts the picker.
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ConfigMusicActivity.Companion.start(home, EditorType.IntelligentEditor, PageType.HOME.getCode());
        ConfigMusicActivity activity = Robolectric.buildActivity(ConfigMusicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MusicInf song = new MusicInf();
        song.path = wav(new File(app.getCacheDir(), "song.wav"), 8).getPath();
        song.name = "song";
        activity.onMusicSelected(song);

        // Waveform, upload and beat data run on other threads: wait until the beats are counted.
        View popup = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            popup = trimPopup();
            if (popup != null && "3".contentEquals(((android.widget.TextView) popup.findViewById(R.id.tv_beats_count)).getText())) break;
        }
        assertNotNull(popup);
        popup.findViewById(R.id.btn_confirm).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList(2000, 4000, 6000)), next.getIntegerArrayListExtra("beatsTime"));
        assertEquals(song.path, ((SoundEntity) next.getSerializableExtra("soundEntity")).path);
    }

    /** The trim popup, a window of its own. */
    private static View trimPopup() {
        Object global = WindowManagerGlobal.getInstance();
        for (String name : (String[]) ReflectionHelpers.callInstanceMethod(global, "getViewRootNames")) {
            View root = ReflectionHelpers.callInstanceMethod(global, "getRootView",
                    ReflectionHelpers.ClassParameter.from(String.class, name));
            if (root.findViewById(R.id.audioLineScroll) != null) return root;
        }
        return null;
    }

    /** A silent 16-bit mono PCM WAV of the given length. */
    private static File wav(File file, int seconds) throws Exception {
        int rate = 8000;
        int size = rate * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
