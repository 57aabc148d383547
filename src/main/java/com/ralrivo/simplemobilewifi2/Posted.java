/*
 * Holds one recorded name with its row id and a time, defaulting to 0 and empty.
 */
package com.ralrivo.simplemobilewifi2;

public class Posted {
	final PostedTable owner;
	
	public Long rowId;
	public String name;
	public Long time;

	public Posted(PostedTable ownerIn) {
		owner = ownerIn;
		
		rowId = 0L;
		name = "";
		time = 0L;
	}
}
