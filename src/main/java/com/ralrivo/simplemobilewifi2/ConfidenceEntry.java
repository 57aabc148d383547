package com.ralrivo.simplemobilewifi2;

public class ConfidenceEntry {
	public Long id;
	public String bssid;
	public String ssid;
	public Double latitude;
	public Double longitude;
	public Long verified;
	public Long time;
	
	final ConfidenceTable owner;
	
	public ConfidenceEntry(ConfidenceTable owner) {
		this.owner = owner;
		id = (long)0;
		bssid = "";
		ssid = "";
		latitude = (double)0;
		longitude = (double)0;
		verified = (long)0;
		time = (long)0;
	}
}
