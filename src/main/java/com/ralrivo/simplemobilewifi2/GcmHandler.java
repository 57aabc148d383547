package com.ralrivo.simplemobilewifi2;

import android.content.Intent;

/** The library's GCM handler: keeps the GCM device id and turns pushed messages into an action check */
public class GcmHandler {

	// owner
	final AppManager app;

	// constructor
	public GcmHandler(AppManager app) {
		this.app = app;
	}

	public String getGcmDeviceId() {
		return app.getPreferences().getString("GCMDeviceId", "");
	}

	public void setGcmDeviceId(String deviceId) {
		app.getPreferences().putString("GCMDeviceId", deviceId);
		app.getPreferences().commit();
	}

	/** A pushed message tells the app that actions wait on the server: poll for them */
	public Boolean handleGcmMessage(Intent intent) {
		if (intent == null || !"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) return false;
		Logger.log("GCM: Action check requested by " + intent.getStringExtra("from"));
		app.getUpdateScheduler().setCheckNeeded(true);
		return true;
	}
}
