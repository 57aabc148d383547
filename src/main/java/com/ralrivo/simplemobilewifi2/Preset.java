package com.ralrivo.simplemobilewifi2;

public class Preset {
    final CaptivePortalHelper owner;
    public String name;
    public String config;

    public Preset(CaptivePortalHelper owner2, String name2, String config2) {
        this.owner = owner2;
        this.name = "";
        this.config = "";
        this.name = name2;
        this.config = config2;
    }
}
