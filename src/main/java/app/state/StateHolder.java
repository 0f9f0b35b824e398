/*
 * Process-wide holder of a static label and a static items list, reached through INSTANCE or
 * static calls, with no locking.
 */
package app.state;

import java.util.ArrayList;

public final class StateHolder {

    public static  final StateHolder INSTANCE = new StateHolder();;

    private static  String label ;

    public static String getLabel() {
        return label;
    }

    /**
     * An instance method returning the shared static list, which starts as null.
     */
    public ArrayList  getItems() {
        return items;
    }

    public static void setLabel(String label) {
        StateHolder.label = label;
    }

    private static  ArrayList  items = null;

    private StateHolder(){

    }


}
