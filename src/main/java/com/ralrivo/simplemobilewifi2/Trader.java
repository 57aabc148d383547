/*
 * Holds one row of the traders table as a mutable record that TraderTable fills from a cursor or a
 * server reply and writes back. The defaults match the fallbacks in handleJson, such as iconRgb -1
 * and complex 1. Each instance gets its own RssiStats, DisStats and BlaStats, all bound to the
 * same table.
 */
package com.ralrivo.simplemobilewifi2;

public class Trader{
	final TraderTable owner;
	//Constructor
	public Trader(TraderTable table){
		this.owner = table;
		this.rowId = 0L;
		this.name = "";
		this.tag = "";
		this.iconUrl = "";
		this.iconRgb = -1;
		this.termsUrl = "";
		this.notification = "";
		this.captive = "";
		this.complex = 1;
		this.bssid = "";
		this.ssid = "";
		this.presharedKey = "";
		this.security = "";
		this.latitude = 0D;
		this.longitude = 0D;
		this.range = 0L;
		this.rssi = new RssiStats(this.owner);
		this.disStats = new DisStats(this.owner);
		this.blaStats = new BlaStats(this.owner);
		this.objectId = 0L;
		this.time = 0L;
		this.updated = 0L; }
	public Long rowId;
	public String name;
	public String tag;
	public String iconUrl;
	public Integer iconRgb;
	public String termsUrl;
	public String notification;
	public String captive;
	public Integer complex;
	public String bssid;
	public String ssid;
	public String presharedKey;
	public String security;
	/**
	 * Plain values here; the table stores them multiplied by one million.
	 */
	public Double latitude;
	public Double longitude;
	public Long range;
	public RssiStats rssi;
	public DisStats disStats;
	public BlaStats blaStats;
	public Long objectId;
	/**
	 * time is set by the table to its local write time in seconds; updated carries the server's
	 * stamp.
	 */
	public Long time;
	public Long updated;
}
