// Stand-in for Google Maps' MapView (com.google.android.gms.maps.MapView), which can't be had here: a plain
// view that holds the in-memory map; it draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap a = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // the map (the API before getMapAsync)
    public final GoogleMap getMap() {
        return this.a;
    }
}
