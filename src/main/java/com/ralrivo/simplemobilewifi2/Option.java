package com.ralrivo.simplemobilewifi2;

public class Option {
	final PreapprovedStore owner;
	
	public String label;
	public Integer type;
	public ConnectionInfo settings;

	public Option(PreapprovedStore ownerIn, String labelIn, Integer typeIn, ConnectionInfo settingsIn) {
		owner = ownerIn;

		label = "";
		type = PreapprovedStore.RESULT_NONE;
		settings = null;
		
		label = labelIn;
		type = typeIn;
		settings = settingsIn;
	}

}
