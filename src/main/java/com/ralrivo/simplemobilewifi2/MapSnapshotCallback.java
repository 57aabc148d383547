/*
 * When a() is called, asks the stored map for a snapshot. The SnapshotBitmapCallback built here
 * later reads this object's image field to show the bitmap.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

class MapSnapshotCallback implements com.google.android.gms.maps.o {
    final SpotWiFi spotWiFi;
    final GoogleMap map;
    final ImageView image;

    MapSnapshotCallback(SpotWiFi pThis, GoogleMap googlemap, ImageView imageview) {
        spotWiFi = pThis;
        map = googlemap;
        image = imageview;
    }

    @Override
    public void a() {
        map.snapshot(new SnapshotBitmapCallback(this));
    }
}
