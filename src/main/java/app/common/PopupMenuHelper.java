/*
 * Shows a two-item popup anchored to a view and routes the chosen item to one of the two
 * MenuActionListener callbacks by its item id.
 */
package app.common;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.resid.ResourceIds;

public abstract class PopupMenuHelper {


    public interface MenuActionListener {
        void onFirstAction();

        void onSecondAction();
    }

    /**
     * Ids 1 and 2 match the ones given in showPopupMenu; any other id is ignored. Always returns
     * false, reporting the click as not consumed.
     */
    private static boolean handleMenuItem(MenuActionListener listener, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1) {
            listener.onFirstAction();
        } else if (itemId == 2) {
            listener.onSecondAction();
        }
        return false;
    }

    public static void showPopupMenu(Context context, View view, MenuActionListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, view, 8388693);

        Menu menu = popupMenu.getMenu();
        // Arguments are group, item id, order and title; the ids set here are what handleMenuItem
        // switches on.
        menu.add(0, 1, 0, context.getResources().getString(ResourceIds.idLowerJ));
        menu.add(0, 2, 1, context.getResources().getString(ResourceIds.idX));

        popupMenu.setOnMenuItemClickListener(i -> handleMenuItem(listener, i));
        popupMenu.show();
    }
}
