package com.ralrivo.simplemobilewifi2;

//Keys of the contact's phone and e-mail fields, primary first
public final class ContactFields {
	public final static String[] phoneNumbers = new String[]{ "phone", "secondary_phone", "tertiary_phone" };
	public final static String[] phoneTypes = new String[]{ "phone_type", "secondary_phone_type", "tertiary_phone_type" };
	public final static String[] emails = new String[]{ "email", "secondary_email", "tertiary_email" };
	public final static String[] emailTypes = new String[]{ "email_type", "secondary_email_type", "tertiary_email_type" };
}
