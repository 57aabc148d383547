package com.ralrivo.simplemobilewifi2;

import android.net.wifi.ScanResult;

import java.util.Comparator;

// Orders scan results strongest signal first
class ScanResultComparator implements Comparator {
    final WifiHelper owner;

    ScanResultComparator(WifiHelper helper) {
        owner = helper;
    }

    @Override
    public int compare(Object a, Object b) {
        return this.compareResults((ScanResult)a, (ScanResult)b);
    }

    public int compareResults(ScanResult a, ScanResult b) {
        return Integer.compare(b.level, a.level);
    }
}
