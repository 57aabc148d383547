package com.ralrivo.simplemobilewifi2;

/** Defines an HTTP method */
public enum HttpMethod {
	/**
	 * The request thread sends GET with the URL alone and POST with the post data.
	 */
	GET,
	POST
}
