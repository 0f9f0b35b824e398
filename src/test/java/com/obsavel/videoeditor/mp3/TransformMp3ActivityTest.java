package com.obsavel.videoeditor.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType;
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData;
import com.obsavel.videoeditor.mvvm.ui.activity.MediaDealingActivity;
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

import app.common.StoragePaths;
import app.resid.IdRes;
import app.resid.ResourceIds;
import hl.productor.aveditor.MediaFiles;
import hl.productor.aveditor.MediaSourceInfo;
import stubs.media.MediaStoreStub;

/** Home's video-to-MP3 card: trim a video, export, the success page gets the trimmed MP3. */
@RunWith(RobolectricTestRunner.class)
public class TransformMp3ActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void mediaStore() throws Exception {
        System.setProperty(MediaStoreStub.ROOT_PROPERTY, tmp.newFolder("DCIM").getPath());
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
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (!(callback instanceof GLSurfaceView)) {
                callback.surfaceCreated(view.getHolder());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(TransformMp3Activity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void trimmedPartBecomesAnMp3() throws Exception {
        TransformMp3Activity activity = open(3000);
        assertEquals(3000, activity.getDuration());
        click(activity, IdRes.btnStartPlus, 5);
        click(activity, IdRes.btnEndMinus, 5);
        click(activity, IdRes.btnExport, 1);
        Intent dealing = shadowOf(activity).getNextStartedActivity();
        assertEquals(500, dealing.getIntExtra("begin", -1));
        assertEquals(2500, dealing.getIntExtra("end", -1));

        MediaDealingActivity dealer = Robolectric.buildActivity(MediaDealingActivity.class, dealing).setup().get();
        Intent success = null;
        for (int i = 0; i < 1000 && success == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            success = shadowOf(dealer).getNextStartedActivity();
        }
        assertNotNull(success);
        assertEquals("com.obsavel.videoeditor.mvvm.ui.activity.MediaDealSuccessActivity", success.getComponent().getClassName());
        assertTrue(success.getBooleanExtra("isTransformToMp3", false));
        String mp3 = success.getStringExtra("path");
        assertEquals(StoragePaths.getAudioDir(), new File(mp3).getParent());
        assertEquals(2000, new MediaSourceInfo(mp3, false).durationMs(), 30);
        assertTrue(dealer.isFinishing());
    }

    @Test
    public void aRangeOf100MsIsRefused() throws Exception {
        TransformMp3Activity activity = open(1000);
        click(activity, IdRes.btnEndMinus, 9);
        click(activity, IdRes.btnExport, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(IdRes.toast_text);
        assertEquals(activity.getString(ResourceIds.trimTooShort), toast.getText().toString());
    }

    @Test
    public void cancelStopsTheExport() throws Exception {
        VideoFileData data = new VideoFileData();
        data.path = MediaFiles.mp4(tmp.newFile("long.mp4"), 640, 360, 3000, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaDealingActivity.class)
                .putExtra("videoFileData", data).putExtra("begin", 0).putExtra("end", 3000)
                .putExtra("exportType", ToolsExportType.TO_AUDIO);
        MediaDealingActivity dealer = Robolectric.buildActivity(MediaDealingActivity.class, intent).setup().get();
        dealer.findViewById(IdRes.button).performClick();
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dealer.isFinishing());
        assertEquals(null, shadowOf(dealer).getNextStartedActivity());
    }
}
