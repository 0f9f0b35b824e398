/*
 * Writes a 3-second MP4 into the app's FFVideo folder and opens ShareBackgroundActivity with share
 * channel 10 and that path. It checks that the activity sends the file as a content URI and grants
 * the receiver read access. Stopping and restarting the activity stands for the user returning
 * from the receiving app, after which ShareResultActivity must open with the same path.
 */
package com.obsavel.videoeditor.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.obsavel.videoeditor.activity.ShareBackgroundActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;

import hl.productor.aveditor.MediaFiles;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A background export's share channel: the file goes to the chosen app, then the result page opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareBackgroundActivityTest {
    @Test
    public void theSmsChannelSendsTheFileAndComesBackToTheResultPage() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "FFVideo");
        // The file lives under the app's external files directory in FFVideo, which is where the
        // activity must hand it out from.
        dir.mkdirs();
        String path = MediaFiles.mp4(new File(dir, "show.mp4"), 640, 480, 3000, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareBackgroundActivity.class)
                .putExtra("shareChannel", 10).putExtra("path", path);
        ActivityController<ShareBackgroundActivity> controller = Robolectric.buildActivity(ShareBackgroundActivity.class, intent).setup();
        // setup() alone triggers the send, before any user action.
        Intent send = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is handed out as a content URI, not a file URI, and the URI's path still ends
        // in the file's name.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith("show.mp4"));
        // the receiving app may read the file
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // stop() followed by restart() plays the return from the other app, and that return starts
        // the result page.
        controller.stop().restart();
        Intent result = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareResultActivity.class.getName(), result.getComponent().getClassName());
        // The result page receives the original file path, not the content URI.
        assertEquals(path, result.getStringExtra("path"));
    }
}
