package com.ralrivo.simplemobilewifi2;

class RefreshRunnable2 implements Runnable {
	final SpotWiFi activity;
	RefreshRunnable2(SpotWiFi activity){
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
