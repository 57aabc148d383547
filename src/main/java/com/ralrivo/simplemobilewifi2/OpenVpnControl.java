package com.ralrivo.simplemobilewifi2;

import android.content.Intent;

public class OpenVpnControl implements VpnProvider
{
	private AppManager app = null;

	public OpenVpnControl(AppManager app)
	{
		this.app = app;
	}

	public String getName() { return "OpenVPN"; }

	public Boolean start(String tunnelName)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("net.openvpn.openvpn");
			intent.setClassName("net.openvpn.openvpn", "net.openvpn.openvpn.OpenVPNClient");
			intent.putExtra("net.openvpn.openvpn.AUTOSTART_PROFILE_NAME",
				tunnelName.length() <= 0 ? "vpn.tunnelhost.example [tunnel-vpn]" : tunnelName);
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
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("net.openvpn.openvpn");
			intent.setClassName("net.openvpn.openvpn", "net.openvpn.openvpn.OpenVPNDisconnect");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			app.getAppContext().startActivity(intent);
		
			return true;
		}
		catch (Exception e) { Logger.logError(e); }			

		return false;
	}
}
