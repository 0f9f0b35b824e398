/*
 * Plain JUnit check that MediaDatabase.getTotalTransDuration sums clip transition lengths given in
 * seconds.
 */
package com.obsavel.libenjoyvideoeditor.database;

import static org.junit.Assert.assertEquals;

import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew;

import org.junit.Test;

/** The batch-duration dialog's transition total: seconds per clip, summed in ms. */
public class TotalTransDurationTest {
    @Test
    public void clipsWithoutTransitionAddNothing() {
        MediaDatabase db = new MediaDatabase();
        for (float seconds : new float[]{1.5f, 0f, 0.5f}) {
            MediaClip clip = new MediaClip();
            if (seconds > 0) {
                clip.fxTransEntityNew = new FxTransEntityNew();
                clip.fxTransEntityNew.duration = seconds;
            }
            db.getClipList().add(clip);
        }
        // 1.5 s + 0.5 s = 2.0 s, returned as 2000 ms; the middle clip has no transition entity and
        // adds 0.
        assertEquals(2000, db.getTotalTransDuration());
    }
}
