/*
 * Opens the older settings pages the way the push router does, by an intent naming a class under
 * the activity package, and checks what each page does. The language list stores its choice,
 * broadcasts it and closes. The help page shows a bundled asset, then loads a page from the
 * server. The guide page loads its URL and closes on back, and the VIP button opens a store
 * listing. openByName is shared with the other activity tests.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.tapslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.AppPreferences;

/** The older settings pages, opened by class name as the push router (type 3) opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent the push router builds for "com.obsavel.videoeditor.activity.<name>". */
    static <T extends Activity> T openByName(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, "com.obsavel.videoeditor.activity." + type.getSimpleName());
        // Resolving through the package manager proves that the manifest declares an activity
        // under exactly that name. A renamed or moved class fails here instead of failing to start
        // later.
        ResolveInfo declared = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(type.getName(), declared.activityInfo.name);
        // setup() runs create, start and resume, so the page that comes back is showing and
        // accepts clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theLanguageChoiceIsStoredAndBroadcast() {
        SettingLanguageActivity page = openByName(SettingLanguageActivity.class);
        ListView list = page.findViewById(R.id.st_editor_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking row 1 must store index 1, send the language broadcast and finish the page.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(1, AppPreferences.getLanguageIndex(app));
        // get(0) relies on this being the first broadcast the application sent during the test.
        assertEquals("SETTING_LANGUAGE_BROADER", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(page.isFinishing());
        // opened again, English is the checked row
        SettingLanguageActivity again = openByName(SettingLanguageActivity.class);
        // The adapter's item map stores its "check" entry as the string "true", not as a boolean.
        assertEquals("true", ((SettingLanguageActivity.LanguageAdapter) ((ListView) again.findViewById(R.id.st_editor_listview))
                .getAdapter()).getItem(1).get("check"));
    }

    @Test
    public void theHelpPageShowsItsAssetThenTheServersPage() {
        SettingHelpActivity page = openByName(SettingHelpActivity.class);
        // Idled so that anything the page posts while loading has run before the WebView is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = page.findViewById(R.id.webview);
        // The WebView shadow records the last loaded URL instead of rendering it. The bundled help
        // asset is the en-US one.
        assertEquals("file:///android_asset/help/setting_help_en-US.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.setting_help_info), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.rl_next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the method name inside the server URL is checked, so the host can change without
        // failing the test.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("getSettingHelp"));
    }

    @Test
    public void theGuidePageLoadsAndBackCloses() {
        HTML5Activity page = openByName(HTML5Activity.class);
        WebView web = page.findViewById(R.id.global_container);
        // guideUrl is read from the page itself, so the check follows whatever URL the page
        // builds.
        assertEquals(page.guideUrl, shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.rl_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void buyVipOpensTheVipAppsStorePage() {
        BuyVipActivity page = openByName(BuyVipActivity.class);
        page.findViewById(R.id.tv_vip_buy).performClick();
        Intent store = shadowOf(page).getNextStartedActivity();
        // Only the prefix is checked, so anything appended after the id still passes.
        assertTrue(store.getDataString().startsWith("market://details?id=com.example.editorpro"));
    }
}
