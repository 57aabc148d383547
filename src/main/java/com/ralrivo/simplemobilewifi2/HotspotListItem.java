/*
 * Data for one hotspot row, with its text parts empty and visible by default. In
 * HotspotListAdapter, iconType picks the pin: 0 is low, 1 is medium and any other value is high.
 */
package com.ralrivo.simplemobilewifi2;

import android.graphics.drawable.Drawable;
import android.view.View;

class HotspotListItem {

    final SpotWiFi activity;

    BxLibrary.Hotspot hotspot = null;

    Integer iconType = 0;

    String title = "";

    String subtitle = "";

    String ssid = "";

    String detailText = "";

    String statusText = "";

    Integer subtitleVisibility = View.VISIBLE;

    Integer detailVisibility = View.VISIBLE;

    Integer statusVisibility = View.VISIBLE;

    Drawable background = null;

    HotspotListItem(SpotWiFi fi) {
        this.activity = fi;
    }

}
