package com.ralrivo.simplemobilewifi2;

import android.content.Intent;

public class TunnelVpnControl implements VpnProvider
{
	private AppManager app = null;

	public TunnelVpnControl(AppManager app)
	{
		this.app = app;
	}

	public String getName() { return "Tunnel"; }

	public Boolean start(String tunnelName)
	{
		try
		{
			String appName = app.getConfigStore().getString("bx_vpn_name", "");

			if (appName.length() == 0)
				appName = app.getConfigStore().getString("bx_app_name", "");

			if (appName.length() == 0)
				appName = app.getConfigStore().getString("app_name", "");

			if (appName.length() == 0)
				appName = "VPN Service";

			TunnelVpnService.setSessionName(appName);

			TunnelVpnService.setServer(tunnelName);

			Intent intent = new Intent(app.getAppContext(), VpnPermissionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			app.getAppContext().startActivity(intent);
		
			return true;
		}
		catch (Exception e) { Logger.logError(e); }			

		return false;
	}

	public Boolean stop(String tunnelName)
	{
		try
		{
			Logger.log("Attempt to stop VPN service");

			app.getAppContext().stopService(new Intent(app.getAppContext(), TunnelVpnService.class));

			return true;
		}
		catch (Exception e) { Logger.logError(e); }			

		return false;
	}
}
