// Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps.GoogleMap), which can't be had here: an
// in-memory map that keeps its markers and camera, is loaded once its view is attached, and hands a
// snapshot to the callback.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap extends c {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final List<Marker> a = new ArrayList<>();
    private LatLng b = new LatLng(0.0d, 0.0d);
    private float d = 2.0f;
    private int e = MAP_TYPE_NORMAL;
    private InfoWindowAdapter f;
    private m g;
    private OnCameraChangeListener h;
    private final View i;

    public GoogleMap(View view) {
        this.i = view;
    }

    // add marker
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        this.a.add(marker);
        return marker;
    }

    // clear markers
    public void c() {
        this.a.clear();
    }

    // move camera
    public void a(CameraUpdate update) {
        if (update.a != null) {
            this.b = update.a;
        }
        if (update.b != null) {
            this.d = update.b;
        }
        if (this.h != null) {
            this.h.onCameraChange(new CameraPosition(this.b, this.d));
        }
    }

    // animate camera: no animation, the camera moves at once
    public void b(CameraUpdate update) {
        a(update);
    }

    // projection of the camera
    @Override
    public Projection f() {
        return new Projection(this.b, this.d);
    }

    // snapshot: nothing is drawn here, so the bitmap is a blank one of the map's size
    public void snapshot(SnapshotReadyCallback callback) {
        callback.onSnapshotReady(Bitmap.createBitmap(Math.max(1, this.i.getWidth()), Math.max(1, this.i.getHeight()), Bitmap.Config.ARGB_8888));
    }

    // on map loaded: the callback runs once the map's view is attached and its queue runs
    public final void setOnMapLoadedCallback(final o callback) {
        this.i.post(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });
    }

    public final void setMapType(int type) {
        this.e = type;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.f = adapter;
    }

    // on info window click
    public final void setOnInfoWindowClickListener(m listener) {
        this.g = listener;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.h = listener;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        // info window
        View a(Marker marker);

        // info contents
        View b(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
