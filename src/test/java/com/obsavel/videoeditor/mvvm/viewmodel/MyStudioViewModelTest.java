package com.obsavel.videoeditor.mvvm.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import app.common.StoragePaths;
import app.video.VideoItem;
import app.video.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyStudioViewModelTest {

    /** Lets the view model's background work finish and post its result. */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsRenamesAndDeletesAVideoInTheOutputFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(StoragePaths.getFFVideoDir(0));
        dir.mkdirs();
        File video = new File(dir, "Trip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        // The row the export writes for a finished video.
        VideoItem row = new VideoItem();
        row.filePath = video.getPath();
        row.videoName = video.getName();
        row.newName = "Trip";
        row.videoDuration = "00:05";
        VideoManager.getInstance(app).insertVideo(row, 0);

        MyStudioViewModel model = new MyStudioViewModel();
        model.loadVideoList(app, 0, false);
        idle();
        List<VideoItem> listed = model.getVideoList().getValue();
        assertEquals(1, listed.size());
        VideoItem item = listed.get(0);
        assertEquals("Trip.mp4", item.videoName);

        model.renameVideo(app, "Holiday", item, 0, new EditText(app), 0, false);
        idle();
        assertTrue(model.getResult().getValue().renameResult);
        File renamed = new File(dir, "Holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        assertEquals("Holiday.mp4", VideoManager.getInstance(app).getAllVideos(0).get(0).videoName);

        model.deleteVideo(app, item, 0, 0, false);
        idle();
        assertTrue(model.getResult().getValue().deleteResult);
        assertFalse(renamed.exists());
        assertTrue(VideoManager.getInstance(app).getAllVideos(0).isEmpty());
    }
}
