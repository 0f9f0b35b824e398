/*
 * Covers three small editor checks on the Robolectric application: the notice-confirmed preference
 * flag, the storage path and duration of a highlight transition's material, and a media task
 * started without a task, which posts nothing to the handler it is given.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.libenjoyvideoeditor.database.mediamanager.TransManagerKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppPreferences;
import app.common.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class EditorRestTest {

    /** The editor's notice dialog stays away once the user has confirmed it. */
    @Test
    public void confirmedNoticeIsNotShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag starts false on a fresh application, and isDialogShown reads the same value
        // that setNoticeConfirmed writes.
        assertFalse(AppPreferences.isDialogShown(app));
        AppPreferences.setNoticeConfirmed(app, true);
        assertTrue(AppPreferences.isDialogShown(app));
    }

    /** A highlight transition's material sits in its id's folder, as downloaded materials do. */
    @Test
    public void highlightTransitionMaterialPathAndLength() {
        // Joins the transition folder, the name that id 3 maps to, and the fixed "material"
        // suffix, with no separator between the last two.
        String path = StoragePaths.getTransDir() + TransManagerKt.transMaterialName(3) + "material";
        assertTrue(path.endsWith("trans_new/90004material"));
        assertEquals(3000, TransManagerKt.transDurationMs(3));
    }

    /** With no task (nothing to merge), no "sound ready" message reaches the editor. */
    @Test
    public void missingMediaTaskPostsNothing() {
        Handler handler = new Handler(Looper.getMainLooper());
        Tools.startMediaTask(null, handler, null, "/x.mp3");
        // The handler starts with an empty queue, so any message with this what could only have
        // come from startMediaTask.
        assertFalse(handler.hasMessages(56));
    }
}
