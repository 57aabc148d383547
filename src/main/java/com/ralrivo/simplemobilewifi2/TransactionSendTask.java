package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.HashMap;

// sends the transactions (their summary) to the server with the diagnostics, when posting them is
// allowed (setting 102); one that fails goes with the next
class TransactionSendTask extends AsyncTask<Void, Void, Void> {
	final TransactionState state;

	TransactionSendTask(TransactionState state) {
		this.state = state;
	}

	@Override
	protected Void doInBackground(Void... args) {

		AsyncTaskMonitor.trackTask(this, "TransactionSend");

		try {
			if (TransactionState.app.getAlarmScheduler().getBoolean(102)) {
				HashMap<String, Object> fields = new HashMap<String, Object>();
				fields.put("dia", state.buildSummary());
				HttpPostClient client = TransactionState.app.getCacheStore();
				if (client.getStatus(client.postServer(12L, fields)) == 1000L) state.setSendFinalTicks(Clock.getCurrentTime(), true);
			}
		} catch (Throwable t) {
			Logger.error(t);
		} finally {
			state.sending = false;
		}

		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
