/*
 * Orders map entries by their String keys using String.compareTo, which is case-sensitive and goes
 * by character code; dump sorts preference entries with it.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;
import java.util.Map;

class KeyComparator implements Comparator {
    final PersistStore owner;

    KeyComparator(PersistStore store) {
        owner = store;
    }

    @Override
    public int compare(Object a, Object b) {
        return this.compareKeys((Map.Entry)a, (Map.Entry)b);
    }

    public int compareKeys(Map.Entry a, Map.Entry b) {
        return ((String)a.getKey()).compareTo((String)b.getKey());
    }
}
