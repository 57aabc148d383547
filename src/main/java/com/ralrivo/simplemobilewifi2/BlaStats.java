package com.ralrivo.simplemobilewifi2;

public class BlaStats{
	final TraderTable owner;
	//Constructor
	public BlaStats(TraderTable table){
		this.owner = table;
		this.failedAssociation = 0L;
		this.notApproved = 0L;
		this.shortConnection = 0L;
		this.noInternet = 0L;
		this.slowInternet = 0L;
		this.poorConnection = 0L;
		this.interventionLong = 0L;
		this.interventionShort = 0L;
		this.captiveBssid = 0L;
		this.captiveSsid = 0L;
		this.invalidSslCert = 0L; }
	public Long failedAssociation;
	public Long notApproved;
	public Long shortConnection;
	public Long noInternet;
	public Long slowInternet;
	public Long poorConnection;
	public Long interventionLong;
	public Long interventionShort;
	public Long captiveBssid;
	public Long captiveSsid;
	public Long invalidSslCert;
}
