package com.ralrivo.simplemobilewifi2;

/** Defines a message request */
public class MessageRequest {

	// owner
	final HttpPostClient owner;

	// constructor
	public MessageRequest(HttpPostClient parent) { 
		// set owner
        this.owner = parent;

		// set target
		this.target = null;
		this.message = "";
	}

	// properties
	public ReportTarget target;
	/**
	 * Sent by the message task together with the target as one tagged request.
	 */
	public String message;
}
