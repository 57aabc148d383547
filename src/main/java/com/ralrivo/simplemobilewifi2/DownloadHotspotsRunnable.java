package com.ralrivo.simplemobilewifi2;

class DownloadHotspotsRunnable implements Runnable {
	final SpotWiFi activity;
	DownloadHotspotsRunnable(SpotWiFi activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		try {
			activity.downloadHotspotsInView(false);
		} catch (Throwable ex){
			Logger.logError(ex);
		}
	}
}
