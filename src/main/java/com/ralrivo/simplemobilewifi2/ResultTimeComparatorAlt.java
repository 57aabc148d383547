package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

/////////////////////////////////////////////////////////////////////////////////////////////
// Compares connections by objectId
/////////////////////////////////////////////////////////////////////////////////////////////

class ResultTimeComparatorAlt implements Comparator {

    // owner
    final HttpPostClient owner;

    // constructor
    ResultTimeComparatorAlt(HttpPostClient parent) {
        this.owner = parent;
    }

    // compare
    public int compare(Object a, Object b) {
        return compareByTime((Connection) a, (Connection) b);
    }

    // compares by objectId
    public int compareByTime(Connection a, Connection b) {
        if (a.objectId > b.objectId) {
            return +1;
        }
        else
        if (a.objectId < b.objectId) {
            return -1;
        }
        else {
            return 0;
        }
    }
}
