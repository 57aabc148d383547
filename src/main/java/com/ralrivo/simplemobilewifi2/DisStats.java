/*
 * Holds the dis* statistics of one Trader, each stored in a matching traders column; all start at
 * zero except disNoInternet, whose null means unknown and is stored as 2.
 */
package com.ralrivo.simplemobilewifi2;

public class DisStats{
	final TraderTable owner;
	//Constructor
	public DisStats(TraderTable table){
		this.owner = table;
		this.disRssi = 0;
		this.disEncoding = 0;
		this.disLatency = 0;
		this.disLoss = 0;
		this.disThroughput = 0L;
		this.disUploadThroughput = 0L;
		this.disNoInternet = null; }
	public Integer disRssi;
	public Integer disEncoding;
	public Integer disLatency;
	public Integer disLoss;
	public Long disThroughput;
	public Long disUploadThroughput;
	public Boolean disNoInternet;
}
