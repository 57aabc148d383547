/*
 * Holds a labelled span with start, end and duration values, all starting at zero or empty, tied
 * to a NetworksTable.
 */
package com.ralrivo.simplemobilewifi2;

public class Session {
    final NetworksTable owner;
    
    public Long startTime;
    public String label;
    public Long endTime;
    public Long duration;
    
    public Session(NetworksTable owner) {
        this.owner = owner;
        
        this.startTime = 0L;
        this.label = "";
        this.endTime = 0L;
        this.duration = 0L;
    }
}
