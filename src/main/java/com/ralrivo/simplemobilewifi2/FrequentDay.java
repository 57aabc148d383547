/*
 * Holds one day record of a frequent network's stats. parseStats keeps it only when timeOfDay is
 * above 0, and toJson writes its four buckets back as one combined value.
 */
package com.ralrivo.simplemobilewifi2;

public class FrequentDay {
    final FrequentsTable store;
    
    public Integer timeOfDay;
    public Integer dayOfWeek;
    public Long count;
    public Long bucketTwo;
    public Long bucketOne;
    public Long bucketThree;
    public Long bucketFour;
    
    public FrequentDay(FrequentsTable store) {
        this.store = store;
        
        this.timeOfDay = 0;
        this.dayOfWeek = 0;
        this.count = 0L;
        this.bucketTwo = 0L;
        this.bucketOne = 0L;
        this.bucketThree = 0L;
        this.bucketFour = 0L;
    }
}
