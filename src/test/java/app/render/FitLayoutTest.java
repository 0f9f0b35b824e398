/*
 * Calls FitLayout.updateLayout with frame size, rotation and view size, then checks the getHeight
 * flag and the inverse scale.
 */
package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A frame is fitted with no cropping pass when, once rotated, it has the view's shape. */
@RunWith(RobolectricTestRunner.class)
public class FitLayoutTest {
    @Test
    public void aSidewaysPhotoFillsAPortraitView() {
        FitLayout layout = new FitLayout();
        // Rotated 90 degrees, a 1920x1080 frame becomes 1080x1920, the view's own shape. getHeight
        // is therefore false, and the inverse scale is {1, 1080/1920 = 0.5625}.
        layout.updateLayout(1920, 1080, 90, 0, 1080, 1920);
        assertFalse(layout.getHeight());
        assertArrayEquals(new float[]{1f, 1080f / 1920}, layout.getInverseScale(), 1e-4f);
    }

    @Test
    public void aLandscapeFrameInAPortraitViewIsAdjusted() {
        FitLayout layout = new FitLayout();
        // Unrotated, the 1920x1080 frame is wider than the 1080x1920 view, so getHeight reports
        // true.
        layout.updateLayout(1920, 1080, 0, 0, 1080, 1920);
        assertTrue(layout.getHeight());
    }
}
