/*
 * Puts one promoted app into the application's homeAppList and opens the list of promoted apps. It
 * checks that the row is shown, that a tap starts an ACTION_VIEW intent and records the tapped
 * package, and that AdMySelfControl's mIsMySelfActivity is set only while the screen lives.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.bean.MySelfAdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MySelfAdsActivityTest {

    @Test
    public void listsPromotedAppsAndOpensTheStoreForOneNotInstalled() {
        MySelfAdResponse.HomeAppListBean app = new MySelfAdResponse.HomeAppListBean();
        app.setApp_name("Photo Collage");
        app.setApp_brief("Make collages");
        app.setPackage_name("com.example.collage");
        app.setClick_url("market://details?id=com.example.collage");
        app.setInstall_app(1);
        // The list is app-wide and read when the screen starts, so the app is added before launch.
        VideoEditorApplication.getInstance().homeAppList.add(app);

        ActivityController<MySelfAdsActivity> controller = Robolectric.buildActivity(MySelfAdsActivity.class).setup();
        MySelfAdsActivity activity = controller.get();
        assertTrue(AdMySelfControl.getInstance().mIsMySelfActivity);
        ListView list = activity.findViewById(R.id.adAppList);
        // A ListView makes its rows only when measured and laid out, and a 1080x1920 frame is
        // enough for this single row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        assertEquals("Photo Collage", ((TextView) row.findViewById(R.id.adAppName)).getText().toString());
        row.findViewById(R.id.adAppContainer).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The control remembers which package was tapped.
        assertEquals("com.example.collage", AdMySelfControl.getInstance().getHomeClickPackageName());

        // Destroying the screen clears the flag that was set while it was open.
        controller.destroy();
        assertFalse(AdMySelfControl.getInstance().mIsMySelfActivity);
    }
}
