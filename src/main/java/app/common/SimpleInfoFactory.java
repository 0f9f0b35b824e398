/*
 * Builds the list of 15 item entries from the ResourceIds icon and label tables, and looks one up
 * by id.
 */
package app.common;

import android.content.Context;

import com.obsavel.videoeditor.mvvm.model.bean.SimpleInf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SimpleInfoFactory {
    public static List buildItems(Context context) {
        // Identity mapping, so id, selectPosition and table index are equal for every entry.
        int[] types = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        List samples = new ArrayList();
        for (int i = 0; i < 15; i++) {
            SimpleInf simple = new SimpleInf();
            simple.id = types[i];
            simple.drawable = ResourceIds.INSTANCE.getIconIds()[types[i]];
            simple.text = context.getResources().getString(ResourceIds.INSTANCE.getLabelIds()[types[i]]);
            simple.selectPosition = i;
            samples.add(simple);
        }
        return samples;
    }


    /**
     * Rebuilds the whole list on each call; an id with no match returns the first entry, id 0,
     * never null.
     */
    public static SimpleInf findById(final Context context, final int id) {
        List samples = buildItems(context);
        for (Iterator iterator = samples.iterator(); iterator.hasNext(); ) {
            SimpleInf temSimple = (SimpleInf) iterator.next();
            if (temSimple.id == id) {
                return temSimple;
            }
        }
        return (SimpleInf) samples.get(0);
    }
}
