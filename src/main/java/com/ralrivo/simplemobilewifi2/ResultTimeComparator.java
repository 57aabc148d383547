/*
 * Orders Action objects by ascending objectId. The raw compare casts both arguments to Action, so
 * sorting a list holding any other type throws ClassCastException.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

/////////////////////////////////////////////////////////////////////////////////////////////
// Compares connections by objectId
/////////////////////////////////////////////////////////////////////////////////////////////

class ResultTimeComparator implements Comparator {

    // owner
    final HttpPostClient owner;

    // constructor
    ResultTimeComparator(HttpPostClient parent) {
        this.owner = parent;
    }

    // compare
    public int compare(Object a, Object b) {
        // The raw Comparator interface passes plain Objects, so this only casts and forwards.
        return compareByTime((Action) a, (Action) b);
    }

    // compares by objectId
    public int compareByTime(Action a, Action b) {
        // Comparing with > and < rather than subtracting avoids overflow; ids 5 and 9 give -1, and
        // 9 and 5 give +1.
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
