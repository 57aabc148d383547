/*
 * Holds one analytics row: id, name and count, starting at zero, empty and zero.
 */
package com.ralrivo.simplemobilewifi2;

public class AnalyticsRecord
{
	final AnalyticsStore owner;
    public Long id;
    public String name;
	public Long count;

	public AnalyticsRecord(AnalyticsStore owner)
	{
		this.owner=owner;
		id = 0L;
		name = "";
		count = 0L;
	}
}
