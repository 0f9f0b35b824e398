/*
 * One alias of an R.integer id; the value is the resource id, not the integer itself.
 */
package resid;

import com.obsavel.tapslide.R;

/**
 * Integer resource ids under the names the code uses for them.
 */
public final class IntegerIds {

    public static final int categoryItemPadding = R.integer.category_item_padding;

    private IntegerIds() {
    }
}
