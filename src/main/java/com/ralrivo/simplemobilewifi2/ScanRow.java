package com.ralrivo.simplemobilewifi2;

/**
 * One row of the availables table. Every field starts as zero or an empty string, never null, and
 * latitude and longitude are held in degrees.
 */
public class ScanRow
{	
	/** <QsExtract>
	 * Identifies the row in its table.
	 */
	public Long id;
	public String bssid;
	public String ssid;
	public Double latitude;
	public Double longitude;
	public Long accuracy;
	public Long altitude;
	public Float pressure;
	public String security;
	public Integer rssi;
	public Integer channel;
	public String cellid;
	public Long time;
	
	/**<QsExtract>
	 * Reference to parent collection.
	 */
	final ScanTable table;

	/**<QsExtract>
	 * Constructs.
	 * @param theTable To be saved in field.
	 */
    public ScanRow(ScanTable theTable)
    {
    	table = theTable;
    	id = 0L;
		bssid = "";
		ssid = "";  				
		latitude = 0.0;
		longitude = 0.0;
		accuracy = 0L;
		altitude = 0L;
		pressure = 0.0f;
		security = "";
		rssi = 0;
		channel = 0;
		cellid = "";
		time = 0L;
    }	
}
