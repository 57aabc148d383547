/*
 * Caches a hotspot row's background, icon and four text views so HotspotListAdapter can rebind
 * recycled rows without repeated findViewById lookups.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class HotspotListHolder {

    final SpotWiFi activity;

    View background = null;

    ImageView iconView = null;

    TextView titleView = null;

    TextView subtitleView = null;

    TextView detailView = null;

    TextView statusView = null;

    HotspotListHolder(SpotWiFi fi) {
        this.activity = fi;
    }

}
