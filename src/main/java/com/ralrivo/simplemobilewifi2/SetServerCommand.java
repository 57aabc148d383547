/*
 * For the page name "setserver", in any case, stores the JSON "url" value as the cache store's
 * server URL and returns true; other names return false.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class SetServerCommand
	implements CommandHandler
{

	private AppManager host;

	public SetServerCommand(AppManager appManager)
	{
		host = null;
		host = appManager;
	}

	@Override
	public Boolean handleCommand(Action action, String fromPage, JSONObject fromHere)
	{
		try
		{
			if (fromPage.equalsIgnoreCase("setserver"))
			{
				// A missing "url" or a null fromPage throws, is logged, and yields false.
				String newurl = fromHere.getString("url");
				host.getCacheStore().setServerUrl(newurl);
				return Boolean.valueOf(true);
			}
		} catch (Exception e)
		{
			Logger.error(e);
		} 
		return Boolean.valueOf(false);
	}
}
