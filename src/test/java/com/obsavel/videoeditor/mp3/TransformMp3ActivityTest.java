/*
 * Tests the video-to-MP3 flow. TransformMp3Activity trims a generated video with plus and minus
 * buttons and starts MediaDealingActivity with the chosen begin and end. That activity exports the
 * audio, which is saved through MediaStoreStub under a temporary root, and then starts
 * MediaDealSuccessActivity. Before each test the stub is registered under the "media" authority
 * with its root set through a system property, which is cleared afterwards. open builds the
 * trimming screen and fakes the surface creation that Robolectric never performs.
 */
package com.obsavel.videoeditor.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData;
import com.obsavel.videoeditor.mvvm.ui.activity.MediaDealSuccessActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;
import com.obsavel.videoeditor.mvvm.ui.activity.MediaDealingActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MyStudioActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.TransformMp3Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.common.FileHelper;
import app.common.FileProviderHelper;
import app.common.StoragePaths;
import app.resid.IdRes;
import app.resid.ResourceIds;
import hl.productor.aveditor.MediaFiles;
import hl.productor.aveditor.MediaSourceInfo;
import stubs.media.MediaStoreStub;

/** Home's video-to-MP3 card: trim a video, export, the success page gets the trimmed MP3, My Studio lists and shares it. */
@RunWith(RobolectricTestRunner.class)
public class TransformMp3ActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;

    @Before
    public void mediaStore() throws Exception {
        root = tmp.newFolder("storage");
        // The root is set first and the stub registered after it, so media-store writes land under
        // this temporary folder, as the Music path assertion later checks.
        System.setProperty(MediaStoreStub.ROOT_PROPERTY, root.getPath());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @After
    public void clear() {
        System.clearProperty(MediaStoreStub.ROOT_PROPERTY);
    }

    private TransformMp3Activity open(int durationMs) throws Exception {
        VideoFileData data = new VideoFileData();
        data.path = MediaFiles.mp4(tmp.newFile("clip.mp4"), 640, 360, durationMs, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransformMp3Activity.class)
                .putExtra("videoFileData", data).putExtra("exportType", ToolsExportType.TO_AUDIO);
        TransformMp3Activity activity = Robolectric.buildActivity(TransformMp3Activity.class, intent).setup().get();
        // The surface never comes under Robolectric: tell the activity's callback it did.
        SurfaceView view = activity.findViewById(IdRes.videoView);
        // The fake holder's callbacks include GLSurfaceViews, which are skipped. Only the other
        // callbacks, such as the activity's own, are told the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (!(callback instanceof GLSurfaceView)) {
                callback.surfaceCreated(view.getHolder());
            }
        }
        // Runs anything that surfaceCreated posted before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(TransformMp3Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void trimmedPartBecomesAnMp3ListedAndSharedInMyStudio() throws Exception {
        TransformMp3Activity activity = open(3000);
        assertEquals(3000, activity.getDuration());
        // Each press moves a bound by 100 ms. Five start-plus presses move begin from 0 to 500,
        // and five end-minus presses move end from 3000 to 2500, leaving a 2000 ms span.
        click(activity, IdRes.btnStartPlus, 5);
        click(activity, IdRes.btnEndMinus, 5);
        click(activity, IdRes.btnExport, 1);
        Intent dealing = shadowOf(activity).getNextStartedActivity();
        assertEquals(500, dealing.getIntExtra("begin", -1));
        assertEquals(2500, dealing.getIntExtra("end", -1));

        MediaDealingActivity dealer = Robolectric.buildActivity(MediaDealingActivity.class, dealing).setup().get();
        Intent success = null;
        // Polls every 10 ms for up to about 10 s. getNextStartedActivity stays null until the
        // export starts the success page.
        for (int i = 0; i < 1000 && success == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            success = shadowOf(dealer).getNextStartedActivity();
        }
        assertNotNull(success);
        assertEquals(MediaDealSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(success.getBooleanExtra("isTransformToMp3", false));
        // The MP3 is saved through the media store into the device's music folder.
        Application app = RuntimeEnvironment.getApplication();
        String uri = success.getStringExtra("path");
        // The "path" extra is a URI string, which is resolved back to the real file on disk.
        File mp3 = new File(FileProviderHelper.INSTANCE.getRealFilePath(app, uri));
        assertEquals(new File(root, "Music/" + StoragePaths.getAppName()), mp3.getParentFile());
        // 2500 − 500 gives 2000 ms, checked within 30 ms.
        assertEquals(2000, new MediaSourceInfo(mp3.getPath(), false).durationMs(), 30);
        assertTrue(dealer.isFinishing());

        // Back to the studio from the result page: the MP3 tab lists it under its name.
        MediaDealSuccessActivity page = Robolectric.buildActivity(MediaDealSuccessActivity.class, success).setup().get();
        // Its loading dialog closes once the file's details have loaded.
        java.lang.reflect.Field loading = MediaDealSuccessActivity.class.getDeclaredField("dialog");
        // The success page's loading dialog is a private field.
        loading.setAccessible(true);
        EditorActivityTest.await(() -> !((android.app.Dialog) loading.get(page)).isShowing());
        page.findViewById(IdRes.btn_back_studio).performClick();
        MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView name = null;
        View row = null;
        // Same polling as the export test: idle, lay out the list, and take the first row's name
        // once it exists, for up to about 2 s.
        for (int i = 0; i < 100 && name == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = studio.getSupportFragmentManager().getFragments().stream().filter(f -> f.isResumed() && f.getView() != null).findFirst().get();
            RecyclerView list = shown.getView().findViewById(R.id.recycler_view);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            row = list.getChildAt(0);
            name = row == null ? null : row.findViewById(R.id.tv_studio_name);
        }
        assertEquals(FileHelper.getNewName(mp3.getName()), name.getText().toString());

        // Its share button offers the file to other apps as a content uri.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("video/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("other.app", "other.app.Share"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("other.app", "other.app.Share"), send);
        // rl_play_video is the row's share button. The chooser is started asynchronously, so the
        // loop below polls for it.
        row.findViewById(R.id.rl_play_video).performClick();
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(studio).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The shared content URI must resolve back to the same MP3 file.
        assertEquals(mp3.getPath(), FileProviderHelper.INSTANCE.getRealFilePath(app, shared.toString()));
    }

    @Test
    public void aRangeOf100MsIsRefused() throws Exception {
        // Nine end-minus presses on a 1000 ms video move end from 1000 to 100, so the range 0–100
        // lasts only 100 ms.
        TransformMp3Activity activity = open(1000);
        click(activity, IdRes.btnEndMinus, 9);
        click(activity, IdRes.btnExport, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A refused export starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The toast uses a custom view, so its text is read from toast_text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(IdRes.toast_text);
        assertEquals(activity.getString(ResourceIds.trimTooShort), toast.getText().toString());
    }

    @Test
    public void cancelStopsTheExport() throws Exception {
        VideoFileData data = new VideoFileData();
        data.path = MediaFiles.mp4(tmp.newFile("long.mp4"), 640, 360, 3000, true);
        // This starts the dealing screen directly with the whole 0–3000 ms range.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaDealingActivity.class)
                .putExtra("videoFileData", data).putExtra("begin", 0).putExtra("end", 3000)
                .putExtra("exportType", ToolsExportType.TO_AUDIO);
        // the export starts in onCreate and takes a tenth of a second: cancel right after it
        MediaDealingActivity dealer = Robolectric.buildActivity(MediaDealingActivity.class, intent).create().get();
        // The cancel button is pressed right after create, while the export is still running.
        dealer.findViewById(IdRes.button).performClick();
        // Ten ms steps over 300 passes give about 3 s, plenty for the export to finish and start
        // the success page had it not been cancelled.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dealer.isFinishing());
        assertEquals(null, shadowOf(dealer).getNextStartedActivity());
    }
}
