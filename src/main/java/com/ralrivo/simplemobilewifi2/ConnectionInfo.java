/*
 * Holds one connection's settings and filters as public boxed fields, and the constructor gives
 * every field a non-null default. Text fields start empty and most numbers start at 0. enabled
 * starts true, retries starts at 1 and maxBytes starts at Long.MAX_VALUE. priority, signalLevel
 * and flags take values from Constants, and owner keeps the Constants instance passed in.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class ConnectionInfo {
	final Constants owner;
	
	public Long passId;
	public Integer priority;
	public String title;
	public String description;
	public String address;
	public Boolean enabled;
	public ArrayList<String> tagList;
	public String ssidFilter;
	public String regionFilter;
	public String cellFilter;
	public Double latitude;
	public Double longitude;
	public Long startTime;
	public Long endTime;
	public Integer signalLevel;
	public Long minDuration;
	public Long maxDuration;
	public Long interval;
	public Float minDistance;
	public String notes;
	public Long createdAt;
	public Float maxDistance;
	public String extra;
	public Long maxBytes;
	public Long usedBytes;
	public Long usedTime;
	public Long startOffset;
	public Long endOffset;
	public Integer retries;
	public Double accuracy;
	public Double speed;
	public Integer flags;

	public ConnectionInfo(Constants ownerIn) {
		owner = ownerIn;
		
		passId = 0L;
		priority = Constants.TYPE_LEARNED;
		title = "";
		description = "";
		address = "";
		enabled = true;
		// Each instance gets its own list, so tags added to one ConnectionInfo never show up in
		// another.
		tagList = new ArrayList<String>();
		ssidFilter = "";
		regionFilter = "";
		cellFilter = "";
		latitude = 0D;
		longitude = 0D;
		startTime = 0L;
		endTime = 0L;
		signalLevel = Constants.MATCH_EXACT;
		minDuration = 0L;
		maxDuration = 0L;
		interval = 0L;
		minDistance = 0F;
		notes = "";
		createdAt = 0L;
		maxDistance = 0F;
		extra = "";
		maxBytes = Long.MAX_VALUE;
		usedBytes = 0L;
		usedTime = 0L;
		startOffset = 0L;
		endOffset = 0L;
		retries = 1;
		accuracy = 0D;
		speed = 0D;
		flags = Constants.RESULT_NONE;
	}
}
