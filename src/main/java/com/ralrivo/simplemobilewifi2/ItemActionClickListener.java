/*
 * On click, opens the share page for the item's hotspot and then calls popPage.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class ItemActionClickListener implements View.OnClickListener {
    final SpotWiFi spotWiFi;
    final HotspotListItem item;

    ItemActionClickListener(SpotWiFi pThis, HotspotListItem hotspotlistitem) {
        spotWiFi = pThis;
        item = hotspotlistitem;
    }

    @Override
    public void onClick(View view) {
        try {
            spotWiFi.showSharePage(view, item.hotspot);
            // Runs only after showSharePage returns; if that throws, popPage is skipped and the
            // error is logged.
            spotWiFi.popPage();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
