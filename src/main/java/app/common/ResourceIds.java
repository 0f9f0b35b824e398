/*
 * Singleton holding fixed tables of numeric codes and resource ids, read through getters by index.
 * The item tables (error codes, icons, labels, intervals) have 15 entries each and line up by item
 * id 0 to 14; the type tables (icons, labels, status codes) have 4. Getters hand out the arrays
 * themselves, so a caller that writes into one changes it for every other reader.
 */
package app.common;

import com.obsavel.tapslide.R;

public final class ResourceIds {
    private static final int[] errorCodes;
    private static final int[] iconIds;
    private static final int[] intervals;
    private static final int[] labelIds;
    public static final ResourceIds INSTANCE;
    private static final int[] typeIcons;
    private static final int[] typeIds;
    private static final int[] statusCodes;

    private ResourceIds() {
    }

    static {
        INSTANCE = new ResourceIds();
        errorCodes = new int[]{90000, 90001, 90002, 90003, 90004, 90005, 90006, 90007, 90008, 90009, 90010, 90011, 90012, 90013, 90014};
        iconIds = new int[]{R.drawable.ic_item_0, R.drawable.ic_item_1, R.drawable.ic_item_2, R.drawable.ic_item_3, R.drawable.ic_item_4, R.drawable.ic_item_5, R.drawable.ic_item_6, R.drawable.ic_item_7, R.drawable.ic_item_8, R.drawable.ic_item_9, R.drawable.ic_item_10, R.drawable.ic_item_11, R.drawable.ic_item_12, R.drawable.ic_item_13, R.drawable.ic_item_14};
        labelIds = new int[]{R.string.item_name_0, R.string.item_name_1, R.string.item_name_2, R.string.item_name_3, R.string.item_name_4, R.string.item_name_5, R.string.item_name_6, R.string.item_name_7, R.string.item_name_8, R.string.item_name_9, R.string.item_name_10, R.string.item_name_11, R.string.item_name_12, R.string.item_name_13, R.string.item_name_14};
        // Item 0 has interval 0 and every other item 1000.
        intervals = new int[]{0, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
        // Index 0 of the type tables reuses item 0's icon and label, so type 0 and item 0 look the
        // same.
        typeIcons = new int[]{R.drawable.ic_item_0, R.drawable.ic_type_1, R.drawable.ic_type_2, R.drawable.ic_type_3};
        typeIds = new int[]{R.string.item_name_0, R.string.type_name_1, R.string.type_name_2, R.string.type_name_3};
        statusCodes = new int[]{80000, 80001, 80002, 80003};
    }

    public final int[] getTypeIcons() {
        return typeIcons;
    }

    public final int[] getStatusCodes() {
        return statusCodes;
    }

    public final int getLevelSize(int level) {
        // Level 1 maps to 20, 2 to 33, 3 to 40; any other level gives -1.
        return level == 1 ? 20 : (level == 2 ? 33 : (level == 3 ? 40 : -1));
    }

    public final int getDefaultValue(int key) {
        // The key is ignored; every call returns -1.
        return -1;
    }

    public final int[] getTypeIds() {
        return typeIds;
    }

    public final int[] getLabelIds() {
        return labelIds;
    }

    public final int[] getIconIds() {
        return iconIds;
    }

    public final int[] getIntervals() {
        return intervals;
    }

    public final int[] getErrorCodes() {
        return errorCodes;
    }
}
