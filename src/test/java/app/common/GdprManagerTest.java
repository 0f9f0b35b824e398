/*
 * Checks the country lookup end to end. Each test starts a loopback CountryCodeServer that answers
 * a fixed code, points the tapslide.server property at it, and triggers GdprManager's request. It
 * then joins the request thread before asserting. DE is stored and produces the
 * home_gdpr_show_dialog broadcast; US is stored without one.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obsavel.VsCommunity.Api.VSCommunityRequest;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.CountryCodeServer;

@RunWith(RobolectricTestRunner.class)
public class GdprManagerTest {

    @After
    public void clearSetting() {
        // Cleared after each test so a later test in the same JVM does not reach a server that is
        // already closed.
        System.clearProperty("tapslide.server");
    }

    /** Asks the country-code replacement for the code, as the splash does, and waits for the answer. */
    private Application lookUp(String countryCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the server only after the request thread has been joined, so
        // the answer arrives while it is still listening.
        try (CountryCodeServer server = new CountryCodeServer(countryCode, 0)) {
            System.setProperty("tapslide.server", server.baseAddress());
            GdprManager.getInstance().requestCountryCode(app);
            // The request runs on a static thread held by VSCommunityRequest. Reading that field
            // by reflection and joining it for up to 10 s makes the asynchronous answer complete
            // before the assertions.
            Field thread = VSCommunityRequest.class.getDeclaredField("mCommunityHttpRequestThread");
            thread.setAccessible(true);
            ((Thread) thread.get(null)).join(10000);
        }
        return app;
    }

    private static boolean dialogAsked(Application app) {
        // Scans every broadcast the shadowed application has sent during the test, so any send
        // with this action counts.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("home_gdpr_show_dialog".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gdprCountryIsStoredAndAsksForTheDialog() throws Exception {
        Application app = lookUp("DE");
        assertEquals("DE", AppPreferences.getGdprCountryCode(app));
        assertTrue(GdprManager.getInstance().isGdprCountry(app));
        assertTrue(dialogAsked(app));
    }

    @Test
    public void otherCountryIsStoredWithoutDialog() throws Exception {
        Application app = lookUp("US");
        assertEquals("US", AppPreferences.getGdprCountryCode(app));
        assertFalse(dialogAsked(app));
    }
}
