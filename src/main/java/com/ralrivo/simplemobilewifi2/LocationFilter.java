package com.ralrivo.simplemobilewifi2;

public class LocationFilter {
    final SettingsRegistry owner;

    public String name = "";
    public String host = "";
    public String address = "";
    public String region = "";
    public Double latitude = 0.0D;
    public Double longitude = 0.0D;
    public Double speed = 0.0D;
    public Double accuracy = 0.0D;
    public Long time = 0L;
    public Long duration = 0L;

    public LocationFilter(SettingsRegistry registry) {
        this.owner = registry;
    }
}
