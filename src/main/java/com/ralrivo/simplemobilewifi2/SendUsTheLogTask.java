package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

class SendUsTheLogTask extends AsyncTask<Void, Void, Integer> {
    final String log;
    final View view;

    final SpotWiFi activity;

    SendUsTheLogTask(SpotWiFi activity, String log, View view) {
        this.activity = activity;
        this.log = log;
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... p) {
        return sendLog(p);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showSendLogResult(result);
    }

    protected Integer sendLog(Void... p) {
        AsyncTaskMonitor.trackTask(this, "SendLog");
        Integer result = 0;

        try {
            // Send log
            SpotWiFi.bxLibrary.sendLog(log);
        } catch (Throwable e) {
            result = R.string.log_send_failed;
        }

        AsyncTaskMonitor.untrackTask(this);
        return result;
    }

    protected void showSendLogResult(Integer result) {
        try {
            activity.hideHint();

            if (result == 0) {
                Toast alert = Toast.makeText(view.getContext(), view.getContext().getString(R.string.log_sent), Toast.LENGTH_LONG);
                alert.show();
            } else
                activity.showAlert(result);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
