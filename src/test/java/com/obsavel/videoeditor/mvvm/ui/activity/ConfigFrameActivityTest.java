/*
 * Drives the editor's clip tool end to end under Robolectric. openTool builds a three-photo
 * project, starts the editor on it, presses the clip button and builds the ConfigFrameActivity
 * from the intent the editor started for a result. Each test clicks rows in the tool's recyclers,
 * then confirms or backs out. giveBack replays the tool's result into the editor, and the
 * assertions read the editor's project by reflection. openTool must run first in every test,
 * because giveBack and the teardown rely on the editorController and started fields it sets.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.SlideShowManagerKt;
import com.obsavel.tapslide.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

import app.common.EditorType;
import app.effect.scene.VideoThemeEffect;
import app.resid.IdRes;
import render.FxNode;

/** The editor's clip button opens the clip tool; what is picked there comes back to the editor. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFrameActivityTest {
    /**
     * Holds the PNG photos of the project; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openTool; it stays null if openTool fails before the editor is built, hence the check
     * in closeEditor.
     */
    private ActivityController<EditorActivity> editorController;
    private EditorActivity editor;
    /**
     * The editor's request to the tool; its intent is handed back with the result so the editor
     * matches it to the request code it used.
     */
    private ShadowActivity.IntentForResult started;

    /** The editor on three photos, its clip button pressed; returns the clip tool it started. */
    private ConfigFrameActivity openTool() throws Exception {
        // photos returns only once the cache pictures of all three clips exist, so the editor
        // opens on a finished project.
        MediaDatabase db = EditorActivityTest.photos(new MediaDatabase(), tmp.getRoot(), 3);
        // startEditor needs a launching activity; its shadow records the intent so the editor can
        // be built from exactly that intent.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        EditorActivity.startEditor(from, db, EditorType.ManualEditor.getValue());
        // the first focus builds the preview the clip button reads
        editorController = Robolectric.buildActivity(EditorActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().windowFocusChanged(true);
        editor = editorController.get();
        // Runs the work the focus change posted to the main looper, so the preview exists before
        // the button is pressed.
        idle();
        editor.findViewById(R.id.ll_edit_zoom).performClick();
        // Takes the recorded start off the shadow's queue; a click that started nothing leaves
        // null here and the next line fails.
        started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ConfigFrameActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode);
        // Built from the editor's own intent, so the tool gets the project the editor sent it.
        ConfigFrameActivity tool = Robolectric.buildActivity(ConfigFrameActivity.class, started.intent).setup().get();
        idle();
        return tool;
    }

    /** The editor's event listeners are static: let them go. */
    @After
    public void closeEditor() {
        if (editorController != null) {
            // The lifecycle is walked down in order, pause, stop and destroy, since a controller
            // can't destroy a resumed activity directly.
            editorController.pause().stop().destroy();
        }
    }

    @Test
    public void filterPickedForClipTwoStaysOnClipTwo() throws Exception {
        ConfigFrameActivity tool = openTool();
        // Position 2 is the second clip, list index 1: positions 0, 2, 4 map to clips 0, 1, 2.
        click(tool, IdRes.first_recycler, 2);  // clips at 0, 2, 4; transitions between
        click(tool, IdRes.second_recycler, 1); // first filter group
        // Confirms; the tool puts the edited project into its result intent.
        tool.findViewById(IdRes.imageButton).performClick();
        MediaDatabase edited = giveBack(tool);

        MediaDatabase inEditor = db(editor);
        // Same object, not an equal copy: the editor adopts the project the tool returned.
        assertSame(edited, inEditor);
        // filterId gives -1 when a clip has no filter, so clips 0 and 2 are shown untouched.
        assertEquals(-1, filterId(inEditor.getClipList().get(0)));
        assertEquals(20, filterId(inEditor.getClipList().get(1)));
        assertEquals(-1, filterId(inEditor.getClipList().get(2)));
    }

    @Test
    public void transitionGoesToTheClipAfterTheGap() throws Exception {
        ConfigFrameActivity tool = openTool();
        // Gap position 3 lies between clip index 1 and clip index 2; the assertions expect the
        // transition to land on index 2, the clip after the gap.
        click(tool, IdRes.first_recycler, 3);  // gap between clips 2 and 3
        click(tool, IdRes.third_recycler, 2);  // "None" first, then the transitions by position
        tool.findViewById(IdRes.imageButton).performClick();
        MediaDatabase edited = giveBack(tool);

        assertFalse(edited.getClipList().get(1).isHasTrans());
        // Row 2 is the second transition, since row 0 is "None", so its index is 1.
        assertEquals(1, edited.getClipList().get(2).fxTransEntityNew.index);
        assertTrue(edited.getClipList().get(2).isHasTrans());
    }

    @Test
    public void aTransitionWithMaterialTakesItsTimeInTheEngine() throws Exception {
        ConfigFrameActivity tool = openTool();
        // Baseline total, read before the tool changes anything, so the check below can measure
        // the growth.
        int before = db(editor).getTotalDuration();
        click(tool, IdRes.first_recycler, 3);
        click(tool, IdRes.third_recycler, 3);  // transition 90003, 2 s, drawn from its material
        tool.findViewById(IdRes.imageButton).performClick();
        MediaClip clip = giveBack(tool).getClipList().get(2);

        assertTrue(clip.isHasTrans());
        // The effect path ends in a folder named after the transition with "material" appended.
        assertTrue(clip.fxTransEntityNew.effectPath.endsWith("90003material" + File.separator));
        // the engine plays the transition, drawn by its material, between the two clips: 2 s more
        MyView player = (MyView) EditorActivityTest.field(editor, "player");
        // The engine reloads on its own schedule, so await polls for up to ten seconds while
        // idling the main looper.
        EditorActivityTest.await(() -> {
            // Samples the timeline 1f past the clip's effect start; the node found there must be
            // the transition's VideoThemeEffect.
            FxNode node = SlideShowManagerKt.getFxNodeBaseByTime(player, clip.gVideoEffectStartTime + 1f);
            return db(editor).getTotalDuration() == before + 2000 && node != null
                    && node.getEffect() instanceof VideoThemeEffect;
        });
    }

    @Test
    public void backReturnsNothingAndTheEditorKeepsItsProject() throws Exception {
        ConfigFrameActivity tool = openTool();
        // Kept so assertSame can prove that backing out leaves the very same project object in
        // place.
        MediaDatabase before = db(editor);
        // A filter is picked but never confirmed.
        click(tool, IdRes.second_recycler, 1);
        tool.findViewById(IdRes.appImageButton).performClick();

        assertNull(shadowOf(tool).getResultIntent());
        // The result is replayed with null data and whatever result code the tool set.
        shadowOf(editor).receiveResult(started.intent, shadowOf(tool).getResultCode(), null);
        idle();
        assertSame(before, db(editor));
    }

    /**
     * Replays the tool's result into the editor under the original request, idles so the editor
     * applies it, and returns the project carried under "serializableImgData". Throws
     * NullPointerException if the tool set no result intent.
     */
    private MediaDatabase giveBack(ConfigFrameActivity tool) throws Exception {
        Intent result = shadowOf(tool).getResultIntent();
        shadowOf(editor).receiveResult(started.intent, shadowOf(tool).getResultCode(), result);
        idle();
        return (MediaDatabase) result.getSerializableExtra("serializableImgData");
    }

    /**
     * RecyclerView binds view holders only during layout, so the list is measured and laid out at
     * an exact 2000 by 200 before lookup. The wide row keeps later positions on screen; an unbound
     * position gives a null holder and a NullPointerException.
     */
    private static void click(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 2000, 200);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Maps a missing filter entity to -1 so assertions can compare plain ints.
     */
    private static int filterId(MediaClip clip) {
        return clip.fxFilterEntity == null ? -1 : clip.fxFilterEntity.filterId;
    }

    /**
     * Runs every task already due on the main looper; it does not move the looper clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the editor's private mediaDatabase field. getDeclaredField throws if the field is
     * renamed.
     */
    private static MediaDatabase db(EditorActivity editor) throws Exception {
        Field field = EditorActivity.class.getDeclaredField("mediaDatabase");
        field.setAccessible(true);
        return (MediaDatabase) field.get(editor);
    }
}
