package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

class ForgetHotspotClickListener implements View.OnClickListener {
	
	final SpotWiFi activity;
	final BxLibrary.Hotspot hotspot;
	
	ForgetHotspotClickListener(SpotWiFi act, BxLibrary.Hotspot h) {
		activity = act;
		hotspot = h;
	}
	
	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(v);
			activity.showHint();

			AsyncTask<Void, Void, Void> forgetHotspot = new ForgetHotspotTask(this);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				forgetHotspot.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				forgetHotspot.execute(new Void[0]);
			}
			
		} catch (Throwable error) {
			Logger.logError(error);
		}			
	}
	
}
