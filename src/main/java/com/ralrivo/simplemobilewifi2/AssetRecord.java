/*
 * Holds one assets row for AssetStore; a new record starts with zero numbers and empty strings.
 */
package com.ralrivo.simplemobilewifi2;

public class AssetRecord
{
	final AssetStore owner;
    public Long id;
    public String tag;
    public String html;
    public String url;
    public Long time;
    public Long updated;

	public AssetRecord(AssetStore owner)
	{
		this.owner=owner;
		id = 0L;
		tag = "";
		html = "";
		url = "";
		time = 0L;
		updated = 0L;
	}
}
