package com.ralrivo.simplemobilewifi2;

public class Counter {
    final SettingsRegistry owner;

    public String label = "";
    public Long total = 0L;
    public Long count = 0L;

    public Counter(SettingsRegistry registry) {
        this.owner = registry;
    }
}
