/*
 * Starts a local CountryCodeServer that promotes two apps and points the app at it through the
 * "tapslide.server" system property. It then opens EditorActivity with a shared PNG so the ad
 * setup runs and fills the application's homeAppList in the background. The test polls that list,
 * checks that MySelfAdsActivity shows both entries in server order, and simulates installing the
 * first app by delivering PACKAGE_ADDED to the receiver that the manifest registers. Finally it
 * checks that the install flags change and that an install broadcast names the package.
 */
package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.bean.MySelfAdResponse;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MySelfAdsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import hl.productor.aveditor.MediaFiles;
import replacement.CountryCodeServer;

/** The ad setup that the editor starts fills the promoted apps from the app server; installs are tracked. */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the application's own list object, so reading it here sees the background fill
     * without any callback.
     */
    private final List<MySelfAdResponse.HomeAppListBean> apps = VideoEditorApplication.getInstance().homeAppList;

    @After
    public void clearSetting() {
        // Clearing the property after each test keeps later tests from addressing this server once
        // it is closed.
        System.clearProperty("tapslide.server");
    }

    @Test
    public void promotedAppsFillFromTheServerAndAnInstallIsMarked() throws Exception {
        try (CountryCodeServer server = new CountryCodeServer("US", 0)
                .promote("com.example.collage", "Photo Collage", "Make collages")
                .promote("com.example.player", "Music Player", "Play songs")) {
            System.setProperty("tapslide.server", server.baseAddress());
            // The flag is static and can still be set by an earlier test in the same JVM, so it is
            // cleared before the editor starts the setup.
            AdsInitUtil.is_ads_init = false;
            // a photo shared from another app opens the editor, which starts the ad setup
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(new File(MediaFiles.png(new File(tmp.getRoot(), "x.png"), 640, 480))));
            // setup() takes the activity through create, start and resume, which is where the ad
            // setup begins.
            ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, send).setup();
            // The list fills off the main thread, so the loop polls every 50 ms until 15 seconds
            // have passed. On a timeout the size assertion below fails instead of the test
            // hanging.
            long end = System.currentTimeMillis() + 15000;
            while (apps.size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // The editor is torn down inside the try block, so it is gone before the server
            // closes.
            editor.pause().stop().destroy();
        }
        assertEquals(2, apps.size());
        // Before any install the first entry's flag is 1. Further down it drops to 0 once its
        // package is added, while the second entry stays at 1.
        assertEquals(1, apps.get(0).getInstall_app());

        ActivityController<MySelfAdsActivity> controller = Robolectric.buildActivity(MySelfAdsActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.adAppList);
        // A ListView creates no row views until it is measured and laid out. A 1080x1920 layout
        // leaves room for both rows, so getChildCount can reach 2.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // Rows keep the server's order, so the second promoted app is the second row.
        assertEquals("Music Player", ((TextView) list.getChildAt(1).findViewById(R.id.adAppName)).getText().toString());
        // the user taps the collage app to install it, then the system reports it added
        list.getChildAt(0).findViewById(R.id.adAppContainer).performClick();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.collage";
        // After this the shadow package manager reports the collage package as installed.
        shadowOf(app.getPackageManager()).installPackage(installed);
        // the system hands PACKAGE_ADDED to the receiver the manifest names for it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.collage"));
        // Resolving the intent against the manifest finds exactly one receiver. The test then
        // plays the system's part by creating that class by name and calling onReceive itself.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, added);
        assertEquals(0, apps.get(0).getInstall_app());
        assertEquals(1, apps.get(1).getInstall_app());
        // OR-ing over every broadcast sent so far means a single match, with both the right action
        // and the right package extra, is enough.
        boolean announced = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.myself.ad.ACTION_INSTALL".equals(sent.getAction())
                    && "com.example.collage".equals(sent.getStringExtra("packageName"));
        }
        assertTrue(announced);
        controller.destroy();
    }
}
