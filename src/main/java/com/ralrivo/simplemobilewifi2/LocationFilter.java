package com.ralrivo.simplemobilewifi2;

public class LocationFilter {
    final SettingsRegistry owner;

    public String continent = "";
    public String country = "";
    public String state = "";
    public String city = "";
    public Double west = 0.0D;
    public Double south = 0.0D;
    public Double east = 0.0D;
    public Double north = 0.0D;
    public Long time = 0L;
    public Long duration = 0L;

    public LocationFilter(SettingsRegistry registry) {
        this.owner = registry;
    }
}
