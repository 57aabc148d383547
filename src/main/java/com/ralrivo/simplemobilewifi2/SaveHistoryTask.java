/*
 * Background task that writes CellMonitor's shared mobile and wifi histories to preferences,
 * registered with AsyncTaskMonitor under a label while it runs.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class SaveHistoryTask extends AsyncTask<Void, Void, Void>
{
    final CellMonitor owner;

    SaveHistoryTask(CellMonitor monitor)
    {
        owner = monitor;
    }

    protected Void saveHistory(Void... params)
    {
        AsyncTaskMonitor.trackTask(this, "DataCountersHistory");

        try
        {
            CellMonitor.mobileHistory.save();
            CellMonitor.wifiHistory.save();
        }
        catch (Throwable ex)
        {
            Logger.logException(ex);
        }

        // Reached even when saving fails, since any Throwable is caught and logged first.
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }

    protected Void doInBackground(Void[] params)
    {
        return saveHistory(params);
    }
}
