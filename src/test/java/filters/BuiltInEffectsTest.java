/*
 * Sweeps effect ids 0 to 200 through EnFxManager and renders one frame of each effect with four
 * empty texture inputs. Failures are collected with their id instead of stopping the sweep at the
 * first one.
 */
package filters;

import static org.junit.Assert.assertTrue;

import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import render.Effect;
import render.RenderParams;
import render.TextureRenderer;

@RunWith(RobolectricTestRunner.class)
public class BuiltInEffectsTest {

    /**
     * With the engine the Application starts, every effect the editor can pick by id draws a frame
     * of its inputs (GL is a no-op here).
     */
    @Test
    public void everyBuiltInEffectRendersAFrame() {
        EnFxManager.INSTANCE.setGlViewWH(640, 360);
        ArrayList<String> failed = new ArrayList<>();
        int count = 0;
        // Ids with no effect return null and are skipped, so gaps in the id range are allowed.
        for (int id = 0; id <= 200; id++) {
            Effect fx = EnFxManager.getFxFromId(id);
            if (fx == null) continue;
            count++;
            try {
                for (int slot = 0; slot < 4; slot++) fx.setSlot(slot, new TextureRenderer());
                fx.setProgress(2.0f);
                fx.apply(0.5f, new RenderParams());
            } catch (Throwable e) {
                // Throwable is caught, so errors as well as exceptions are recorded with the
                // effect's id and class.
                failed.add(id + " " + fx.getClass().getSimpleName() + ": " + e);
            }
        }
        // More than 40 effects must exist, so a lookup that returns null for everything cannot
        // pass.
        assertTrue("effects: " + count, count > 40);
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
