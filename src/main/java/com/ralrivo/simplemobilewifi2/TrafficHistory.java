/*
 * Keeps up to 50 recent rate samples with their times, both as lists for callers and as
 * semicolon-joined strings stored in preferences under the key plus Bps and Times. The constructor
 * loads the strings and parses them into the lists. addSample appends to both forms and trims
 * them, and save writes the strings back.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class TrafficHistory
{
	private AppManager settings = null;
	private String key = "";
	private String bpsData = "";
	private String timesData = "";
	private ArrayList bpsValues = new ArrayList();
	private ArrayList timeValues = new ArrayList();
	
	public TrafficHistory(CellMonitor monitor, AppManager context, String historyKey)
    {
		settings = context;
		key = historyKey;
		bpsData = settings.getPreferences().getString(key + "Bps", "");
		
		if (bpsData.length() > 0)
		{
			String[] values = bpsData.split(";");
			for (String bps : values)
			{
				bpsValues.add(Long.parseLong(bps));
			}
		}

		timesData = settings.getPreferences().getString(key + "Times", "");
		
		if (timesData.length() > 0)
		{
			String[] times = timesData.split(";");
			for (String t : times)
			{
				timeValues.add(Long.parseLong(t));
			}
		}
	}

	public void addSample(Long bps)
	{
		try
		{		
			Long t = Clock.getCurrentTime();
			
			// Lists loaded from preferences may differ in length; dropping the oldest entries of
			// the longer one keeps values and times paired by index.
			while (bpsValues.size() > timeValues.size())
				bpsValues.remove(0);
			while (timeValues.size() > bpsValues.size())
				timeValues.remove(0);
			
			bpsValues.add(bps);
			timeValues.add(t);
			
			bpsData = bpsData + (bpsData.length() > 0 ? ";" : "") + bps.toString();
			timesData = timesData + (timesData.length() > 0 ? ";" : "") + t.toString();
			
			while (bpsValues.size() > 50)
			{
				bpsValues.remove(0);
				// The oldest entry leaves the joined string as well, e.g. "5;7;9" becomes "7;9".
				bpsData = bpsData.substring(bpsData.indexOf(";") + 1);
			}

			while (timeValues.size() > 50)
			{
				timeValues.remove(0);
				timesData = timesData.substring(timesData.indexOf(";") + 1);
			}
		}
		catch (OutOfMemoryError ex)
		{
			// Ignore
		}
		catch (Exception ex)
		{
			// Ignore
		}
	}

	public void save()
	{
		try
		{
			settings.getPreferences().putString(key + "Bps", bpsData);
			settings.getPreferences().putString(key + "Times", timesData);
		}
		catch (Exception ex)
		{
			Logger.logException(ex);
		}
	}

	/**
	 * Returns the internal list itself, so callers see samples added later.
	 */
	public ArrayList getValues()
	{
		return bpsValues;
	}
	
	public ArrayList getTimes()
	{
		return timeValues;
	}
}
