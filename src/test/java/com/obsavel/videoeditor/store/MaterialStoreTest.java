/*
 * Exercises the material store screens against a MaterialServer seeded with the tags Pop and Rock.
 * Before each test, online points the app at the server through the tapslide.server property and
 * makes a connected wifi network active; it is public so other tests can reuse it. Screens are
 * built by replaying each started intent into Robolectric.buildActivity. The chains run from the
 * category grid to a tag's songs and the all-tags list, and from a download through
 * FileDownloaderService back to a result item. waitFor polls for about 5 s because loading happens
 * off the main thread.
 */
package com.obsavel.videoeditor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.model.bean.MaterialCategory;
import com.obsavel.videoeditor.mvvm.model.bean.MusicAllTag;
import com.obsavel.videoeditor.mvvm.model.bean.MusicTag;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicAllTagActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.resid.IdRes;
import hl.productor.aveditor.MediaSourceInfo;
import stubs.store.MaterialServer;

@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {

    private MaterialServer server;

    @Before
    public void startServer() throws Exception {
        // These tag names, in this order, are what the grid, the tag strip and the all-tags list
        // are later asserted to show.
        server = new MaterialServer(Arrays.asList("Pop", "Rock"));
        online(server);
    }

    /** Points the app at the store's replacement, on a wifi network. */
    public static void online(MaterialServer server) {
        // The app is pointed at the server through this property. stopServer clears it after each
        // test.
        System.setProperty("tapslide.server", server.baseUrl());
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected wifi NetworkInfo is made the active network, so a connectivity check before
        // loading sees the device as online.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is written straight into the field, so getTypeName reports WIFI to match
        // TYPE_WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void stopServer() {
        // The server is stopped before its URL property is cleared.
        server.stop();
        System.clearProperty("tapslide.server");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about 5 s, and fails if the condition is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void storeOpensFromItsStartCallAndShowsCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start receives the application and a null second argument. The intent it records is
        // replayed into buildActivity, so the screen gets exactly the extras that start set.
        MaterialCategoryActivity.start(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MaterialCategoryActivity activity = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(android.R.id.list);
        // The tag strip takes the first row of the two-column grid.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // The count of 4 is the two cells of the tag-strip row plus the Pop and Rock categories.
        // This is why the categories are read at positions 2 and 3.
        assertEquals("Pop", ((MaterialCategory) grid.getAdapter().getItem(2)).getName());
        assertEquals("Rock", ((MaterialCategory) grid.getAdapter().getItem(3)).getName());

        // The tag strip: "all tags" first, then the server's tags.
        RecyclerView tags = activity.findViewById(IdRes.tagRecyclerView);
        // The RecyclerView is measured and laid out by hand at 1080 by 200 so that it has child
        // views to click.
        tags.measure(0, 0);
        tags.layout(0, 0, 1080, 200);
        // Child 0 is the all-tags cell and the server tags follow it, so child 2 is Rock, the
        // second tag.
        tags.getChildAt(2).performClick();
        Intent rock = shadowOf(activity).getNextStartedActivity();
        assertEquals("Rock", rock.getStringExtra("tag_name"));
        // The tag's intent opens MaterialMusicActivity directly, and one song named Rock music is
        // expected for that tag.
        MaterialMusicActivity music = Robolectric.buildActivity(MaterialMusicActivity.class, rock).setup().get();
        ListView songs = music.findViewById(IdRes.materialListView);
        waitFor(() -> songs.getAdapter().getCount() == 1);
        assertEquals("Rock music", ((Material) songs.getAdapter().getItem(0)).getMaterial_name());

        tags.getChildAt(0).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        // The all-tags screen is expected to hold one group whose tag list carries both server
        // tags in server order.
        MaterialMusicAllTagActivity allTags = Robolectric.buildActivity(MaterialMusicAllTagActivity.class, all).setup().get();
        ListView groups = allTags.findViewById(IdRes.materialListView);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        List<MusicTag> listed = ((MusicAllTag) groups.getAdapter().getItem(0)).getTaglist();
        assertEquals(Arrays.asList("Pop", "Rock"), listed.stream().map(MusicTag::getName).collect(Collectors.toList()));
    }

    @Test
    public void musicFromTheServerDownloadsAndGoesBackAsItem() throws Exception {
        // Registers storage figures for the external storage directory, so a free-space lookup
        // there returns values before downloading.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialMusicActivity.class)
                .putExtra("category_type", 2).putExtra("categoryTitle", "Rock").putExtra("is_show_add_icon", 1);
        MaterialMusicActivity activity = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
        ListView list = activity.findViewById(IdRes.materialListView);
        waitFor(() -> list.getAdapter().getCount() == 1);

        list.getAdapter().getView(0, null, list).findViewById(IdRes.downloadButton).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The download button only starts the service. Robolectric records that intent without
        // running the service, so the test builds FileDownloaderService with the intent and calls
        // startCommand itself.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(FileDownloaderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The song's ID is 102, and the test waits for state 3 in the map, the same value
        // DownloadedMusicTest seeds for a finished song.
        waitFor(() -> Integer.valueOf(3).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get("102")));

        // A fresh row is fetched so that it reflects the finished download before its play icon is
        // tapped.
        list.getAdapter().getView(0, null, list).findViewById(IdRes.playIcon).performClick();
        SoundEntity item = (SoundEntity) shadowOf(activity).getResultIntent().getSerializableExtra("item");
        // The returned file's duration must be within 50 ms of MaterialServer.SECONDS times 1000.
        // This shows the file on disk is the song the server sent.
        assertEquals(MaterialServer.SECONDS * 1000, new MediaSourceInfo(item.path, false).durationMs(), 50);
        // Handing back the item also finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
