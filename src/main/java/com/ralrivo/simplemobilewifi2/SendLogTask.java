/*
 * Asks the server client to send the log on a background thread while AsyncTaskMonitor tracks the
 * task.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class SendLogTask extends AsyncTask<Void, Void, Void> {
final BxLibrary library;
SendLogTask(BxLibrary library) { this.library = library; }
@Override
protected Void doInBackground(Void... params)
{
AsyncTaskMonitor.trackTask(this, "SendLog");
try
{
BxLibrary._manager.getServerClient().sendLog();
}
catch (Throwable e)
{
}
// Reached even when sending fails, because the catch above discards the error without logging it.
AsyncTaskMonitor.untrackTask(this);
return null;
}
}
