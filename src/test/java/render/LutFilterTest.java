/*
 * Covers LutFilter.create, filter strength and FxFileLoader on a raw resource. A missing .HLFilter
 * path gives null, while any existing file, even an empty one, gives a filter. That filter's
 * strength follows the attached clip's filterPower.
 */
package render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.tapslide.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import filters.FxScene;

@RunWith(RobolectricTestRunner.class)
public class LutFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFilterMaterialThatIsNotThereGivesNoFilter() {
        assertNull(LutFilter.create(new File(tmp.getRoot(), "none.HLFilter").getPath(), 1));
    }

    @Test
    public void strengthFollowsTheClipsFilterPower() throws Exception {
        LutFilter filter = LutFilter.create(tmp.newFile("a.HLFilter").getPath(), 1);
        MediaClip clip = new MediaClip();
        clip.filterPower = 0.85f;
        filter.setClip(clip);

        assertEquals(0.85f, filter.getStrength(), 0f);
        clip.filterPower = 0.4f;
        // The change made after setClip is still seen, so the strength is read from the clip each
        // time rather than copied.
        assertEquals(0.4f, filter.getStrength(), 0f);
    }

    @Test
    public void anFxFileGivesAScene() {
        FxScene scene = new FxFileLoader().load(RuntimeEnvironment.getApplication(), R.raw.sepia);

        assertNotNull(scene);
    }
}
