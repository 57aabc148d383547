package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

class LongitudeComparator implements Comparator {
    final SpotWiFi spotWiFi;

    LongitudeComparator(SpotWiFi pThis) {
        spotWiFi = pThis;
    }

    @Override
    public int compare(Object object, Object object1) {
        return compareLongitudes((BxLibrary.Hotspot) object, (BxLibrary.Hotspot) object1);
    }

    public int compareLongitudes(BxLibrary.Hotspot off, BxLibrary.Hotspot off1) {
        return off.longitude.compareTo(off1.longitude);
    }
}
