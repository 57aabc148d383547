/*
 * Holds a total count and a list of FrequentDay records, kept as JSON in the frequents counts
 * column.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class FrequentStats {
    final FrequentsTable store;
    
    public Long count;
    public ArrayList days;
    
    public FrequentStats(FrequentsTable store) {
        this.store = store;
        
        this.count = 0L;
        this.days = new ArrayList();
    }
}
