/*
 * On click, stores the item's hotspot as the clicked view's tag and hands that view to
 * btnListHotspotInfoOptions.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class ItemInfoClickListener implements View.OnClickListener {
    final SpotWiFi spotWiFi;
    final HotspotListItem item;

    ItemInfoClickListener(SpotWiFi pThis, HotspotListItem hotspotlistitem) {
        spotWiFi = pThis;
        item = hotspotlistitem;
    }

    @Override
    public void onClick(View view) {
        try {
            // Set before the call, since the view is the only argument passed on.
            view.setTag(item.hotspot);
            spotWiFi.btnListHotspotInfoOptions(view);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
