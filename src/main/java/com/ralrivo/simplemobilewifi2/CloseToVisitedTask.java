package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class CloseToVisitedTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;

	CloseToVisitedTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "CloseToVisited");

		try {
			Logger.info("APP Start scan for previous visited");
			if (approval.app.getScanCache().isWifiEnabled()) {
				approval.app.getScanCache().scanNetworks(false);
			}
			approval.scheduleScan(true);
			approval.rescheduleCheck();

		} catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
