package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

class RequestPreapprovalTask extends AsyncTask
{
	final PlacesRefreshRunnable host;

	RequestPreapprovalTask(PlacesRefreshRunnable host) { this.host = host; }

	@Override
	protected Object doInBackground(Object[] params)
	{
		return runPreapproval((Void[])params);
	}

	protected Void runPreapproval(Void... params) 
	{
		AsyncTaskMonitor.trackTask(this, "RequestPreapproval");

        try 
        {
			Double lat = PreapprovalManager.app.getPerformanceMonitor().getLatitude();
			Double lng = PreapprovalManager.app.getPerformanceMonitor().getLongitude();
			Long acc = PreapprovalManager.app.getPerformanceMonitor().getAccuracy();

			if ((lat == 0.0 && lng == 0.0) || (!PreapprovalManager.app.getPerformanceMonitor().isGpsEnabled() && !PreapprovalManager.app.getPerformanceMonitor().isNetworkEnabled()))
			{
				if (PreapprovalManager.app.getScanCache().scanNetworks(true).size() > 0)
				{
					String bssid = PreapprovalManager.app.getCacheStore().pickNearestKey((ArrayList)null);
				
					JSONObject place = PreapprovalManager.app.getCacheStore().getPlaceJson(bssid);

					lat = place.optDouble("lat", lat);
					lng = place.optDouble("lng", lng);
					acc = 0L;
				}
			}

            host.owner.setLastWifiTicks(Clock.getCurrentTime());
			host.owner.requestPreapprovals(lat, lng, acc, PreapprovalManager.app.getAlarmScheduler().getInt(49));
		} 
        catch (Throwable t) { Logger.logError(t); }

		AsyncTaskMonitor.untrackTask(this);

        return null;
	}
}
