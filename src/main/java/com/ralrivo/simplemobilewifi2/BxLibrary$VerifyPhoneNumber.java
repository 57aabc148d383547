package com.ralrivo.simplemobilewifi2;

/**
 * Interface to verify a phone number
 */
public interface BxLibrary$VerifyPhoneNumber
{
	/**
	 * This event is raised if the phone number is known
	 */
	abstract void onVerify(String phoneNumber);

	/**
	 * This event is raised if the phone number is not known
	 */
	abstract void onNotSupported();

	/**
	 * This event is raised to indicate an error
	 */
	abstract void onError();
}
