/*
 * Orders `FxMusicEntity` items by `gVideoStartTime`, breaking ties with `gVideoEndTime`, in
 * ascending or descending order.
 */
package com.obsavel.libenjoyvideoeditor.util;

import com.obsavel.libenjoyvideoeditor.database.entity.FxMusicEntity;

import java.util.Comparator;

public class FxMusicTimeComparator implements Comparator<FxMusicEntity> {

    /**
     * Only `STATE_DOWN` (-1) selects descending order. The default 0, `STATE_UP` and any other
     * value sort ascending.
     */
    private int state;
    public static final int STATE_DOWN = -1;
    public static final int STATE_UP = 1;

    public FxMusicTimeComparator() {
    }

    public FxMusicTimeComparator(int state) {
        this.state = state;
    }

    private int sortDown(FxMusicEntity a, FxMusicEntity b) {
        // Swapping the arguments reverses both the start-time and the end-time ordering.
        return sortUp(b, a);
    }

    public int sortUp(FxMusicEntity a, FxMusicEntity b) {
        if (a.gVideoStartTime != b.gVideoStartTime) {
            // For example, starts of 1.5 and 3.0 give a negative result whatever the end times, so
            // the 1.5 entry sorts first.
            return Float.valueOf(a.gVideoStartTime).compareTo(Float.valueOf(b.gVideoStartTime));
        }
        return Float.valueOf(a.gVideoEndTime).compareTo(Float.valueOf(b.gVideoEndTime));
    }

    @Override
    public int compare(FxMusicEntity a, FxMusicEntity b) {
        return state == -1 ? sortDown(a, b) : sortUp(a, b);
    }
}
