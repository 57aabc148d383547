/*
 * Contacts the server for the first time and then runs a sync. A ScanException is reported to the
 * system log as fatal, and any other failure is logged.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class FirstContactTask extends AsyncTask<Void, Void, Void> {
final BxLibrary library;
FirstContactTask(BxLibrary library) { this.library = library; }
@Override
protected Void doInBackground(Void... params)
{
AsyncTaskMonitor.trackTask(this, "FirstContact");
try
{
Logger.logDebug("Contact server for first time");
BxLibrary._manager.getServerClient().contactServer(true);
// Runs only if contactServer returns without throwing.
BxLibrary._manager.getSyncManager().sync(0L, true);
}
catch (ScanException e) { BxLibrary.sysLog("Fatal error: " + e.getMessage()); }
catch (Throwable e) { Logger.logError(e); }
AsyncTaskMonitor.untrackTask(this);
return null;
}
}
