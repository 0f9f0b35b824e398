/*
 * Exercises three editor helpers on the Robolectric application: the draft manager, which keeps
 * saving a project into one serialized draft file until it is reset; the int-keyed event bus,
 * which hands each posted event to the listeners of its id; and the file copy, which reports
 * progress through a Handler. The draft manager and the bus are process-wide, so each test undoes
 * its own state: the draft test resets before saving, and the bus test unregisters its listener.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.EventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.FileHelper;
import draft.box.DraftBoxManager;

/** The editor's drafts box, int-keyed event bus and progress-reporting file copy. */
@RunWith(RobolectricTestRunner.class)
public class EditorHelpersTest {

    @Test
    public void theEditorsProjectIsKeptInOneDraftUntilReset() throws Exception {
        DraftBoxManager drafts = ((VideoEditorApplication) RuntimeEnvironment.getApplication()).getDraftBoxManager();
        // Resetting first keeps a current draft left by an earlier test from making the first save
        // reuse its path.
        drafts.reset();
        MediaDatabase project = new MediaDatabase();
        assertTrue(drafts.saveDraft(project));
        String path = drafts.getCurrentDraft().getFilePath();
        // The draft file holds the project as a Java-serialized object, so reading it back checks
        // the format and not only that a file exists.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            assertTrue(in.readObject() instanceof MediaDatabase);
        }
        // A second save without a reset writes over the same file instead of adding a draft.
        assertTrue(drafts.saveDraft(project));
        assertEquals(path, drafts.getCurrentDraft().getFilePath());
        // The short pause puts the next draft's creation at a later clock time than the first's.
        Thread.sleep(2);
        drafts.reset();
        assertTrue(drafts.saveDraft(project));
        assertNotEquals(path, drafts.getCurrentDraft().getFilePath());
    }

    @Test
    public void eventsReachOnlyTheListenersOfTheirId() {
        final List<String> handled = new ArrayList<>();
        // The listener runs whatever event it gets, so the list records exactly which posts
        // reached it.
        EventListener listener = eventData -> eventData.handle();
        EventBus.getInstance().register(6, listener);
        EventBus.getInstance().post(6, () -> handled.add("six"));
        // No listener is registered for id 7, so "seven" must never be added.
        EventBus.getInstance().post(7, () -> handled.add("seven"));
        EventBus.getInstance().unregister(6, listener);
        // With one entry, "six", the list proves both the id filter and the removal. Nothing idles
        // a looper between post and these asserts, so delivery happens inside post.
        EventBus.getInstance().post(6, () -> handled.add("after"));
        assertEquals(1, handled.size());
        assertEquals("six", handled.get(0));
    }

    @Test
    public void aCopyReportsItsProgressAndAFailedOneReturnsFalse() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "src.bin");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // 100,000 bytes give a known total that every progress message must carry.
            out.write(new byte[100_000]);
        }
        final List<Long> progress = new ArrayList<>();
        // The copy's messages wait in the main looper's queue until it is idled. Each must carry
        // the full size as "total" and the bytes copied so far as "progress".
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(100_000L, msg.getData().getLong("total"));
                progress.add(msg.getData().getLong("progress"));
            }
        };
        File dst = new File(dir, "dst.bin");
        assertTrue(FileHelper.copyFile(src.getPath(), dst.getPath(), handler));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(100_000L, dst.length());
        // The last report equals the file size, so the copy reports its end.
        assertEquals(100_000L, (long) progress.get(progress.size() - 1));
        // A missing source makes copyFile return false instead of throwing, and a null Handler is
        // accepted.
        assertFalse(FileHelper.copyFile(new File(dir, "missing").getPath(), dst.getPath(), null));
    }
}
