package com.ralrivo.simplemobilewifi2;

/**
 * One row of the scouts table. Fields start as zero or empty, never null.
 */
public class ScoutRow
{	
	/** <QsExtract>
	 * Identifies the row in its table.
	 */
	public Long id;
	public String pattern;
	public String ssid;
	public Long time;
	
	/**<QsExtract>
	 * Reference to parent collection.
	 */
	final ScoutTable table;

	/**<QsExtract>
	 * Constructs.
	 * @param theTable To be saved in field.
	 */	
	public ScoutRow(ScoutTable theTable)
	{
		table = theTable;
    	id = 0L;
		pattern = "";
		ssid = "";  		
		time = 0L;		
	}
}
