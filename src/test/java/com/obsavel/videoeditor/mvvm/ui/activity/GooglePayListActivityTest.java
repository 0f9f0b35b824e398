/*
 * Opens the subscription screen under Robolectric, where Google Play billing cannot be reached,
 * and checks what it shows from the stored subscription flag alone. One test starts from an unset
 * flag and shows that buying only brings up a tip dialog. The other sets the flag before launch
 * and checks the purchased state, with dashes in place of prices.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.common.AppPreferences;

import com.obsavel.tapslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePayListActivityTest {

    @Test
    public void opensAndReportsNotPurchasedWithoutGooglePlay() {
        GooglePayListActivity activity = Robolectric.buildActivity(GooglePayListActivity.class).setup().get();
        // Runs pending main-thread work so the screen's setup has finished before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The flag stays unset, so the screen shows the VIP offer label and its bottom bar.
        assertFalse(AppPreferences.getGooglePlaySub(activity));
        assertEquals(activity.getString(R.string.tabslide_vip),
                ((TextView) activity.findViewById(R.id.tv_vip_state)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());

        // No offer can be had without Play: buying shows the connection tip instead of a flow.
        activity.findViewById(R.id.btn_purchase_month).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertFalse(AppPreferences.getGooglePlaySub(activity));
    }

    @Test
    public void withNoOffersASubscriberSeesDashesAndThePurchasedState() {
        // Set before the activity starts, because the screen reads it on launch.
        AppPreferences.setGooglePlaySub(RuntimeEnvironment.getApplication(), true);
        GooglePayListActivity activity = Robolectric.buildActivity(GooglePayListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no offer loaded, the price button shows four dashes.
        assertEquals("----", ((TextView) activity.findViewById(R.id.btn_purchase_month)).getText().toString());
        assertEquals(activity.getString(R.string.remove_ads_purchased),
                ((TextView) activity.findViewById(R.id.tv_vip_state)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());
    }
}
