/*
 * Drives MediaSelectActivity through Robolectric with a media-store content provider registered
 * under the media authority. A system property points that provider at a temporary DCIM folder
 * holding four PNGs. Tests pick files by tapping grid rows matched by path, reorder and delete
 * clips on the StoryBoardView, and read the intent passed to the next screen. Loading runs off the
 * main thread, so awaitFilled and awaitStarted poll against a 10 s deadline, draining the main
 * looper between short sleeps. The extras set in open() decide whether Done or a single pick leads
 * onward.
 */
package com.obsavel.videoeditor.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.TransformMp3Activity;
import com.obsavel.videoeditor.mvvm.ui.activity.MediaSelectActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.common.EditorType;
import app.resid.IdRes;
import hl.productor.aveditor.MediaFiles;
import stubs.media.MediaStoreStub;

/** Home's manual card: pick photos in MediaSelectActivity, arrange them, Done opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    /**
     * Holds the paths exactly as MediaFiles.png returns them, in the order a, b, c, d. The tests
     * compare these strings against clip and item paths.
     */
    private final List<String> photos = new ArrayList<>();

    @Before
    public void mediaStore() throws Exception {
        root = tmp.newFolder("DCIM");
        for (String name : new String[]{"Camera/a.png", "Camera/b.png", "Trip/c.png", "Trip/d.png"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            photos.add(MediaFiles.png(file, 120, 90));
        }
        // The root is set before the provider is registered and removed in clear(). This keeps the
        // folder path from carrying over into other tests.
        System.setProperty(MediaStoreStub.ROOT_PROPERTY, root.getPath());
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        // All three read permissions are granted, so the screen can list media whichever of them
        // the emulated SDK level checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void clear() {
        System.clearProperty(MediaStoreStub.ROOT_PROPERTY);
    }

    @Test
    public void pickedClipsReachTheEditorInTheStoryboardsOrder() {
        MediaSelectActivity activity = open();
        pick(activity, photos.get(0));
        // the All page's wheel stops once its photos are listed
        assertEquals(View.GONE, activity.findViewById(R.id.progressWheel).getVisibility());
        pick(activity, photos.get(1));
        pick(activity, photos.get(2));
        StoryBoardView storyBoard = activity.findViewById(IdRes.storyBoardView);
        // c dragged to the front, then a (now second) deleted with its mark
        storyBoard.getSortClipAdapter().moveItem(2, 0);
        // Order trace: a, b, c becomes c, a, b after moveItem(2, 0), and removing position 1
        // leaves c, b. Calling getView with a null convertView builds a fresh row for position 1,
        // and its indicator click acts on the adapter.
        storyBoard.getSortClipAdapter().getView(1, null, storyBoard.getSortClipGridView())
                .findViewById(IdRes.clipIndicator).performClick();

        activity.findViewById(R.id.tv_select_done).performClick();
        // two clips, fewer than 6: the screen asks first
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertEquals(activity.getString(R.string.ic_micro_video_too_short),
                ((TextView) confirm.findViewById(IdRes.messageText)).getText().toString());
        // peekNextStartedActivity does not remove the intent. A null here shows that Done starts
        // nothing until the dialog is answered.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        clickButton(confirm, activity.getString(R.string.ic_ok));

        // The editor can start only after background work finishes, so the intent is polled for
        // rather than read once.
        Intent editor = awaitStarted(activity);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The clips travel as a serialized MediaDatabase under the serializableImgData extra. Its
        // clip list is expected to follow the storyboard order.
        MediaDatabase database = (MediaDatabase) editor.getSerializableExtra("serializableImgData");
        List<String> paths = new ArrayList<>();
        for (MediaClip clip : database.getClipList()) paths.add(clip.path);
        // photos.get(2) is c and photos.get(1) is b, matching the storyboard order traced above.
        assertEquals(List.of(photos.get(2), photos.get(1)), paths);
    }

    @Test
    public void aBmpIsRefusedWithItsMessage() throws Exception {
        File bmp = new File(root, "Camera/e.bmp");
        // Writes a real BMP into the listed folder before open(), so the All grid contains it when
        // the test picks it.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
        MediaSelectActivity activity = open();
        pick(activity, bmp.getPath());

        assertEquals(activity.getString(R.string.photo_format_not_support), ShadowToast.getTextOfLatestToast());
        StoryBoardView storyBoard = activity.findViewById(IdRes.storyBoardView);
        // The refused pick adds nothing to the storyboard, so its adapter count stays 0.
        assertEquals(0, storyBoard.getSortClipAdapter().getCount());
    }

    @Test
    public void anAlbumsDetailShowsThatFoldersFiles() {
        MediaSelectActivity activity = open();
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(IdRes.selectTabLayout)).getTabAt(1).select();
        RecyclerView albums = awaitFilled(activity, IdRes.recycler_view, 1);
        View trip = null;
        // Rows are matched by their text because album order is not asserted. If several rows
        // contain Trip, the last one wins.
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            if (textOf(row).contains("Trip")) trip = row;
        }
        assertNotNull(trip);
        trip.performClick();
        RecyclerView detail = awaitFilled(activity, IdRes.category_recycler_view, 1);
        List<String> files = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) detail.getAdapter()).getData()) files.add(((VideoFileData) item).path);
        // Sorting removes any dependence on the order the detail list uses. The paths for c and d
        // then sort lexically, because both share the Trip folder.
        files.sort(null);
        assertEquals(List.of(photos.get(2), photos.get(3)), files);
    }

    @Test
    public void aVideoPickedForMp3OpensTheConverter() throws Exception {
        String video = MediaFiles.mp4(new File(root, "Camera/v.mp4"), 320, 240, 3000, true);
        // Opens with mediaType 1 and the TransformToMp3 editor type. Here the pick alone, without
        // Done, is expected to open TransformMp3Activity.
        MediaSelectActivity activity = open(1, EditorType.TransformToMp3);
        pick(activity, video);
        Intent next = awaitStarted(activity);
        assertEquals(TransformMp3Activity.class.getName(), next.getComponent().getClassName());
    }

    private MediaSelectActivity open() {
        // The photo-picking tests open with mediaType 2 and ManualEditor.
        return open(2, EditorType.ManualEditor);
    }

    private MediaSelectActivity open(int mediaType, EditorType editorType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelectActivity.class);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("editorBeatTypeValue", editorType.getValue());
        return Robolectric.buildActivity(MediaSelectActivity.class, intent).setup().get();
    }

    /** Taps the photo in the All grid. */
    private void pick(MediaSelectActivity activity, String path) {
        // Waits for page 0, the All grid, to hold data, then keeps the last index whose path
        // matches. The adapter's header rows shift positions in the RecyclerView, so the header
        // count is added.
        RecyclerView grid = awaitFilled(activity, IdRes.recyclerView, 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) grid.getAdapter();
        int index = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (path.equals(((VideoFileData) adapter.getData().get(i)).path)) index = i;
        }
        assertTrue(path, index >= 0);
        // Scrolling and then idling gets the row laid out. findViewHolderForAdapterPosition
        // returns null for a position that has no bound view.
        grid.scrollToPosition(index + adapter.getHeaderLayoutCount());
        idle();
        grid.findViewHolderForAdapterPosition(index + adapter.getHeaderLayoutCount()).itemView.performClick();
        idle();
    }

    /** The page's list with the given id once its adapter holds data (page 0 All, 1 Albums). */
    private RecyclerView awaitFilled(MediaSelectActivity activity, int id, int page) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            // get(page) relies on the fragments being added in tab order. A fragment with no view
            // yet gives null, and the loop tries again.
            View pageView = activity.getSupportFragmentManager().getFragments().get(page).getView();
            RecyclerView list = pageView == null ? null : pageView.findViewById(id);
            // isShown rules out a list on a page that is not visible. A non-empty data list means
            // items have been delivered.
            if (list != null && list.isShown() && list.getAdapter() instanceof BaseQuickAdapter
                    && !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty()) {
                // One more idle lets layout work posted for the new data run before the caller
                // looks up view holders.
                idle();
                return list;
            }
            sleep();
        }
        // If no data arrives within 10 s, the failure names the list by its numeric id.
        throw new AssertionError("list " + id + " never filled");
    }

    private Intent awaitStarted(MediaSelectActivity activity) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            // getNextStartedActivity removes the intent it returns, so each call yields a newly
            // started activity or null.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            sleep();
        }
        throw new AssertionError("the editor never started");
    }

    private static void clickButton(Dialog dialog, String text) {
        // Only the positive and negative buttons are searched. The click goes to the first one
        // whose text equals the given string.
        for (int id : new int[]{IdRes.positiveButton, IdRes.negativeButton}) {
            TextView button = dialog.findViewById(id);
            if (text.contentEquals(button.getText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Joins the texts of all descendant TextViews depth-first, separated by spaces. This lets an
     * album row's name be found however deeply the row nests it.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(textOf(group.getChildAt(i))).append(' ');
        }
        return out.toString();
    }

    private static void idle() {
        // Runs every task due on the main looper now. Tasks scheduled for a later time stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
