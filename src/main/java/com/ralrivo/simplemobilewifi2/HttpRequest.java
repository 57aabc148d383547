/*
 * Holds one queued HTTP call: HttpRequestThread reads the method to choose GET or POST, and passes
 * the url, post data, cookie, token and IV to the owning client.
 */
package com.ralrivo.simplemobilewifi2;

/** Defines an HTTP request */
public class HttpRequest {

	// owner
	final HttpPostClient owner;

	// constructor
	public HttpRequest(HttpPostClient parent) {
		// set owner
        this.owner = parent;

		// set fields
		this.target = null;
		this.label = "";
		this.method = HttpMethod.GET;
		this.url = "";
		this.postData = "";
		this.cookie = "";
		// An empty key makes HttpRequestThread send and read the body without encryption.
		this.cipherKey = "";
		this.token = "";
		this.cipherIv = "";
		this.timeoutMs = 0;
	}

	// properties
	public ReportTarget target;
	public String label;
	public HttpMethod method;
	public String url;
	public String postData;
	public String cookie;
	public String cipherKey;
	public String token;
	public String cipherIv;
	public Integer timeoutMs;
}
