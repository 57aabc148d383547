package com.ralrivo.simplemobilewifi2;

public class ConnectedEntry {
	public Long id;
	public String ssid;
	public Long time;
	
	final ConnectedTable owner;
	
	public ConnectedEntry(ConnectedTable owner) {
		this.owner = owner;
		id = (long)0;
		ssid = "";
		time = (long)0;
	}
}
