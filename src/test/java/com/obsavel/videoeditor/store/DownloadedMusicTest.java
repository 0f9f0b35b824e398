/*
 * Seeds the state that a finished song download leaves behind and checks that the downloaded-music
 * list shows it and deletes it. The song state is a FileDownloadDao record, a material-state entry
 * and a file on disk. MaterialMusicSettingFragment is hosted for material type 7 in a bare
 * FragmentActivity. The test checks the row's name, confirms deletion through the latest dialog,
 * and then waits for the file, the record and the state entry to disappear. waitFor polls for
 * about 5 s because removal may finish off the main thread.
 */
package com.obsavel.videoeditor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import com.obsavel.videoeditor.mvvm.ui.fragment.MaterialMusicSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.common.StoragePaths;
import app.database.FileDownloadDao;
import app.resid.IdRes;

/** The downloaded-music list: a song that the store downloaded shows, and its delete removes file and record. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedMusicTest {

    @Test
    public void aDownloadedSongIsListedAndDeleted() throws Exception {
        // the record and file that the download service leaves for a finished song
        FileDownloadDao records = VideoEditorApplication.getInstance().getDownloadManager().database;
        SiteInfoBean done = new SiteInfoBean();
        done.materialID = "12";
        done.materialName = "Rock music";
        // Type 7 must match both the fragment's newInstance argument and the
        // getDownloadedMaterials query. Otherwise the song would not be listed, or the record
        // check would look elsewhere.
        done.materialType = 7;
        done.materialPic = "http://127.0.0.1/12.mp3";
        done.sFilePath = StoragePaths.getMusicDownloadDir();
        // The same value 3 also goes into the state map below. MaterialStoreTest waits for this
        // value after a real download, so it marks a finished song.
        done.state = 3;
        records.saveDownloadInfo(done);
        VideoEditorApplication.getInstance().getMaterialStateMap().put("12", 3);
        // The file lives under the ID followed by material, inside the music download directory
        // recorded as sFilePath. The later exists check passes only if deletion removes this exact
        // file.
        File song = new File(StoragePaths.getMusicDownloadDir(), "12material/music.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), "Rock music".getBytes("UTF-8"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MaterialMusicSettingFragment.newInstance(host, 7)).commitNow();
        ListView list = host.findViewById(IdRes.materialListView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row bound to item 0. That is enough to
        // read its name and click its delete button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rock music", ((TextView) row.findViewById(IdRes.musicName)).getText().toString());

        row.findViewById(IdRes.musicDeleteButton).performClick();
        // Deletion asks for confirmation first, and the positive button of the latest dialog
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(IdRes.positiveButton).performClick();
        // The adapter drops the row at once. The file and the record are awaited instead, because
        // their removal may finish later.
        assertEquals(0, list.getAdapter().getCount());
        waitFor(() -> !song.exists());
        waitFor(() -> records.getDownloadedMaterials(7).isEmpty());
        assertFalse(VideoEditorApplication.getInstance().getMaterialStateMap().containsKey("12"));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms, about 5 s. The final assertion fails if the condition
        // is still false.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
