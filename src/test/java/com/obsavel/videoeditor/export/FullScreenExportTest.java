/*
 * Follows the editor's export path from start to end. exportScreen opens EditorActivity on three
 * generated photos, presses the export button, and runs ShareActivity from the captured intent. It
 * checks that ShareActivity forwards the project and preview size to FullScreenExportActivity and
 * keeps that project in exported. The first test gives the screen focus, waits for the file,
 * checks its duration and short side, then follows the result page, its share chooser and the way
 * back to My Studio's list. The second test arms and fires the double-press cancel; the third
 * exports through FxBgExportService with background export switched on.
 */
package com.obsavel.videoeditor.export;

import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import app.common.EditorType;
import app.common.FileHelper;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.activity.FullScreenExportActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;
import com.obsavel.videoeditor.mvvm.ui.activity.MyStudioActivity;
import com.obsavel.videoeditor.service.FxBgExportService;

import hl.productor.fxlib.FxConfig;

import hl.productor.aveditor.MediaSourceInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The editor's full export ("exporttype" 4) through ShareActivity to the export screen and on to the result page. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The project the editor exported, as the export screen got it. */
    private MediaDatabase exported;

    /** The export screen, opened from the editor's export button through ShareActivity; its first focus starts the export. */
    private ActivityController<FullScreenExportActivity> exportScreen() throws Exception {
        // The editor opens as the manual editor on a project of three generated photos.
        ActivityController<EditorActivity> editor = EditorActivityTest.openEditor(
                EditorActivityTest.photos(new MediaDatabase(), tmp.getRoot(), 3), EditorType.ManualEditor.getValue(), null, null);
        // rl_next is the export button. Its navigation is posted, so the looper is idled before
        // the started intent is read.
        editor.get().findViewById(R.id.rl_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so later reads only
        // see activities started after this point.
        Intent toShare = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        // The editor is destroyed once its intent is captured, and everything after it runs from
        // that intent alone.
        editor.pause().stop().destroy();
        // During setup, ShareActivity built from this intent starts the export screen straight
        // away.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(FullScreenExportActivity.class.getName(), next.getComponent().getClassName());
        // The later duration checks compare the written file against this copy of the project.
        exported = (MediaDatabase) next.getSerializableExtra("serializableImgData");
        assertEquals(3, exported.getClipList().size());
        assertTrue(next.getIntExtra("glViewWidth", 0) > 0 && next.getIntExtra("glViewHeight", 0) > 0);
        // The controller is returned without window focus, so each test decides when the export
        // begins.
        return Robolectric.buildActivity(FullScreenExportActivity.class, next).setup();
    }

    @Test
    public void theExportWritesTheProjectAndOpensTheResultPage() throws Exception {
        ActivityController<FullScreenExportActivity> controller = exportScreen();
        FullScreenExportActivity screen = controller.get();
        // Giving the window focus starts the export and shows the progress layout.
        controller.windowFocusChanged(true);
        // the progress layout shows as the export starts
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fm_export).getVisibility());
        // Polls with peek so the intent stays queued for the next line to take. The export has up
        // to 30 seconds.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null, 30_000);
        Intent done = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), done.getComponent().getClassName());
        String path = done.getStringExtra("path");
        // MediaSourceInfo reads the metadata of the file that was actually written.
        MediaSourceInfo info = new MediaSourceInfo(path, false);
        // three photos' duration; the editor's default quality (0) is 480 on the short side, the
        // long side keeps the preview's ratio to within the screen's integer fitting
        assertEquals(exported.getTotalDuration(), info.durationMs(), 100);
        // Each photo clip lasts the same time d, so the file must last 3d within 100 ms.
        assertEquals(3 * exported.getClipList().get(0).duration, info.durationMs(), 100);
        assertEquals(480, Math.min(info.displayWidth(), info.displayHeight()));
        assertTrue(new File(path).length() > 0);
        // The export screen finishes itself once it has handed the file on.
        assertTrue(screen.isFinishing());

        // ShareActivity built with a "path" extra goes on to the result page rather than to the
        // export screen.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, done).setup().get();
        Intent result = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        ShareResultActivity page = Robolectric.buildActivity(ShareResultActivity.class, result).setup().get();
        // The text only has to end with the path, so anything shown before it does not matter.
        assertTrue(((TextView) page.findViewById(R.id.tv_video_path)).getText().toString().endsWith(path));
        // the preview opens the file in another app
        page.findViewById(R.id.share_video_lay).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        // The chooser wraps the real ACTION_VIEW intent in EXTRA_INTENT.
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // back goes to My Studio's videos tab with the rate prompt
        page.onBackPressed();
        Intent studio = shadowOf(page).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertEquals(0, studio.getIntExtra("tabPosition", -1));
        assertTrue(studio.getBooleanExtra("showGive5StarsDialog", false));
        assertTrue(page.isFinishing());
        // where the exported file is listed
        MyStudioActivity studioPage = Robolectric.buildActivity(MyStudioActivity.class, studio).setup().get();
        // The studio list fills asynchronously. Each pass sleeps 20 ms, idles the looper, and lays
        // out the RecyclerView, which creates no rows until it is laid out. After 100 passes,
        // about 2 s, a null name fails the assertion below with an exception.
        TextView name = null;
        for (int i = 0; i < 100 && name == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // get() throws if no fragment is both resumed and holding a view, so the pass only
            // succeeds once the shown tab is ready.
            Fragment shown = studioPage.getSupportFragmentManager().getFragments().stream().filter(f -> f.isResumed() && f.getView() != null).findFirst().get();
            RecyclerView list = shown.getView().findViewById(R.id.recycler_view);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(0);
            name = row == null ? null : row.findViewById(R.id.tv_studio_name);
        }
        // The list shows the name FileHelper.getNewName derives from the file name, not the raw
        // file name.
        assertEquals(FileHelper.getNewName(new File(path).getName()), name.getText().toString());
        // The export screen's controller is torn down here; the screen itself already finished.
        controller.pause().stop().destroy();
    }

    @Test
    public void cancelStopsTheExportAndWritesNoFile() throws Exception {
        ActivityController<FullScreenExportActivity> controller = exportScreen();
        FullScreenExportActivity screen = controller.get();
        // the first press only arms the cancel; the second within two seconds stops the export
        // (armed before the export starts, so that the short export can't end first)
        screen.findViewById(R.id.bt_export_cancel).performClick();
        // The first press sets the private cancelArmed flag, which is read by reflection. Waiting
        // for it ensures the arm has taken effect before focus starts the export.
        await(() -> field(screen, "cancelArmed"), 30_000);
        // Focus starts the export while the cancel is still armed.
        controller.windowFocusChanged(true);
        // This second press falls within the armed window and stops the export.
        screen.findViewById(R.id.bt_export_cancel).performClick();
        // A cancelled export sends the user back to EditorActivity instead of ShareActivity.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null, 30_000);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), back.getComponent().getClassName());
        // The project goes back to the editor with the intent.
        assertNotNull(back.getSerializableExtra("serializableImgData"));
        // The output folder must hold no .mp4. listFiles returns null when the folder was never
        // created, which also passes.
        File dir = new File(app.common.StoragePaths.getFFVideoDir(3));
        File[] left = dir.listFiles((d, n) -> n.endsWith(".mp4"));
        assertTrue(left == null || left.length == 0);
        // String.valueOf turns a null outputPath into the path "null", which does not exist
        // either.
        assertFalse(new File(String.valueOf(com.obsavel.videoeditor.ExportState.outputPath)).exists());
        controller.pause().stop().destroy();
    }

    @Test
    public void theBackgroundExportServiceFinishesTheExport() throws Exception {
        // No editor activity runs in this test, so the editor singleton is started directly.
        EnVideoEditor.INSTANCE.initSlideShowEditor(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "TapSlide");
        MediaDatabase db = EditorActivityTest.photos(new MediaDatabase(), tmp.getRoot(), 3);
        // The flag is static, so it is reset in finally so that other tests keep the foreground
        // export.
        FxConfig.backgroundExport = true;
        try {
            // These are the extras the editor sends: quality 1, a 640x480 preview, and exporttype
            // as the string "4".
            Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                    .putExtra("serializableImgData", db).putExtra("glViewWidth", 640).putExtra("glViewHeight", 480)
                    .putExtra("exportvideoquality", 1).putExtra("exporttype", "4");
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, fromEditor).setup().get();
            // keepAlive stays true while the screen waits for the service.
            assertTrue(share.keepAlive);
            // the screen binds the service with the editor's extras; the test plays the system's part
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
            ServiceController<FxBgExportService> service = Robolectric.buildService(FxBgExportService.class, fromEditor).create();
            service.get().onBind(fromEditor);
            await(() -> shadowOf(share).peekNextStartedActivity() != null, 30_000);
            Intent done = shadowOf(share).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), done.getComponent().getClassName());
            MediaSourceInfo info = new MediaSourceInfo(done.getStringExtra("path"), false);
            assertEquals(db.getTotalDuration(), info.durationMs(), 100);
            // Quality 1 gives 720 on the short side, compared with 480 for the default quality 0
            // in the first test.
            assertEquals(720, Math.min(info.displayWidth(), info.displayHeight()));
            // the service hands the file on and lets go of the screen that started it
            assertFalse(share.keepAlive);
            assertTrue(share.isFinishing());
            service.destroy();
        } finally {
            FxConfig.backgroundExport = false;
        }
    }

    /**
     * getDeclaredField does not search superclasses, so the flag must be declared on the
     * activity's own class.
     */
    private static boolean field(Activity activity, String name) throws Exception {
        java.lang.reflect.Field f = activity.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getBoolean(activity);
    }
}
