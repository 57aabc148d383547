/*
 * Orders FrequentEntry objects for the sort in getFrequents by comparing stats.count first and
 * rssi second. It returns 0 only when both values are equal.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.Comparator;

class FrequentComparator implements Comparator {
    final FrequentsTable store;
    
    FrequentComparator(FrequentsTable store) {
        this.store = store;
        
    }
    
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareFrequents((FrequentEntry) lhs, (FrequentEntry) rhs);
        
    }
    
    // higher count first, then stronger signal first
    public int compareFrequents(FrequentEntry lhs, FrequentEntry rhs) {
        // The result starts at -1 (lhs first) and changes only when lhs is smaller. E.g. counts 5
        // and 3 give -1; with equal counts, rssi -40 against -70 gives -1, and -70 against -40
        // gives 1.
        int retval = -1;
        
        if ((lhs.stats.count <= rhs.stats.count)) {
            if ((lhs.stats.count < rhs.stats.count)) {
                retval = 1;
                
            } else {
                if ((lhs.rssi <= rhs.rssi)) {
                    if ((lhs.rssi < rhs.rssi)) {
                        retval = 1;
                        
                    } else {
                        retval = 0;
                        
                    }
                }
            }
        }
        return retval;
        
    }
}
