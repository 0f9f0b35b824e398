/*
 * Robolectric tests for the settings screen. Each test builds SettingActivity through open() and
 * clicks its buttons. It then checks either the activity intent that the shadow recorded or the
 * latest dialog shown. Pending main-looper work is drained after setup, so the clicks act on a
 * screen whose posted setup work has already run.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obsavel.tapslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling runs tasks posted to the main looper during setup. Without this, views or
        // listeners that setup posts may not yet be in place when a button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void entriesOpenTheirScreens() {
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_third_button).performClick();
        // getNextStartedActivity removes the intent it returns. The next assertion therefore sees
        // only the intent started by the fourth button.
        assertEquals(SettingTermsPrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Not subscribed: the Pro entry opens the purchase screen.
        activity.findViewById(R.id.setting_fourth_button).performClick();
        assertEquals(GooglePayListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndRatingOpensTheStoreOnFiveStars() {
        SettingActivity activity = open();

        activity.findViewById(R.id.setting_second_button).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(((TextView) about.findViewById(R.id.copyright_text)).getText().length() > 0);
        about.findViewById(R.id.close_button).performClick();

        activity.findViewById(R.id.setting_first_button).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.ratingStar5).performClick();
        // Advancing the main looper clock by 300 ms lets any delayed task posted by the star click
        // run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.obsavel.tapslide", store.getDataString());
    }
}
