package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class InitialUserWifiTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;

	InitialUserWifiTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "InitialUserWifi");

		try {
			Logger.info("APP Enabling user wifi (initial)");
			approval.app.getScanCache().enableWifi();
			if (approval.app.getScanCache().isWifiEnabled()) {
				approval.setEnabledWifiTicks(Clock.getCurrentTime());
			} else {
				approval.setEnabledWifiTicks(0L);
			}

		}  catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
