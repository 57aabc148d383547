/*
 * Data for one signal row. signalLevel defaults to 0, which is the red drawable in
 * SignalRowAdapter, and signalVisibility defaults to GONE.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class SignalRowItem {

    final SpotWiFi activity;

    String key = "";

    String title = "";

    String subtitle = "";

    String summary = "";

    Integer signalLevel = 0;

    Integer subtitleVisibility = View.VISIBLE;

    Integer signalVisibility = View.GONE;

    Integer badgeVisibility = View.VISIBLE;

    SignalRowItem(SpotWiFi fi) {
        this.activity = fi;
    }

}
