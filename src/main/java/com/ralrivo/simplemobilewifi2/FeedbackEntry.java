/*
 * Holds one row of the feedbacks table as public fields, with coordinates as decimals rather than
 * the stored integers. Every field starts at zero or empty except category, which defaults to 100.
 */
package com.ralrivo.simplemobilewifi2;

public class FeedbackEntry {
    final FeedbacksTable store;
    
    public Long id;
    public String bssid;
    public String ssid;
    public Double latitude;
    public Double longitude;
    public Long objectId;
    public String name;
    public String email;
    public Integer category;
    public String subject;
    public String message;
    public Long time;
    
    public FeedbackEntry(FeedbacksTable store) {
        this.store = store;
        
        this.id = 0L;
        this.bssid = "";
        this.ssid = "";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.objectId = 0L;
        this.name = "";
        this.email = "";
        this.category = 100;
        this.subject = "";
        this.message = "";
        this.time = 0L;
    }
}
