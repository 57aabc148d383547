/*
 * Data for one icon-and-label row; the icon defaults to GONE and takes no space.
 */
package com.ralrivo.simplemobilewifi2;

import android.graphics.drawable.Drawable;
import android.view.View;

class IconLabelItem {

    final SpotWiFi activity;

    Drawable icon = null;

    String label = "";

    Integer iconVisibility = View.GONE;

    IconLabelItem(SpotWiFi fi) {
        this.activity = fi;
    }

}
