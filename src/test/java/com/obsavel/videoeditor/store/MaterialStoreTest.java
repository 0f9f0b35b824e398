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

import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.mvvm.model.bean.MaterialCategory;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialMusicActivity;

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

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.resid.IdRes;
import stubs.store.MaterialServer;

@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {

    private MaterialServer server;

    @Before
    public void startServer() throws Exception {
        server = new MaterialServer(Arrays.asList("Pop", "Rock"));
        System.setProperty("tapslide.server", server.baseUrl());
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tapslide.server");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void storeOpensFromItsStartCallAndShowsCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MaterialCategoryActivity.start(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        MaterialCategoryActivity activity = Robolectric.buildActivity(MaterialCategoryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(android.R.id.list);
        // The tag strip takes the first row of the two-column grid.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("Pop", ((MaterialCategory) grid.getAdapter().getItem(2)).getName());
        assertEquals("Rock", ((MaterialCategory) grid.getAdapter().getItem(3)).getName());
    }

    @Test
    public void musicFromTheServerDownloadsAndGoesBackAsItem() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaterialMusicActivity.class)
                .putExtra("category_type", 2).putExtra("categoryTitle", "Rock").putExtra("is_show_add_icon", 1);
        MaterialMusicActivity activity = Robolectric.buildActivity(MaterialMusicActivity.class, intent).setup().get();
        ListView list = activity.findViewById(IdRes.materialListView);
        waitFor(() -> list.getAdapter().getCount() == 1);

        list.getAdapter().getView(0, null, list).findViewById(IdRes.downloadButton).performClick();
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(FileDownloaderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> Integer.valueOf(3).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get("102")));

        list.getAdapter().getView(0, null, list).findViewById(IdRes.playIcon).performClick();
        SoundEntity item = (SoundEntity) shadowOf(activity).getResultIntent().getSerializableExtra("item");
        assertEquals("Rock music", new String(Files.readAllBytes(new File(item.path).toPath()), "UTF-8"));
        assertTrue(activity.isFinishing());
    }
}
