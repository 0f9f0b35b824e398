package com.obsavel.videoeditor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.videoeditor.mvvm.model.bean.MediaDirectoryBean;
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData;
import com.obsavel.videoeditor.mvvm.viewmodel.MediaSelectCategoryViewModel;
import com.obsavel.videoeditor.view.StoryBoardView;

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

import app.resid.IdRes;
import hl.productor.aveditor.MediaFiles;
import stubs.media.MediaStoreStub;

/** Picking photos from the device's media store (the stand-in over a folder) into the storyboard. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        System.setProperty(MediaStoreStub.ROOT_PROPERTY, root.getPath());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @After
    public void clear() {
        System.clearProperty(MediaStoreStub.ROOT_PROPERTY);
    }

    @Test
    public void pickThreeReorderTwoDeleteOneInTheStoryboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoryBoardView storyBoard = new StoryBoardView(activity, null);
        MediaDatabase database = new MediaDatabase();
        storyBoard.setMoveListener((from, to) -> database.updateIndex());

        for (String path : new String[]{camera.get(0), camera.get(1), trip.get(0)}) {
            assertEquals(0, database.addClipToSlideShow(path));
            storyBoard.setData(database.getClipList());
        }
        // dragging the third clip to the front
        storyBoard.getSortClipAdapter().moveItem(2, 0);
        // the delete mark on the (now) second clip, a.png
        FrameLayout parent = new FrameLayout(activity);
        View row = storyBoard.getSortClipAdapter().getView(1, null, parent);
        row.findViewById(IdRes.clipIndicator).performClick();

        assertEquals(List.of(trip.get(0), camera.get(1)), paths(database.getClipList()));
        assertEquals(0, database.getClipList().get(0).index);
        assertEquals(2, storyBoard.getSortClipAdapter().getCount());
    }

    @Test
    public void albumsGroupTheFilesByFolder() {
        MediaSelectCategoryViewModel viewModel = new MediaSelectCategoryViewModel();
        viewModel.loadCategories(RuntimeEnvironment.getApplication(), false, 2);
        List<MediaDirectoryBean> albums = await(viewModel.getItems());

        assertEquals(2, albums.size());
        for (MediaDirectoryBean album : albums) {
            List<String> expected = "Camera".equals(album.getName()) ? camera : trip;
            assertEquals(expected.size(), album.getCount());
            List<String> files = new ArrayList<>();
            for (VideoFileData data : album.getVideoFileDataList()) files.add(data.path);
            files.sort(null);
            assertEquals(expected, files);
        }
    }

    private static List<String> paths(List<MediaClip> clips) {
        List<String> out = new ArrayList<>();
        for (MediaClip clip : clips) out.add(clip.path);
        return out;
    }

    private static <T> T await(LiveData<T> data) {
        long end = System.currentTimeMillis() + 10_000;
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
