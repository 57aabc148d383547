package com.ralrivo.simplemobilewifi2;

public class ConfiguredEntry {
    final ConfiguredTable owner;

    public Long id = 0L;
    public String label = "";
    public String network = "";
    public Long time = 0L;

    public ConfiguredEntry(ConfiguredTable table) {
        this.owner = table;
    }
}
