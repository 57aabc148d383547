/*
 * Holds one blacklist row as BlacklistTable loads or builds it, with its position in degrees and a
 * reference back to the owning table.
 */
package com.ralrivo.simplemobilewifi2;

public class BlacklistEntry {
    final BlacklistTable table;

    public Long id;
    public String bssid;
    public String ssid;
    public String name;
    public String address;
    public Double latitude;
    public Double longitude;
    public Long end;
    public Boolean notAvailable;
    public Integer reason;
    public Long groupId;

    /**
     * Starts every field at an empty or zero value, so columns a loader does not read, such as
     * name and address, stay empty strings.
     */
    public BlacklistEntry(BlacklistTable t) {
        this.table = t;
        this.id = 0L;
        this.bssid = "";
        this.ssid = "";
        this.name = "";
        this.address = "";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.end = 0L;
        this.notAvailable = false;
        this.reason = 0;
        this.groupId = 0L;
    }

}
