package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;
import java.util.Map;

// orders regions by key, so that each state comes just before its cities
class RegionSorter implements Comparator {
    final GeoUtil owner;

    RegionSorter(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object a, Object b) {
        return ((String)((Map.Entry)a).getKey()).compareTo((String)((Map.Entry)b).getKey());
    }
}
