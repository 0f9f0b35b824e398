/*
 * Checks the text tool both inside the editor flow and on its own. In the first test the editor's
 * subtitle button starts ConfigTextActivity, and the request and result are both parcelled as on a
 * device, so the tool works on a copy. Its text must come back through the result. The second test
 * builds the tool from a hand-made intent. It shows that blank text keeps the dialog open and that
 * leaving unchanged hands back isChangeSubtitle false with no texts.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.tapslide.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.common.EditorType;

/** The editor's text button opens the text tool; a text typed there comes back into the project. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTextActivityTest {
    /**
     * Holds the photos of each project; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void textAddedInTheToolStandsInTheEditorsProject() throws Exception {
        MediaDatabase db = project();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startEditor records its intent on the launching activity's shadow, which the next line
        // reads.
        EditorActivity.startEditor(from, db, EditorType.ManualEditor.getValue());
        // The editor builds its preview once its window has focus, as on a device.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().windowFocusChanged(true);
        EditorActivity editor = controller.get();
        // Runs the preview work that the focus change posted.
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.ll_edit_subtitle).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        // The text tool is started without a request code check, unlike the clip tool's for-result
        // start.
        assertEquals(ConfigTextActivity.class.getName(), request.getComponent().getClassName());

        ActivityController<ConfigTextActivity> toolController =
                Robolectric.buildActivity(ConfigTextActivity.class, parcelled(request)).setup();
        ConfigTextActivity tool = toolController.get();
        // first_button opens the add dialog, which getLatestDialog then returns.
        tool.findViewById(R.id.first_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_config_text_edit_text)).setText("  Hello  ");
        // Confirms; the expected title "Hello" shows the surrounding spaces are trimmed.
        dialog.findViewById(R.id.add_config_text_button1).performClick();
        // This button is expected to end the tool with its result, as the next assertion checks.
        tool.findViewById(R.id.bold_button).performClick();
        assertTrue(tool.isFinishing());

        // The result is parcelled as well, as the editor would get it from another screen.
        Intent result = parcelled(shadowOf(tool).getResultIntent());
        assertTrue(result.getBooleanExtra("isChangeSubtitle", false));
        shadowOf(editor).receiveResult(request, shadowOf(tool).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (TextEntity text : db(editor).getTotalTextList()) {
            titles.add(text.title);
        }
        // Exactly one text, with the trimmed title.
        assertEquals("[Hello]", titles.toString());
        // The editor's event listeners live on an app-wide bus: leave it clean for other tests.
        toolController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void blankTextIsRefusedAndAnUnchangedProjectIsNotHandedBack() throws Exception {
        // The project plus the preview size extras the tool reads; the editor is not involved.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), ConfigTextActivity.class)
                .putExtra("serializableImgData", project()).putExtra("glWidthEditor", 640).putExtra("glHeightEditor", 480);
        ConfigTextActivity tool = Robolectric.buildActivity(ConfigTextActivity.class, request).setup().get();
        tool.findViewById(R.id.first_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_config_text_edit_text)).setText("   ");
        dialog.findViewById(R.id.add_config_text_button1).performClick();
        // A title of only spaces is refused: the dialog stays open.
        assertTrue(dialog.isShowing());
        // The dialog's other button is used to leave it.
        dialog.findViewById(R.id.add_config_text_button).performClick();
        tool.findViewById(R.id.firstImageButton).performClick();
        // The default is true, so only an explicit false extra passes.
        assertFalse(shadowOf(tool).getResultIntent().getBooleanExtra("isChangeSubtitle", true));
        MediaDatabase back = (MediaDatabase) shadowOf(tool).getResultIntent().getSerializableExtra("serializableImgData");
        assertTrue(back.getTotalTextList().isEmpty());
    }

    /**
     * Three 640 by 480 photos with their cache pictures ready.
     */
    private MediaDatabase project() throws Exception {
        return EditorActivityTest.photos(new MediaDatabase(), tmp.getRoot(), 3);
    }

    /** The intent as another screen gets it on a device: serialized, so the project is a copy. */
    private static Intent parcelled(Intent intent) {
        // The parcel is written, rewound to 0 so the read starts at the beginning, and recycled
        // back to the pool after the copy is made.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Reads the editor's private mediaDatabase field by reflection.
     */
    private static MediaDatabase db(EditorActivity editor) throws Exception {
        java.lang.reflect.Field field = EditorActivity.class.getDeclaredField("mediaDatabase");
        field.setAccessible(true);
        return (MediaDatabase) field.get(editor);
    }
}
