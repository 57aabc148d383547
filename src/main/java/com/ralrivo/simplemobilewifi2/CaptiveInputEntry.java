package com.ralrivo.simplemobilewifi2;

public class CaptiveInputEntry {
	public Long id;
	public String ssid;
	public Integer priority;
	public String type;
	public String name;
	public String value;
	public Boolean populated;
	
	final CaptiveInputTable owner;
	
	public CaptiveInputEntry(CaptiveInputTable owner) {
		this.owner = owner;
		id = (long)0;
		ssid = "";
		priority = 0;
		type = "";
		name = "";
		value = "";
		populated = false;
	}
}
