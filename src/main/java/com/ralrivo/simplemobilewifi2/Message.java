/*
 * Holds one stored message; a new instance starts with empty text, time 0 and unread true until
 * getMessages fills it from a row.
 */
package com.ralrivo.simplemobilewifi2;

public class Message {
	final MessageTable owner;
	
	public Long messageId;
	public String name;
	public String email;
	public String subject;
	public String body;
	public String link;
	public Boolean unread;
	public Long time;

	public Message(MessageTable ownerIn) {
		owner = ownerIn;
		
		messageId = 0L;
		name = "";
		email = "";
		subject = "";
		body = "";
		link = "";
		unread = true;
		time = 0L;
	}
}
