/*
 * Covers the app's launch path and home screen. The launcher activity is resolved from the
 * manifest, and the splash is driven through permission answers and its timed hand-off.
 * MainActivity is then built from the intent the splash started. Every test has a loopback
 * CountryCodeServer answering US unless replaced, reached through the tapslide.server property,
 * and waits for the request thread before closing it. Further tests cover the GDPR notice shown
 * once, the app-open and exit ads for free and subscribed users, the manual beat card and the exit
 * dialog on back.
 */
package com.obsavel.tapslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExit;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.obsavel.videoeditor.ads.AdmobOpenAdForHome;
import com.obsavel.videoeditor.ads.utils.AdsShowLogicUtil;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.SplashActivity;
import com.obsavel.videoeditor.mvvm.ui.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.common.AppPreferences;
import app.common.EditorType;
import app.common.StoragePermissions;
import app.resid.IdRes;
import cache.CacheManager;
import replacement.CountryCodeServer;

/**
 * The program's start as the host does it: the Application first, then the launcher intent of the
 * manifest. Run alone, it prints the screens it shows (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, which the first test checks is a VideoEditorApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CountryCodeServer server;

    /** The app server's replacement on loopback, where the "tapslide.server" setting points. */
    @Before
    public void startServer() throws Exception {
        // US is the default answer, so no GDPR notice appears unless a test swaps in DE.
        server = new CountryCodeServer("US", 0);
        System.setProperty("tapslide.server", server.baseAddress());
    }

    @After
    public void stopServer() throws Exception {
        // Joined before closing, so a request still in flight is answered rather than cut off, and
        // nothing carries into the next test.
        awaitServer();
        server.close();
        System.clearProperty("tapslide.server");
    }

    /** Waits for the last request sent to the app server to be answered. */
    static void awaitServer() throws Exception {
        // Reads VSCommunityRequest's static request thread by reflection; a null field is skipped,
        // as when no request was made.
        Field thread = VSCommunityRequest.class.getDeclaredField("mCommunityHttpRequestThread");
        thread.setAccessible(true);
        Thread request = (Thread) thread.get(null);
        if (request != null) {
            // Waits at most 10 s; a slower request lets the test carry on rather than fail here.
            request.join(10000);
        }
    }

    private SplashActivity launch() throws Exception {
        // Asks the package manager for the manifest's launcher activity instead of naming
        // SplashActivity, so a different launcher fails at the cast below.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        // setup() runs the activity through create, start and resume, so the splash's timer or
        // permission request begins here.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("Showing: " + splash.getClass().getSimpleName());
        return (SplashActivity) splash;
    }

    private MainActivity follow(Activity from) {
        // The activity the previous one started must be MainActivity, which is then built with
        // that same intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Idled so posted work, such as fragment commits, runs before the first fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + main.getClass().getSimpleName() + " with "
                + main.getSupportFragmentManager().getFragments().get(0).getClass().getSimpleName());
        return main;
    }

    private void answer(SplashActivity splash, int result) {
        // Without the permission, the first intent the splash starts is the system permission
        // request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        String[] asked = StoragePermissions.INSTANCE.getPermissions();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // A grant is also applied to the shadow app, so later permission checks agree with the
            // callback.
            shadowOf(app).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, result);
        splash.onRequestPermissionsResult(1, asked, results);
    }

    @Test
    public void grantedStartShowsSplashThenHome() throws Exception {
        assertTrue(app instanceof VideoEditorApplication);
        // Granting before launch avoids the prompt, so the splash goes straight to its timer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        // Nothing has started at 1.9 s, and the splash is finishing by 2.1 s, which bounds its
        // delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        MainActivity main = follow(splash);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // The country lookup ran during the start, and the default US answer is stored.
        awaitServer();
        assertEquals("US", AppPreferences.getGdprCountryCode(app));
    }

    @Test
    public void homesManualCardOpensThePicker() {
        // Built directly with no splash before it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(IdRes.manualBeatCard).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaSelectActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries ManualEditor's value under editorBeatTypeValue; -1 would mean the
        // extra is absent.
        assertEquals(EditorType.ManualEditor.getValue(), next.getIntExtra("editorBeatTypeValue", -1));
    }

    @Test
    public void permissionGrantedAtThePromptOpensHome() throws Exception {
        SplashActivity splash = launch();
        answer(splash, PackageManager.PERMISSION_GRANTED);
        // After a granted answer, 100 ms of looper time is enough for the splash to start home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        follow(splash);
    }

    @Test
    public void permissionDeniedAtThePromptClosesTheSplash() throws Exception {
        SplashActivity splash = launch();
        answer(splash, PackageManager.PERMISSION_DENIED);
        // After a denial the splash finishes without starting anything, even 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void countryAnsweredDuringTheSplashShowsTheNoticeOnHomeOnce() throws Exception {
        // The default US server is replaced by one answering DE, a country that gets the notice.
        server.close();
        server = new CountryCodeServer("DE", 0);
        System.setProperty("tapslide.server", server.baseAddress());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = launch();
        // Waiting for the answer before running the splash timer makes the country known while the
        // splash is still showing.
        awaitServer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        follow(splash);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(Tools.readGdprText(app), ((TextView) notice.findViewById(IdRes.message_text)).getText().toString());
        notice.findViewById(IdRes.positive_button).performClick();
        assertFalse(notice.isShowing());

        // the next start: the answer is stored, the notice stays closed
        SplashActivity again = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        follow(again);
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLoadedAppOpenAdShowsWhenHomeStarts() {
        // the app's own switch and daily count (an earlier ad setup in this process may have changed them)
        AdsShowLogicUtil.adOpenTime = 1;
        AdsShowLogicUtil.adOpenTimeNumber = 3;
        // Marks the app-open ad as loaded so home can show it without any network.
        AdmobOpenAdForHome.getInstance().setIsLoaded(true);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the ad's progress dialog, which hands over to the ad after a second
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertFalse(progress.isShowing());
            // One display leaves the open_ad_times counter at 1.
            assertEquals(1, CacheManager.INSTANCE.getInt(main, "open_ad_times"));
        } finally {
            // Cleared in finally because the singleton outlives the test.
            AdmobOpenAdForHome.getInstance().setIsLoaded(false);
        }
    }

    @Test
    public void aSubscriberSeesNeitherTheAppOpenNorTheExitAd() throws Exception {
        AdsShowLogicUtil.adOpenTime = 1;
        AdsShowLogicUtil.adOpenTimeNumber = 3;
        // The subscription is stored in preferences while the static isAdDisabled stays false, so
        // the test shows home reads the stored flag.
        AppPreferences.setGooglePlaySub(app, true);
        // the static copy that only the editor refreshes
        VideoEditorApplication.isAdDisabled = false;
        AdmobOpenAdForHome.getInstance().setIsLoaded(true);
        // a loaded exit ad, as the ad SDK hands it in
        Field exitAd = AdmobAdvancedNAdForExit.class.getDeclaredField("mNativeAppInstallAd");
        exitAd.setAccessible(true);
        // A minimal NativeAd placed into the private field gives the exit dialog a loaded ad to
        // show.
        exitAd.set(AdmobAdvancedNAdForExit.getInstance(), new NativeAd() {
            public String getHeadline() { return "Ad"; }
            public String getBody() { return "Body"; }
            public Image getIcon() { return null; }
            public List<Image> getImages() { return null; }
            public MediaContent getMediaContent() { return null; }
            public void destroy() { }
        });
        AdmobAdvancedNAdForExit.getInstance().setIsLoaded(true);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // No dialog at start means no app-open progress dialog for a subscriber.
            assertNull(ShadowDialog.getLatestDialog());
            main.onBackPressed();
            // The exit dialog still opens on back, but its ad area is GONE.
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(IdRes.exit_relative_layout).getVisibility());
        } finally {
            AdmobOpenAdForHome.getInstance().setIsLoaded(false);
            // Releases the exit-ad singleton's resources so the injected ad does not reach other
            // tests.
            AdmobAdvancedNAdForExit.getInstance().releaseRes();
            VideoEditorApplication.isAdDisabled = false;
        }
    }

    @Test
    public void gdprBroadcastShowsTheNotice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A plain broadcast with this action, delivered to home's receiver once the looper is
        // idled.
        app.sendBroadcast(new Intent("home_gdpr_show_dialog"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(IdRes.message_text);
        assertEquals(Tools.readGdprText(app), text.getText().toString());
        assertTrue(text.getText().toString().startsWith("Your privacy"));
    }

    @Test
    public void backOnHomeAsksToExit() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Back on home opens an exit dialog instead of finishing, and only its exit button
        // finishes the activity.
        controller.get().onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(IdRes.exit_button).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
