/*
 * On click, passes the clicked view and the item's hotspot to showDirections. The hotspot is read
 * from the item at click time, and failures are only logged.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class ItemMenuClickListener implements View.OnClickListener {
    final SpotWiFi spotWiFi;
    final HotspotListItem item;

    ItemMenuClickListener(SpotWiFi pThis, HotspotListItem hotspotlistitem) {
        spotWiFi = pThis;
        item = hotspotlistitem;
    }

    @Override
    public void onClick(View view) {
        try {
            spotWiFi.showDirections(view, item.hotspot);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
