/*
 * Receives the map snapshot for MapSnapshotCallback, puts the bitmap into that callback's
 * ImageView and makes the view visible (0 is View.VISIBLE); failures are logged.
 */
package com.ralrivo.simplemobilewifi2;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

class SnapshotBitmapCallback implements GoogleMap.SnapshotReadyCallback {
    final MapSnapshotCallback parent;

    SnapshotBitmapCallback(MapSnapshotCallback mapsnapshotcallback) {
        parent = mapsnapshotcallback;
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        try {
            parent.image.setImageBitmap(bitmap);
            parent.image.setVisibility(0);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
