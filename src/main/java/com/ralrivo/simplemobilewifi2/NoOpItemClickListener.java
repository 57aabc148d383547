/*
 * Item click listener whose onItemClick does nothing; it only keeps a SpotWiFi reference.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.AdapterView;

class NoOpItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    /**
     * The final field, though declared below, is assigned exactly once here.
     */
    NoOpItemClickListener(SpotWiFi pThis) {
        spotWiFi = pThis;
    }
    final SpotWiFi spotWiFi;
    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
    }
}
