package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class CheckApprovedVisitedTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;

	CheckApprovedVisitedTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "CheckApprovedVisited");

		try {
			BxApproval.association.close();
			approval.checkConnection();
		} catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
