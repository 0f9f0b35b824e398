/*
 * Exports fake videos the way the app records them, through a stub media store rooted in a
 * temporary folder. It then drives the studio list to rename, delete and batch-delete them, and
 * checks both the rows and the files on disk. exportVideo writes the file, registers it with the
 * application, waits until VideoManager lists it, and returns the real file behind its media store
 * URI. Row menus are popups whose list is found by searching the popup's views. idle gives the
 * view model's background work time to post results, and list lays the rows out again after each
 * change.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.FileProviderHelper;
import app.common.StoragePaths;
import app.resid.IdRes;
import app.video.VideoItem;
import app.video.VideoManager;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubs.media.MediaStoreStub;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The device's media store, which the export saves each video into. */
    @Before
    public void mediaStore() throws Exception {
        // Points the stub at the test's temporary folder, so stored videos live there and vanish
        // with it.
        System.setProperty(MediaStoreStub.ROOT_PROPERTY, tmp.getRoot().getPath());
        // Registers the stub under the media authority that the stored URIs use.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @After
    public void clear() {
        // Cleared so a later test does not inherit this folder.
        System.clearProperty(MediaStoreStub.ROOT_PROPERTY);
    }

    /** What the export does with a finished video: listed through the media store; the stored file. */
    private File exportVideo(String name) throws Exception {
        // The folder for exported videos at index 0, the same index the VideoManager lookups below
        // pass.
        File dir = new File(StoragePaths.getFFVideoDir(0));
        dir.mkdirs();
        File video = new File(dir, name + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file holds 1024 zero bytes; the checks only test whether it exists.
            out.write(new byte[1024]);
        }
        VideoEditorApplication.getInstance().addExportedVideo(video.getPath(), false, 0);
        VideoManager videos = VideoManager.getInstance(RuntimeEnvironment.getApplication());
        // Registration finishes in the background, so the video is looked up by name until it
        // appears.
        EditorActivityTest.await(() -> videos.getVideoByNewName(name, 0) != null);
        String stored = videos.getVideoByNewName(name, 0).filePath;
        // The stored path is a media store content URI, not a file path, so it is resolved to the
        // file behind it for the checks on disk.
        assertTrue(stored.startsWith("content://media/"));
        return new File(FileProviderHelper.INSTANCE.getRealFilePath(RuntimeEnvironment.getApplication(), stored));
    }

    private RecyclerView list(MyStudioActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A RecyclerView binds rows only after layout. This is repeated after each change so
        // getChildAt sees the current rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Chooses an entry of the row's menu: 1 delete, 2 rename. */
    private void pick(int itemId) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(window.getContentView());
        // Menu ids count from 1 and list positions from 0, so pick(2) clicks position 1.
        int position = itemId - 1;
        // The item view is made from the adapter, so no layout pass of the popup is needed.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    private ListView findList(View view) {
        // Depth-first search for the first ListView under view; it returns null when there is
        // none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the view model's background work finish and post its result. */
    private void idle() throws InterruptedException {
        // Fifty rounds of draining the main looper and sleeping 20 ms, about 1 s in all, so work
        // posted from background threads gets run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void listsRenamesAndDeletesAnExportedVideo() throws Exception {
        File video = exportVideo("Trip");
        MyStudioActivity activity = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        idle();

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).setItemAnimator(null);
        RecyclerView list = list(activity);
        assertEquals("Trip", ((TextView) list.getChildAt(0).findViewById(R.id.tv_studio_name)).getText().toString());

        // Rename through the row's menu.
        list.getChildAt(0).findViewById(R.id.iv_studio_more).performClick();
        pick(2);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_edit_text)).setText("Holiday");
        // edit_second_text confirms the new name.
        edit.findViewById(R.id.edit_second_text).performClick();
        idle();
        // Renaming moves the file itself within its folder and keeps the extension.
        File renamed = new File(video.getParent(), "Holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(video.exists());
        list = list(activity);
        assertEquals("Holiday", ((TextView) list.getChildAt(0).findViewById(R.id.tv_studio_name)).getText().toString());

        // Delete through the row's menu.
        list.getChildAt(0).findViewById(R.id.iv_studio_more).performClick();
        pick(1);
        // Deleting asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle();
        assertFalse(renamed.exists());
        // The video is gone from VideoManager as well as from disk.
        List<VideoItem> rows = VideoManager.getInstance(activity).getAllVideos(0);
        assertTrue(rows.isEmpty());
    }

    @Test
    public void theSelectedVideosAreDeletedFromStorage() throws Exception {
        File first = exportVideo("Trip");
        File second = exportVideo("Beach");
        MyStudioActivity activity = Robolectric.buildActivity(MyStudioActivity.class).setup().get();
        idle();
        RecyclerView list = list(activity);
        // A long press starts a selection with the first row, and the click on the second row adds
        // it.
        list.getChildAt(0).performLongClick();
        list.getChildAt(1).performClick();
        // Deletes the whole selection once confirmed in the dialog.
        activity.findViewById(IdRes.myStudioDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle();
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(VideoManager.getInstance(activity).getAllVideos(0).isEmpty());
    }
}
