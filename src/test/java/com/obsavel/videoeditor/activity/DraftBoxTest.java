/*
 * Drives the draft box end to end. An editor opened on three photos is backed out of so that it
 * saves a draft, and the drafts page, opened by class name, lists it. Tapping the row reopens it
 * in a new editor with all three clips, and the row's delete button removes the entry, the file
 * and the manager's record. Editors are built through editor(), which records each controller so
 * the @After method can tear them all down. Saving and listing are not done when the triggering
 * call returns, so those steps poll with the shared await helper.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.common.EditorType;
import draft.box.data.entity.DraftboxEntity;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every editor a test builds, so closeEditors can destroy them even after an assertion
     * fails midway.
     */
    private final List<ActivityController<EditorActivity>> editors = new ArrayList<>();

    /** Closing the editors takes their listeners off the static event bus. */
    @After
    public void closeEditors() {
        for (ActivityController<EditorActivity> editor : editors) {
            // Steps the lifecycle in Android's order, so each editor's pause and stop handlers run
            // before destroy.
            editor.pause().stop().destroy();
        }
    }

    private EditorActivity editor(Intent intent) {
        // setup() carries the activity through create, start and resume. Idling the main looper
        // afterwards runs whatever the editor posted while starting.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        editors.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aDraftSavedByTheEditorIsListedOpensAndDeletes() throws Exception {
        MediaDatabase db = EditorActivityTest.photos(new MediaDatabase(), tmp.getRoot(), 3);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startEditor only starts an intent. The shadow records it as the next started activity,
        // which editor() then launches.
        EditorActivity.startEditor(from, db, EditorType.ManualEditor.getValue());
        // back out of the editor: it saves the project as a draft
        editor(shadowOf(from).getNextStartedActivity()).onBackPressed();
        // The draft is written after the back press has returned, so the test polls until the
        // manager lists one.
        await(() -> VideoEditorApplication.getInstance().getDraftBoxManager().getDraftList().size() == 1);

        DraftBoxActivity box = SettingPagesTest.openByName(DraftBoxActivity.class);
        ListView list = box.findViewById(R.id.draftbox_listview);
        // The list's adapter is filled later as well, so its count is polled.
        await(() -> list.getAdapter().getCount() == 1);
        // Clicking row 0 must start an editor for that draft.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
        EditorActivity reopened = editor(open);
        // The reopened editor's private project field holds the draft's three clips, read by
        // reflection.
        assertEquals(3, ((MediaDatabase) field(reopened, "mediaDatabase")).getClipList().size());

        // Taken before the delete, because the row, and with it the file path, goes away on the
        // click.
        DraftboxEntity draft = (DraftboxEntity) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.bt_draft_delete).performClick();
        // The count drops without any waiting, so the delete updates the adapter before the click
        // returns.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new File(draft.getFilePath()).exists());
        assertTrue(VideoEditorApplication.getInstance().getDraftBoxManager().getDraftList().isEmpty());
    }

    /**
     * Reads a private field of EditorActivity by name. It throws NoSuchFieldException if the field
     * is renamed.
     */
    private static Object field(EditorActivity editor, String name) throws Exception {
        Field field = EditorActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(editor);
    }
}
