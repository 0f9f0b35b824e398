/*
 * Checks that dismissing the home interstitial posts an AdEvent with the home-close tag on
 * EventBus's default bus, even when no ad ever loaded. A Listener collects the tags it receives.
 * The test registers it, starts the singleton ad's load, then drains the main looper so the load
 * attempt finishes. It then calls the private dismiss callback by reflection and compares the
 * recorded tags. Unregistering in finally keeps the listener off the shared default bus for later
 * tests, even when an assertion fails.
 */
package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.obsavel.videoeditor.ads.event.AdEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobInterstitialAdForHomeTest {

    /**
     * Records each AdEvent's tag in arrival order, so a duplicate or extra event also makes the
     * list comparison fail.
     */
    public static class Listener {
        final List<Integer> tags = new ArrayList<>();

        @Subscribe
        public void onEvent(AdEvent event) {
            tags.add(event.getTag());
        }
    }

    @Test
    public void closingTheInterstitialTellsHomeOnTheDefaultBus() throws Exception {
        Listener home = new Listener();
        EventBus.getDefault().register(home);
        try {
            AdmobInterstitialAdForHome ad = AdmobInterstitialAdForHome.getInstance();
            ad.initAd();
            // Runs the main-looper tasks queued by initAd, so the failed load has been reported
            // before isLoaded is read.
            shadowOf(Looper.getMainLooper()).idle();
            // no ad network here: the load reports no fill
            assertFalse(ad.isLoaded());

            // The callback is a private field, and nothing here shows an ad that could dismiss it,
            // so reflection invokes the dismissal directly.
            Field callback = AdmobInterstitialAdForHome.class.getDeclaredField("fullScreenContentCallback");
            callback.setAccessible(true);
            ((FullScreenContentCallback) callback.get(ad)).onAdDismissedFullScreenContent();

            assertEquals(List.of(AdEvent.ADS_INTERSTITIAL_HOME_CLOSE), home.tags);
        } finally {
            EventBus.getDefault().unregister(home);
        }
    }
}
