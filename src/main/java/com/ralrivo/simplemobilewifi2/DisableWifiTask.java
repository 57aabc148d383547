package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class DisableWifiTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;
	final Boolean forceDisable;

	DisableWifiTask(BxApproval approval, Boolean forceDisable) {
		this.approval = approval;
		this.forceDisable = forceDisable;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "DisableWifi");

		try {

			if (!approval.app.getHistoryTracker().isScreenOn() && !approval.app.getAlarmScheduler().getBoolean(87) && !forceDisable) {
				if (approval.app.getSignalMonitor().getForegroundPackage().length()>0) {
					approval.scanAllowed = true;
					approval.app.getScanCache().disableWifi();
				} else {
					Logger.info("APP Won't disable wifi due to screen");
				}
			} else {
				approval.scanAllowed = true;
				approval.app.getScanCache().disableWifi();
			}

			if (approval.app.getScanCache().isWifiEnabled()) {
				approval.setEnabledWifiTicks(Clock.getCurrentTime());
			} else {
				approval.setEnabledWifiTicks(0L);
			}

		} catch (Throwable t) {
			Logger.error(t, false);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
