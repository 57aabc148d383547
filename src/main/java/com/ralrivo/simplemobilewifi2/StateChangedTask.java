package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class StateChangedTask extends AsyncTask<BxApproval.ConnectedState, Void, Void> {
	final BxApproval approval;

	StateChangedTask(BxApproval approval) {
		this.approval = approval;
	}

	@Override
	protected Void doInBackground(BxApproval.ConnectedState... states) {

		AsyncTaskMonitor.trackTask(this, "StateChanged");

		try {

			if (states[1]==BxApproval.ConnectedState.VERIFYING
			||  states[1]==BxApproval.ConnectedState.TESTING_QUALITY
			||  states[1]==BxApproval.ConnectedState.CONNECTED) {
				approval.checkConnection();
			}

			ListenerDispatcher.notifyConnectedStateChanged(states[0], states[1]);

			if (states[1]==BxApproval.ConnectedState.CONNECTING) {
				ListenerDispatcher.notifyConnecting();
			} else if (states[1]==BxApproval.ConnectedState.ATTEMPTING_SIGN_IN) {
				ListenerDispatcher.notifyAttemptingSignIn();
			} else if (states[1]==BxApproval.ConnectedState.SIGN_IN_REQUIRED) {
				ListenerDispatcher.notifySignInRequired();
			} else if (states[1]==BxApproval.ConnectedState.CONNECTED) {
				ListenerDispatcher.notifyConnected(approval.app.getScanCache().getConnectedSsid());
			}

		}  catch (Throwable t) {
			Logger.error(t);
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
