package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class ScreenOnTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;

	ScreenOnTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "ScreenOn");

		try {
			approval.setScreenOn(true);
			approval.requestPeriodicScan();
			approval.rescheduleCheck();

		}  catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
