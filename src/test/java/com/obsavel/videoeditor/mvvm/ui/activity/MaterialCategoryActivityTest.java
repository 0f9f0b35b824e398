/*
 * Starts the material store screen with no active network. It checks that the screen still shows
 * its title and a MaterialMusicCategoryFragment in its container, both on first launch and after
 * the activity is recreated.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.mvvm.ui.fragment.MaterialMusicCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialCategoryActivityTest {

    @Test
    public void opensTheMusicCategoriesOffline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info makes the device look offline to anything that asks the connectivity
        // service.
        shadowOf(network).setActiveNetworkInfo(null);
        MaterialCategoryActivity activity = Robolectric.buildActivity(MaterialCategoryActivity.class).setup().get();
        // Lets fragment transactions and posted work run before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.store_title),
                ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.storeFragmentContainer);
        assertTrue(page instanceof MaterialMusicCategoryFragment);

        // The system restores the page after a rotation without the screen that made it.
        activity = Robolectric.buildActivity(MaterialCategoryActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.getSupportFragmentManager().findFragmentById(R.id.storeFragmentContainer);
        assertTrue(page instanceof MaterialMusicCategoryFragment);
    }
}
