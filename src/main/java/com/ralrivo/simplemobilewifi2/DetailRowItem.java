/*
 * Data for one detail row, where subtitle, icon and badge default to INVISIBLE: they keep their
 * space but stay hidden until set.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class DetailRowItem {

    final SpotWiFi activity;

    String title = "";

    String subtitle = "";

    Integer subtitleVisibility = View.INVISIBLE;

    Integer iconVisibility = View.INVISIBLE;

    Integer badgeVisibility = View.INVISIBLE;

    DetailRowItem(SpotWiFi fi) {
        this.activity = fi;
    }

}
