/*
 * Tests MediaSelectCategoryViewModel directly, without any screen. Setup writes two PNGs into
 * Camera and two into Trip under a temporary DCIM folder. It then points the media-store provider
 * at that folder through a system property and registers the provider under the media authority.
 * loadCategories fills getItems asynchronously, and await polls for the value. Each album is then
 * checked by name, count and the sorted paths of its files.
 */
package com.obsavel.videoeditor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.obsavel.videoeditor.mvvm.model.bean.MediaDirectoryBean;
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData;
import com.obsavel.videoeditor.mvvm.viewmodel.MediaSelectCategoryViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import hl.productor.aveditor.MediaFiles;
import stubs.media.MediaStoreStub;

/** The device's media store (the stand-in over a folder) seen as albums. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the expected paths per folder in creation order. Since a comes before b and c before
     * d, they already match the sorted lists the test compares.
     */
    private final List<String> camera = new ArrayList<>();
    private final List<String> trip = new ArrayList<>();

    @Before
    public void mediaStore() throws Exception {
        File root = tmp.newFolder("DCIM");
        File cameraDir = new File(root, "Camera");
        File tripDir = new File(root, "Trip");
        cameraDir.mkdirs();
        tripDir.mkdirs();
        camera.add(MediaFiles.png(new File(cameraDir, "a.png"), 120, 90));
        camera.add(MediaFiles.png(new File(cameraDir, "b.png"), 120, 90));
        trip.add(MediaFiles.png(new File(tripDir, "c.png"), 90, 120));
        trip.add(MediaFiles.png(new File(tripDir, "d.png"), 90, 120));
        // The property is set before the provider is registered and cleared after each test, so
        // the folder path does not carry into other tests.
        System.setProperty(MediaStoreStub.ROOT_PROPERTY, root.getPath());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @After
    public void clear() {
        System.clearProperty(MediaStoreStub.ROOT_PROPERTY);
    }

    @Test
    public void albumsGroupTheFilesByFolder() {
        MediaSelectCategoryViewModel viewModel = new MediaSelectCategoryViewModel();
        viewModel.loadCategories(RuntimeEnvironment.getApplication(), false, 2);
        List<MediaDirectoryBean> albums = await(viewModel.getItems());

        // Expects exactly two albums, one for each folder that holds files. The DCIM root itself
        // holds no files.
        assertEquals(2, albums.size());
        for (MediaDirectoryBean album : albums) {
            // With the size already asserted as 2, any album not named Camera is compared with
            // Trip. A wrongly named album therefore fails on its paths.
            List<String> expected = "Camera".equals(album.getName()) ? camera : trip;
            assertEquals(expected.size(), album.getCount());
            List<String> files = new ArrayList<>();
            for (VideoFileData data : album.getVideoFileDataList()) files.add(data.path);
            // Sorting makes the check independent of the order in which an album lists its files.
            files.sort(null);
            assertEquals(expected, files);
        }
    }

    private static <T> T await(LiveData<T> data) {
        long end = System.currentTimeMillis() + 10_000;
        // Polls until the LiveData has a value or 10 s pass. idle runs main-thread posts, and the
        // short sleep lets the loading thread make progress.
        while (data.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull(data.getValue());
        return data.getValue();
    }
}
