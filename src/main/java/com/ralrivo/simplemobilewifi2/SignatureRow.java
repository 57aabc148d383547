package com.ralrivo.simplemobilewifi2;

/**
 * One row of the signatures table. ssidcode holds the value from hashSsid, not the SSID text, and
 * fields start at zero.
 */
public class SignatureRow
{                                 
	/** <QsExtract>
	 * Identifies the row in its table.
	 */
 	public Long id;
 	public Long ssidcode;
  	public Long time;

    /**<QsExtract>
     * Reference to parent collection.
     */
   	final SignatureTable table;

   	/**<QsExtract>
   	 * Constructs.
   	 * @param theTable To be saved in field.
   	 */
    public SignatureRow(SignatureTable theTable)
    {
       	table = theTable;
       	id = 0L;
    	ssidcode = 0L;
    	time = 0L;
   	}

   	
}
