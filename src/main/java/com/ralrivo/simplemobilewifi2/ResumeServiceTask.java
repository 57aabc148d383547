/*
 * Background task that asks the scan cache to turn Wi-Fi on if allowed, then, on the UI thread,
 * hides the progress hint and shows the home screen. Errors are logged in each phase, so the UI
 * step runs even when enabling Wi-Fi fails.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class ResumeServiceTask extends AsyncTask<Void, Void, Void> {
    final SpotWiFi activity;

    ResumeServiceTask(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... p) {
        return resumeService(p);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResumeResult(result);
    }

    protected Void resumeService(Void... p) {
        AsyncTaskMonitor.trackTask(this, "ResumeService");

        try {
            SpotWiFi.app.getScanCache().enableWifiIfAllowed(true);
        } catch (Throwable e) {
            Logger.error(e, false);
        }

        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    protected void showResumeResult(Void result) {
        try {
            activity.hideHint();
            activity.showHomeScreen(false);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
