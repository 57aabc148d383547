package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class AccessedInternetTask extends AsyncTask<Void, Void, Void> {
	final BxApproval approval;

	AccessedInternetTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "AccessedInternet");

		try {

			// Try to discover if this is target network
			if (approval.app.getAlarmScheduler().getString(50).length()>0) {
				Integer iNetType = approval.app.getWifiDatabase().getType();
				if ((iNetType==1 || iNetType==3) && approval.app.getScanCache().isConnected()) {
					String sIp = approval.app.getScanCache().getSecurityOf("", BxApproval.association.getSessionId());
					if (approval.app.getServicePolicy().isProviderAllowed(sIp)) {
						approval.app.getServicePolicy().startVpn(approval.app.getWifiDatabase().getVpnParams());
						approval.app.getWifiDatabase().setVpn(1);
					}
				}
			}

		 }  catch (Throwable t) {
			 Logger.error(t);
	   }

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
