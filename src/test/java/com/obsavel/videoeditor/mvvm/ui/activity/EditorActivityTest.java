package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.common.EditorType;
import hl.productor.aveditor.MediaFiles;

/** The editor started on three photos, as MediaSelectActivity's Done starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<EditorActivity> open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaDatabase db = new MediaDatabase();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            db.addClip(MediaFiles.png(new File(tmp.getRoot(), name), 640, 480), false);
        }
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        EditorActivity.startEditor(from, db, EditorType.ManualEditor.getValue());
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void probe() throws Exception {
        EditorActivity editor = open().get();
        assertEquals(3, db(editor).getClipList().size());
    }

    private static MediaDatabase db(EditorActivity editor) throws Exception {
        java.lang.reflect.Field field = EditorActivity.class.getDeclaredField("mediaDatabase");
        field.setAccessible(true);
        return (MediaDatabase) field.get(editor);
    }
}
