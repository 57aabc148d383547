package com.ralrivo.simplemobilewifi2;

/**
 * Values indicating when to manage the state of the wireless radios
 */
public enum BxLibrary$RadioManagementMode
{
	/**
	 * Manage the state of the radios only when the screen is off
	 */
	SCREEN_OFF_ONLY,

	/**
	 * Manage the state of the radios regardless of whether the screen turns on or off
	 */
	SCREEN_ON_OFF;
};
