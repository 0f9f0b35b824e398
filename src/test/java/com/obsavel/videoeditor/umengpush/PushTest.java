/*
 * Drives the push flow end to end under Robolectric. A JSON string goes into the "body" extra of
 * an Intent and is handed to MyPushIntentService.onMessage. The posted notification is read back
 * from the shadow NotificationManager, and the intent saved in its content PendingIntent is
 * replayed into MyOpenNotificationService. Each test then checks which activity that router starts
 * and with which extras. The shadow's notification list accumulates every post within one test,
 * and the repeat-message test relies on that.
 */
package com.obsavel.videoeditor.umengpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages handed to the push service post a notification; its click opens the screen the message names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Notifications from every push in one test pile up in this shadow; push() only ever returns
     * index 0 of it.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private Notification push(String message) {
        // A fresh service for each message, built and created by Robolectric so its onCreate has
        // run before onMessage.
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        Intent arrived = new Intent();
        // A null message leaves the extra out entirely, so the dropped-message test covers an
        // absent body as well as an empty one.
        if (message != null) {
            arrived.putExtra("body", message);
        }
        service.onMessage(service, arrived);
        // Null means nothing was posted. Because index 0 is returned, a later push in the same
        // test hands back the first notification, not its own.
        return notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0);
    }

    /** Posts the message, taps its notification and returns the screen the router starts. */
    private Intent click(String message) {
        Notification notification = push(message);
        assertNotNull(notification);
        // getSavedIntent exposes the Intent the PendingIntent wraps without sending it, which
        // plays the part of the user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap is expected to target the router service rather than a screen; the screen is
        // only known after that service runs.
        assertEquals(MyOpenNotificationService.class.getName(), tap.getComponent().getClassName());
        // create() then startCommand(0, 1) delivers the tap intent through onStartCommand, as a
        // started service would receive it.
        MyOpenNotificationService router = Robolectric.buildService(MyOpenNotificationService.class, tap)
                .create().startCommand(0, 1).get();
        // Returns null if the router started no activity, which would surface as a
        // NullPointerException in the callers' assertions.
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void materialMessageOpensTheStoreOnItsCategory() {
        // customType "material" with materialType "music" is expected to open the store on
        // category index 1, titled "Music", with uCustomType 1.
        Intent store = click("{\"body\":{\"title\":\"New music\",\"ticker\":\"Fresh songs\"},"
                + "\"extra\":{\"customType\":\"material\",\"materialType\":\"music\"}}");
        assertEquals(MaterialCategoryActivity.class.getName(), store.getComponent().getClassName());
        // The -1 defaults make a missing extra fail the assertion instead of reading as 0.
        assertEquals(1, store.getIntExtra("categoryIndex", -1));
        assertEquals("Music", store.getStringExtra("categoryTitle"));
        assertEquals(1, store.getIntExtra("uCustomType", -1));
    }

    @Test
    public void musicTypeMessageOpensThatMusicCategory() {
        // typeId arrives as the string "7" and is expected to come out as the int extra
        // category_type 7.
        Intent music = click("{\"body\":{\"title\":\"Pop\"},\"extra\":{\"customType\":\"material\","
                + "\"materialType\":\"musicType\",\"typeId\":\"7\",\"typeTitle\":\"Pop\"}}");
        assertEquals(MaterialMusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(7, music.getIntExtra("category_type", -1));
        assertTrue(music.getBooleanExtra("pushOpen", false));
    }

    @Test
    public void urlMessageOpensTheBrowser() {
        // A body url with no extra is expected to become an ACTION_VIEW intent on exactly that
        // url.
        Intent browser = click("{\"body\":{\"title\":\"News\",\"url\":\"http://example.com/news\"}}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news", browser.getDataString());
    }

    @Test
    public void activityMessageOpensTheNamedScreen() {
        // body.activity names a screen class. The extra carries both url and url_en, and the test
        // expects the url extra to hold the url_en value.
        Intent screen = click("{\"body\":{\"title\":\"Share\",\"activity\":\"" + ShareActivity.class.getName() + "\"},"
                + "\"extra\":{\"url\":\"http://example.com/a\",\"url_en\":\"http://example.com/en\"}}");
        assertEquals(ShareActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("http://example.com/en", screen.getStringExtra("url"));
    }

    @Test
    public void otherMessageOpensHomeWithItsRequestCode() {
        // A message none of the other cases match falls through to MainActivity with REQUEST_CODE
        // 1.
        Intent home = click("{\"body\":{\"title\":\"Hello\",\"ticker\":\"Come back\"},\"extra\":{\"mainType\":\"feature\"}}");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("REQUEST_CODE", -1));
    }

    @Test
    public void messageWithNoBodyIsDropped() {
        assertEquals(null, push(null));
        assertEquals(null, push(""));
    }

    @Test
    public void aSecondMessageWithinADayShowsOnlyWhenForced() {
        assertNotNull(push("{\"body\":{\"title\":\"Hello\"}}"));
        // A second, different message right after the first is expected to be suppressed, so the
        // count stays at 1.
        push("{\"body\":{\"title\":\"News\",\"url\":\"http://example.com/news\"}}");
        assertEquals(1, notifications.getAllNotifications().size());
        // The same message with extra.force "1" gets past that suppression and is posted as a
        // second notification.
        push("{\"body\":{\"title\":\"News\",\"url\":\"http://example.com/news\"},\"extra\":{\"force\":\"1\"}}");
        assertEquals(2, notifications.getAllNotifications().size());
    }
}
