package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class ScreenOffTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;

	ScreenOffTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "ScreenOff");

		try {
			approval.setScreenOn(false);
			approval.requestPeriodicScan();
			approval.rescheduleCheck();

		}  catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
