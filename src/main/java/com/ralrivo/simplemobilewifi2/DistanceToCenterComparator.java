package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

class DistanceToCenterComparator implements Comparator {
    final SpotWiFi spotWiFi;

    DistanceToCenterComparator(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public int compare(Object object, Object object1) {
        return compareDistanceToCenter((BxLibrary.Hotspot) object, (BxLibrary.Hotspot) object1);
    }

    public int compareDistanceToCenter(BxLibrary.Hotspot off, BxLibrary.Hotspot off1) {
        Double double1 = Double.valueOf(Math.abs(off.latitude.doubleValue() - spotWiFi.latitude.doubleValue()) + Math.abs(off.longitude.doubleValue() - spotWiFi.longitude.doubleValue()));
        Double double2 = Double.valueOf(Math.abs(off1.latitude.doubleValue() - spotWiFi.latitude.doubleValue()) + Math.abs(off1.longitude.doubleValue() - spotWiFi.longitude.doubleValue()));
        if (double1.doubleValue() > double2.doubleValue())
            return 1;
        return double1.doubleValue() < double2.doubleValue() ? -1 : 0;
    }
}
