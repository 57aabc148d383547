package com.ralrivo.simplemobilewifi2;

/**
 * Hotspot data
 */
public class BxLibrary$Hotspot
{
	final BxLibrary library;

	/**
	 * Hotspot identifier
	 */
	public Long id;

	/**
	 * Hotspot display name
	 */
	public String name;

	/**
	 * Hotspot BSSID
	 */
	public String BSSID;

	/**
	 * Hotspot SSID
	 */
	public String SSID;

	/**
	 * Hotspot address
	 */
	public String address;

	/**
	 * Geographic latitude
	 */
	public Double latitude;

	/**
	 * Geographic longitude
	 */
	public Double longitude;

	/**
	 * Creates a new instance of the class
	 */
	public BxLibrary$Hotspot(BxLibrary library)
	{
		this.library = library;
		this.id = 0L;
		this.name = "";
		this.BSSID = "";
		this.SSID = "";
		this.address = "";
		this.latitude = 0.0;
		this.longitude = 0.0;
		return;
	}
}
