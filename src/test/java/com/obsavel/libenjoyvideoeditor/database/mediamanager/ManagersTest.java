/*
 * Exercises the Kotlin media managers on a database of three 2000 ms image clips built in setUp.
 * The tests set clip durations for one or all clips, attach a filter to one clip, and apply
 * built-in theme 1. They also retime clips from a theme's beat stamps. Finally, they check that
 * refresh calls on a view without an engine leave its init-data mutex released.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obsavel.libenjoyvideoeditor.EnMediaDateOperateKt;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.manager.FxTapMusicManager;
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType;
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import render.MediaType;

/** Clip durations, per-clip filters, themes and beat-driven durations through the media managers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManagersTest {
    private MediaDatabase db;

    @Before
    public void setUp() {
        // Registers the application as the shared app context before any manager is called.
        ContextUtilKt.setAppContext(RuntimeEnvironment.getApplication());
        db = new MediaDatabase();
        for (int i = 0; i < 3; i++) {
            MediaClip clip = new MediaClip();
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            clip.mediaClipType = MediaType.Image;
            // Both duration and endTime are 2000 ms, so the three clips total 6000 ms.
            clip.duration = 2000;
            clip.endTime = 2000;
            db.getClipList().add(clip);
        }
        db.updateIndex();
    }

    @Test
    public void everyClipAtThreeSecondsMakesTheTotalFollow() {
        // With true, 3000 ms goes to every clip: 3 x 3000 = 9000.
        ClipManagerKt.clipDuration(db, db.getClipList().get(1), 3000, true, new MyView());
        assertEquals(9000, db.getTotalDuration());

        // a theme's title clip at the front keeps its own length, and the photos after it change
        ThemeManagerKt.addClipAppend(db, 0, 1000);
        ClipManagerKt.clipDuration(db, db.getClipList().get(1), 2500, true, new MyView());
        assertEquals(1000, db.getClipList().get(0).duration);
        // Set through photo 1, the all-clips change reaches the last photo at index 3 but not the
        // title clip.
        assertEquals(2500, db.getClipList().get(3).duration);
    }

    @Test
    public void oneClipDurationLeavesTheOthers() {
        // With false, only clip 1 changes: 2000 + 3000 + 2000 = 7000.
        ClipManagerKt.clipDuration(db, db.getClipList().get(1), 3000, false, new MyView());
        assertEquals(7000, db.getTotalDuration());
    }

    @Test
    public void filterOnOneClipStaysOnThatClip() {
        MediaClip second = db.getClipList().get(1);
        // Filter 3 lands only on the clip passed in; the other two keep a null fxFilterEntity.
        ClipFilterManagerKt.addOrUpdateClipFilter(db, 7, 3, "", second);
        assertEquals(3, second.fxFilterEntity.filterId);
        assertNull(db.getClipList().get(0).fxFilterEntity);
        assertNull(db.getClipList().get(2).fxFilterEntity);
    }

    @Test
    public void applyingAThemeChangesTheDatabaseTheme() {
        ThemeManagerKt.applyTheme(db, 1, "");
        assertEquals(1, db.getFxThemeU3DEntity().fxThemeId);
        // the built-in theme puts its transition between clips, not before the first one
        assertEquals(2010, db.getClipList().get(1).fxTransEntityNew.transId);
        assertEquals(2010, db.getClipList().get(2).fxTransEntityNew.transId);
    }

    @Test
    public void beatsGiveClipDurationsAndTheMusicFollows() {
        FxThemeU3DEntity theme = new FxThemeU3DEntity();
        // Beat stamps in ms; the clip durations below are derived from the gaps between them.
        theme.musicTimeStamp = new int[] {1500, 3000, 3500, 6000};
        db.fxThemeU3DEntity = theme;
        SoundEntity music = new SoundEntity();
        db.getSoundList().add(music);
        FxTapMusicManager tap = FxTapMusicManager.getInstance();
        // FxTapMusicManager is a singleton, so its rate is reset to the default in case another
        // test changed it.
        tap.setVideoTotalTimeRate(FxTapMusicManager.DEFAULT_VIDEO_TOTAL_TIME_RATE);

        // Trace: 0 to 1500 gives 1.5 s and 1500 to 3000 gives 1.5 s. 3000 to 3500 is only 0.5 s,
        // so the cut moves on to 6000 and gives 3.0 s. fxDuration is in seconds.
        assertTrue(tap.initFxTapMusicStamps(db));
        // a cut closer than 1 s to the last one is skipped: 3.5 s is passed over for 6.0 s
        assertEquals(1.5f, db.getClipList().get(0).fxDuration, 0.001f);
        assertEquals(1.5f, db.getClipList().get(1).fxDuration, 0.001f);
        assertEquals(3.0f, db.getClipList().get(2).fxDuration, 0.001f);
        // The music's video end follows the last cut used, 6000 ms.
        assertEquals(6000, music.gVideoEndTime);
    }

    @Test
    public void aRefreshBeforeTheEngineIsReadyLeavesLaterRefreshesFree() {
        // a view with no video track or renderer yet, as before the editor's surface exists
        MyView view = new MyView();
        view.setFxMediaDatabase(db);
        // Every refresh entry point is run in turn on the engine-less view.
        Runnable[] refreshes = {
            () -> view.refreshFilterData(0),
            () -> EnMediaDateOperateKt.refreshAllData(view, db),
            () -> ClipManagerKt.refreshClipAdjustData(view),
            () -> FxEffectManagerKt.refreshFxData(view, 1, EffectOperateType.Update, new FxU3DEntity()),
            () -> StickerManagerKt.refreshStickerData(view, 1, EffectOperateType.Update, new FxStickerEntity()),
            () -> TextManagerKt.refreshAllText(view, db, EffectOperateType.Update, new ArrayList<>()),
            () -> TextManagerKt.refreshTextData(view, 0, EffectOperateType.Update, new TextEntity()),
            () -> DynalTextManagerKt.refreshAllDynalText(view, db, EffectOperateType.Update),
            () -> DynalTextManagerKt.refreshTextDynalData(view, 0, EffectOperateType.Update, new TextEntity()),
        };
        for (int i = 0; i < refreshes.length; i++) {
            refreshes[i].run();
            // After each refresh the mutex flag must be false; the index in the message names
            // which refresh left it set.
            assertFalse("refresh " + i, view.getMutexInitDataState());
        }
    }

    @Test
    public void withoutBeatsNothingIsRetimed() {
        // setUp sets no theme, so there are no beat stamps, and the call returns false without
        // retiming.
        assertTrue(!FxTapMusicManager.getInstance().initFxTapMusicStamps(db));
    }
}
