/*
 * Handles a tap in a popup list by logging the tapped IconTextItem's label, dismissing the popup
 * window, and then forwarding the position to an IndexedClickListener such as ListMenuHandler or
 * MapMenuHandler.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * Handles popup menu selections.
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {

    final SpotWiFi       activity;
    final ArrayList      items;
    final PopupWindow    popupWindow;
    final IndexedClickListener popupHandler;

    PopupItemClickListener(SpotWiFi activity, ArrayList items, PopupWindow popupWindow, IndexedClickListener popupHandler) {

        this.activity = activity;
        this.items = items;
        this.popupWindow = popupWindow;
        this.popupHandler = popupHandler;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        try {

            Logger.log(">>> Popup menu clicked: \"" + ((IconTextItem)items.get(position)).label + "\"");
            // Dismissing first means the popup is already closed when the chosen action runs; if
            // the label lookup throws, neither step happens.
            this.popupWindow.dismiss();
            this.popupHandler.onSelected(position);
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
