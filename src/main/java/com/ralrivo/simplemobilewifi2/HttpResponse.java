package com.ralrivo.simplemobilewifi2;

/** Defines an HTTP response */
public class HttpResponse {

	// owner
	final HttpPostClient owner;

	// constructor
	public HttpResponse(HttpPostClient parent) {
		// set owner
        this.owner = parent;
		// create fields
		this.request = null;
		this.body = "";
		this.finalUrl = "";
		// Stays zero until the request thread stamps it with the clock after the reply is
		// processed.
		this.responseTime = (long) 0;
	}

	// properties
	public HttpRequest request;
	public String body;
	public String finalUrl;
	public Long responseTime; 
}
