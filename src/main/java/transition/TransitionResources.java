/*
 * Both arrays are filled when the class loads and have equal length, so index i in each describes
 * the same transition.
 */
package transition;

import com.obsavel.libenjoyvideoeditor.database.mediamanager.TransManagerKt;
import com.obsavel.tapslide.R;

import java.util.Arrays;

/**
 * Icon and name of each built-in transition, by its position in TransManager's tables.
 */
public class TransitionResources {
    public static final int[] names = TransManagerKt.getTransNames();
    /** The transitions have no icons of their own yet: each shows the plain transition icon. */
    public static final int[] drawables = new int[names.length];

    static {
        // Arrays.fill puts one id in every slot, so the table grows with names without edits here.
        Arrays.fill(drawables, R.drawable.ic_trans_normal);
    }
}
