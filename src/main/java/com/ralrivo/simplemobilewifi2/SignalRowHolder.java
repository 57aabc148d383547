/*
 * Caches a signal row's title and subtitle text views and its icon, badge and signal images for
 * SignalRowAdapter's recycled rows.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.ImageView;
import android.widget.TextView;

class SignalRowHolder {

    final SpotWiFi activity;

    TextView titleView = null;

    TextView subtitleView = null;

    ImageView iconView = null;

    ImageView badgeView = null;

    ImageView signalView = null;

    SignalRowHolder(SpotWiFi fi) {
        this.activity = fi;
    }

}
