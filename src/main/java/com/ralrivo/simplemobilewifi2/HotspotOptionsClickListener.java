/*
 * Click handler fixed to one hotspot: each click passes the clicked view and that hotspot to
 * showDirections, and any failure is logged instead of thrown.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class HotspotOptionsClickListener implements View.OnClickListener {
    final SpotWiFi spotWiFi;
    final BxLibrary.Hotspot hotspot;

    HotspotOptionsClickListener(SpotWiFi pThis, BxLibrary.Hotspot off) {
        spotWiFi = pThis;
        hotspot = off;
    }

    @Override
    public void onClick(View view) {
        try {
            spotWiFi.showDirections(view, hotspot);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
