package com.obsavel.videoeditor.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.videoeditor.activity.ShareActivity;

import hl.productor.aveditor.MediaFiles;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The editor's full export: the share screen exports the project it is handed and shows the file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String status(ShareActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) root.getChildAt(1)).getText().toString();
    }

    @Test
    public void theEditorsProjectIsExportedToAnMp4() throws Exception {
        EnVideoEditor.INSTANCE.initSlideShowEditor(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "TapSlide");
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < 2; i++) {
            db.addClip(MediaFiles.png(tmp.newFile("photo" + i + ".png"), 640, 480));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("serializableImgData", db).putExtra("glViewWidth", 640).putExtra("glViewHeight", 480)
                .putExtra("exportvideoquality", 1).putExtra("exporttype", "4");
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity activity = controller.get();
        assertEquals(activity, ShareActivity.instance);
        for (int i = 0; i < 1000 && activity.keepAlive; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.keepAlive);
        File out = new File(status(activity));
        assertTrue(out.getName().endsWith(".mp4"));
        assertTrue(out.length() > 0);
        controller.destroy();
        assertNull(ShareActivity.instance);
    }

    @Test
    public void anExportTheEditorFinishedIsOnlyShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("path", "/done/show.mp4");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.keepAlive);
        assertEquals("/done/show.mp4", status(activity));
    }
}
