package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.Toast;

class MapHotspotsClickListener implements View.OnClickListener {
	final SpotWiFi activity;
	MapHotspotsClickListener(SpotWiFi activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View button) {
		try {
			activity.dismissDialog(button);
			
			activity.trackEvent("ui_map_download_hotspots");
		    Toast.makeText(button.getContext(), button.getContext().getString(R.string.msg_downloading_hotspots), Toast.LENGTH_LONG).show();
			activity.startLoadingTask();
			com.google.android.gms.maps.c map = activity.getMap();
			if(map != null){
				com.google.android.gms.maps.b.x mb = map.f().a();
				Double region_lat = (mb.b.a + mb.c.a) / 2;
				Double region_lon = (mb.b.b + mb.c.b) / 2;
				activity.selectedHotspotId = -1;
				SpotWiFi.app.getEventBuffer().requestHotspots(region_lat, region_lon, 0L, SpotWiFi.app.getAlarmScheduler().getInt(49), 1, true, false, null);
			}
		} catch (Throwable ex){
			Logger.logError(ex);
		}
	}
}
