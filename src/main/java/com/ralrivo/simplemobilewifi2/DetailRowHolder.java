/*
 * Caches one detail row's title, subtitle and two image views so DetailRowAdapter skips repeated
 * findViewById lookups.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.ImageView;
import android.widget.TextView;

class DetailRowHolder {

    final SpotWiFi activity;

    TextView titleView = null;

    TextView subtitleView = null;

    ImageView iconView = null;

    ImageView badgeView = null;

    DetailRowHolder(SpotWiFi fi) {
        this.activity = fi;
    }

}
