package com.ralrivo.simplemobilewifi2;

public class CellEntry {
	public Long id;
	public String cellId;
	public String network;
	public String type;
	public String connection;
	public Double latitude;
	public Double longitude;
	public Long accuracy;
	public Integer rssi;
	public Long time;
	
	final CellTable owner;
	
	public CellEntry(CellTable owner) {
		this.owner = owner;
		id = (long)0;
		cellId = "";
		network = "";
		type = "";
		connection = "";
		latitude = (double)0;
		longitude = (double)0;
		accuracy = (long)0;
		rssi = 0;
		time = (long)0;
	}
}
