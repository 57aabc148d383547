/*
 * Turns a tap on a drawer row into a menu action by logging the row's label, closing the drawer,
 * and then passing the row position to the IndexedCallback.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Handles drawer menu selections.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    final SpotWiFi activity;
    /**
     * Must hold IconLabelItem objects at the same positions as the adapter rows, because the label
     * is read by click position.
     */
    final ArrayList      items;
    final IndexedCallback menuHandler;

    DrawerItemClickListener(SpotWiFi activity, ArrayList items, IndexedCallback menuHandler) {

        this.activity = activity;
        this.items = items;
        this.menuHandler = menuHandler;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        try {

            Logger.log(">>> Drawer menu clicked: \"" + ((IconLabelItem)items.get(position)).label + "\"");
            this.activity.closeDrawer();
            this.menuHandler.onSelected(position);
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
