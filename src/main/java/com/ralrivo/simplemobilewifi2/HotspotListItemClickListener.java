/*
 * Opens the info page for a tapped hotspot row, using the click position to pick the
 * HotspotListItem from the list given at construction.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class HotspotListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SpotWiFi spotWiFi;
    final ArrayList items;

    HotspotListItemClickListener(SpotWiFi pThis, ArrayList arraylist) {
        spotWiFi = pThis;
        items = arraylist;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        try {
            // The position must index that same list; an out-of-range index throws and is only
            // logged.
            HotspotListItem hotspotlistitem = (HotspotListItem) items.get(i);
            spotWiFi.showInfoPage(hotspotlistitem, Boolean.valueOf(true));
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
