/*
 * Orders hotspots by ascending longitude.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

class LongitudeComparator implements Comparator {
    final SpotWiFi spotWiFi;

    LongitudeComparator(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareLongitudes((BxLibrary.Hotspot) lhs, (BxLibrary.Hotspot) rhs);
    }

    public int compareLongitudes(BxLibrary.Hotspot lhs, BxLibrary.Hotspot rhs) {
        // Double.compareTo ranks NaN above every number and -0.0 below 0.0, and a null longitude
        // throws NullPointerException.
        return lhs.longitude.compareTo(rhs.longitude);
    }
}
