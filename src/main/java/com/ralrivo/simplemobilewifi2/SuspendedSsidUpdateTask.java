/*
 * Background task that calls the owning SignalMonitor's updateSuspendedSsid, registered with
 * AsyncTaskMonitor under a label while it runs.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class SuspendedSsidUpdateTask extends AsyncTask<Void, Void, Void>
{
    final SignalMonitor owner;

    SuspendedSsidUpdateTask(SignalMonitor monitor)
    {
        owner = monitor;
    }

    protected Void updateSuspendedSsid(Void... params)
    {
        AsyncTaskMonitor.trackTask(this, "UpdateSuspendedSsid");

        try
        {
            owner.updateSuspendedSsid();
        }
        catch (Throwable ex)
        {
            // Any Throwable is caught and logged here, so untracking below still runs when the
            // update fails.
            Logger.logException(ex, false);
        }

        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    protected Void doInBackground(Void[] params)
    {
        return updateSuspendedSsid(params);
    }
}
