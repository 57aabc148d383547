// Stand-in for Google Maps' GoogleMap.OnMapLoadedCallback (ProGuard name com.google.android.gms.maps.o).
package com.google.android.gms.maps;

public interface o {
    void a();
}
