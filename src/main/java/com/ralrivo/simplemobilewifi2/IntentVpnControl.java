package com.ralrivo.simplemobilewifi2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentVpnControl implements VpnProvider
{
	private AppManager app = null;

	public IntentVpnControl(AppManager app)
	{
		this.app = app;
	}

	public String getName() { return "Intent"; }

	public Boolean start(String intent)
	{
		try
		{
			String [] args = intent.split("\\|");

			Intent tunnelIntent = new Intent(args[0].trim());

			List<ResolveInfo> activities = app.getAppContext().getPackageManager().queryIntentActivities(tunnelIntent, PackageManager.MATCH_DEFAULT_ONLY);

			if (activities.size() > 0)
			{
				// Remaining "key:value" segments become intent extras
				for (Integer i = 2; args.length > i; i++)
				{
					Integer d = args[i].indexOf(":");

					tunnelIntent.putExtra(args[i].substring(0, d).trim(), args[i].substring(d + 1).trim());
				}

				app.getAppContext().startActivity(tunnelIntent);

				return true;
			}
			else { Logger.log("VPN start intent not registered"); }
		}
		catch (Exception e) { Logger.logError(e); }			

		return false;
	}

	public Boolean stop(String intent)
	{
		try
		{
			String [] args = intent.split("\\|");

			Intent tunnelIntent = new Intent(args[1].trim());

			List<ResolveInfo> activities = app.getAppContext().getPackageManager().queryIntentActivities(tunnelIntent, PackageManager.MATCH_DEFAULT_ONLY);

			if (activities.size() > 0)
			{
				for (Integer i = 2; args.length > i; i++)
				{
					Integer d = args[i].indexOf(":");

					tunnelIntent.putExtra(args[i].substring(0, d).trim(), args[i].substring(d + 1).trim());
				}

				app.getAppContext().startActivity(tunnelIntent);

				return true;
			}
			else { Logger.log("VPN stop intent not registered"); }
		}
		catch (Exception e) { Logger.logError(e); }			

		return false;
	}
}
