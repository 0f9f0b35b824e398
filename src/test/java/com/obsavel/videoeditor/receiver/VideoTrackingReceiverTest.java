/*
 * Sends INSTALL_REFERRER broadcasts through the Robolectric application and reads the flag that
 * VideoEditorApplication exposes afterwards. Each broadcast is followed by draining the main
 * looper, so the receiver has run before the flag is read.
 */
package com.obsavel.videoeditor.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackingReceiverTest {

    private void sendReferrer(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyALiteReferrerIsRecorded() {
        sendReferrer("utm_source=google-play&utm_medium=organic");
        assertTrue(VideoEditorApplication.isReferrerTrackingEnabled());
        // This referrer arrives percent-encoded with the source lite, and the flag must read false
        // after it. The second broadcast therefore overrides the state left by the first.
        sendReferrer("utm_source%3Dlite%26utm_medium%3Dapp");
        assertFalse(VideoEditorApplication.isReferrerTrackingEnabled());
    }
}
