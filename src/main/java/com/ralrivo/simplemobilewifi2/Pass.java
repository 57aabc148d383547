/*
 * Holds one row of the passes table. Numbers start at 0 and text starts empty, while roaming
 * starts as null, which PassTable stores as 2 to mean not specified.
 */
package com.ralrivo.simplemobilewifi2;

public class Pass {
	final PassTable owner;
	
	public Long rowId;
	public Long start;
	public Long duration;
	public Long repeat;
	public Long limitTime;
	public Long limitBytes;
	public String limitSsids;
	public String regions;
	public String mccmnc;
	public String cellIds;
	public Boolean roaming;
	public String countries;
	public String tags;
	public Long time;
	public Long updated;
	public Long objectId;

	public Pass(PassTable ownerIn) {
		owner = ownerIn;
		
		rowId = 0L;
		start = 0L;
		duration = 0L;
		repeat = 0L;
		limitTime = 0L;
		limitBytes = 0L;
		limitSsids = "";
		regions = "";
	    mccmnc = "";
	    cellIds = "";
		roaming = null;
		countries = "";
		tags = "";
		time = 0L;
		updated = 0L;
		objectId = 0L;
	}
}
