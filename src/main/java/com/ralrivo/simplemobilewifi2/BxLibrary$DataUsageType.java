package com.ralrivo.simplemobilewifi2;

/**
 * Types of data usage
 */
public enum BxLibrary$DataUsageType
{
	/**
	 * Wi-Fi data usage
	 */
	WIFI,

	/**
	 * Mobile data usage
	 */
	MOBILE,

	/**
	 * Total data usage
	 */
	TOTAL;
};
