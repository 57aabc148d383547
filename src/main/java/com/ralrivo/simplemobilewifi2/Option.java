/*
 * Groups a label and an integer type with a ConnectionInfo; the constructor arguments replace the
 * defaults it sets first.
 */
package com.ralrivo.simplemobilewifi2;

public class Option {
	final Constants owner;
	
	public String label;
	public Integer type;
	public ConnectionInfo settings;

	public Option(Constants ownerIn, String labelIn, Integer typeIn, ConnectionInfo settingsIn) {
		owner = ownerIn;

		label = "";
		type = Constants.RESULT_NONE;
		settings = null;
		
		label = labelIn;
		type = typeIn;
		settings = settingsIn;
	}

}
