/*
 * Holds a trader's rssi value, kept in the traders rssi column.
 */
package com.ralrivo.simplemobilewifi2;

public class RssiStats{
	final TraderTable owner;
	//Constructor
	public RssiStats(TraderTable table){
		this.owner = table;
		this.rssi = 0; }
	public Integer rssi;
}
