/*
 * Holds one row of the frequents table in memory, with coordinates as decimals and the counts
 * column parsed into a FrequentStats. addFrequents sets state to -1 on each entry it matched to an
 * existing row.
 */
package com.ralrivo.simplemobilewifi2;

public class FrequentEntry {
    final FrequentsTable store;
    
    public Long id;
    public String bssid;
    public String ssid;
    public Double latitude;
    public Double longitude;
    public Long accuracy;
    public String security;
    public Integer rssi;
    public Integer channel;
    public Integer state;
    public FrequentStats stats;
    public Long time;
    
    public FrequentEntry(FrequentsTable store) {
        this.store = store;
        
        this.id = 0L;
        this.bssid = "";
        this.ssid = "";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.accuracy = 0L;
        this.security = "";
        this.rssi = 0;
        this.channel = 0;
        this.state = 0;
        this.stats = new FrequentStats(this.store);
        this.time = 0L;
    }
}
