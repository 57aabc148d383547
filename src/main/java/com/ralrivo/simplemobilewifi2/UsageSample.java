package com.ralrivo.simplemobilewifi2;

// Bytes of one network type ("MOBILE" or "WIFI") within a NetworkUsage
public class UsageSample {
    final NetworkUsage owner;

    public String name = "";
    public Long mbytes = 0L;
    public Long startBytes = 0L;
    public Long endBytes = 0L;

    public UsageSample(NetworkUsage usage) {
        this.owner = usage;
    }
}
