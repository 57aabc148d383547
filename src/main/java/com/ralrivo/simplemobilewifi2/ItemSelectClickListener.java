/*
 * On click, opens the edit page for the item and then calls popPage. If showEditPage throws,
 * popPage does not run and the error is logged.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class ItemSelectClickListener implements View.OnClickListener {
    final SpotWiFi spotWiFi;
    final HotspotListItem item;

    ItemSelectClickListener(SpotWiFi pThis, HotspotListItem hotspotlistitem) {
        spotWiFi = pThis;
        item = hotspotlistitem;
    }

    @Override
    public void onClick(View view) {
        try {
            spotWiFi.showEditPage(item);
            spotWiFi.popPage();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
