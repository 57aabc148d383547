package com.ralrivo.simplemobilewifi2;

public class Setting {
    final SettingsRegistry owner;

    public Integer minValue = 0;
    public Integer maxValue = 0;
    public Integer value = 0;
    public String key = "";
    public String text = "";
    public String hint = "";
    public Object data = null;
    public Object extra = null;
    public Long counter = 1L;

    public Setting(SettingsRegistry registry) {
        this.owner = registry;
    }
}
