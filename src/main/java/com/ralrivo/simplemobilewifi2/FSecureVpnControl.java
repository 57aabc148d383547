package com.ralrivo.simplemobilewifi2;

public class FSecureVpnControl implements VpnProvider
{
	private AppManager app = null;

	public FSecureVpnControl(AppManager app)
	{
		this.app = app;
	}

	public String getName() { return "FSecure"; }

	public Boolean start(String tunnelName)
	{
		return false;
	}

	public Boolean stop(String tunnelName)
	{
		return false;
	}
}
