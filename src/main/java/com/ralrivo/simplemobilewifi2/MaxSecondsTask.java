package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class MaxSecondsTask extends AsyncTask<Void, Void, Void> {
	final MaxSecondsScheduler scheduler;

	MaxSecondsTask(MaxSecondsScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "MaxSeconds");

		try {
			Logger.info("APP Check if max seconds reached");
			scheduler.approval.checkMaxSeconds();
		}  catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
