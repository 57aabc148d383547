package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class CountersResetTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;

	CountersResetTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "CountersReset");

		try {
			// Reset current stored value
			if (BxApproval.association.isOpen()) {
				BxApproval.association.close();								
				try {
					LockManager.acquire(LockKind.APPROVAL_SESSION);
					BxApproval.association.recordSession(BxApproval.association.getSessionStart(),
										   BxApproval.association.getSessionId(),
										   approval.app.getCellMonitor().snapshotCounters().wifiRx,
										   approval.app.getCellMonitor().snapshotCounters().wifiTx,
										   Clock.getCurrentTime() - BxApproval.association.getSessionStart(),
										   approval.app.getScanCache().getConnectedIpAddress(),
										   approval.app.getScanCache().getConnectedRssi(),
										   approval.app.getScanCache().getConnectedChannel(),
										   approval.app.getScanCache().getConnectedLinkSpeed(),
										   -1L);
				} finally {
					LockManager.release(LockKind.APPROVAL_SESSION); 
				}
			}

		}  catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
