/*
 * Orders hotspots by their distance from the SpotWiFi latitude and longitude, so sorting puts the
 * nearest first. The distance is the sum of the absolute degree differences, and the center is
 * read again on every comparison.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

class DistanceToCenterComparator implements Comparator {
    final SpotWiFi spotWiFi;

    DistanceToCenterComparator(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDistanceToCenter((BxLibrary.Hotspot) lhs, (BxLibrary.Hotspot) rhs);
    }

    public int compareDistanceToCenter(BxLibrary.Hotspot lhs, BxLibrary.Hotspot rhs) {
        // E.g. a center at 10,20 and a hotspot at 11,18 give 1 + 2 = 3 degrees.
        Double lhsDistance = Double.valueOf(Math.abs(lhs.latitude.doubleValue() - spotWiFi.latitude.doubleValue()) + Math.abs(lhs.longitude.doubleValue() - spotWiFi.longitude.doubleValue()));
        Double rhsDistance = Double.valueOf(Math.abs(rhs.latitude.doubleValue() - spotWiFi.latitude.doubleValue()) + Math.abs(rhs.longitude.doubleValue() - spotWiFi.longitude.doubleValue()));
        if (lhsDistance.doubleValue() > rhsDistance.doubleValue())
            return 1;
        return lhsDistance.doubleValue() < rhsDistance.doubleValue() ? -1 : 0;
    }
}
