package com.ralrivo.simplemobilewifi2;

/**
 * One row of the speeds table. Unlike ScanRow, time is stored as given rather than stamped at
 * insert. Fields start as zero or empty.
 */
public class SpeedRow
{	
	/** <QsExtract>
	 * Identifies the row in its table.
	 */
	public Long id;
	public Long time;
	public String cellid;
	public String bssid;
	public String ssid;
	public Integer mobilerssi;
	public Integer wifirssi;
	public Long throughput;
	public Double latitude;
	public Double longitude;
	public Long accuracy;
	
	/**<QsExtract>
	 * Reference to parent collection.
	 */
	final SpeedTable table;

	/**<QsExtract>
	 * Constructs.
	 * @param theTable To be saved in field.
	 */	
    public SpeedRow(SpeedTable theTable)
    {
    	table = theTable;
       	id = 0L;
    	time = 0L;
		cellid = "";
		bssid = "";
		ssid = "";  	
		mobilerssi = 0;
		wifirssi = 0;
		throughput = 0L;
		latitude = 0.0;
		longitude = 0.0;
		accuracy = 0L;
    }
    
    
    
    
    
}
