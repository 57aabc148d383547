/*
 * Holds one network's data as public fields: first and last seen times, identifiers, security,
 * channel, rssi, a seen count, a location with accuracy, and a samples list that starts empty.
 * Every other field starts at zero or empty.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class NetworkRecord {
    final NetworksTable owner;
    
    public Long firstSeen;
    public Long lastSeen;
    public String bssid;
    public String ssid;
    public String security;
    public Integer channel;
    public Integer rssi;
    public Long seenCount;
    public Double latitude;
    public Double longitude;
    public Long accuracy;
    public ArrayList samples;
    
    public NetworkRecord(NetworksTable owner) {
        this.owner = owner;
        
        this.firstSeen = 0L;
        this.lastSeen = 0L;
        this.bssid = "";
        this.ssid = "";
        this.security = "";
        this.channel = 0;
        this.rssi = 0;
        this.seenCount = 0L;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.accuracy = 0L;
        this.samples = new ArrayList();
    }
}
