/*
 * Initializes vehicle detection and place identification in the background and writes a system log
 * message for each one whose initialize call returns false.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class DependencyCheckTask extends AsyncTask<Void, Void, Void> {
final BxLibrary library;
DependencyCheckTask(BxLibrary library) { this.library = library; }
@Override
protected Void doInBackground(Void... params)
{
AsyncTaskMonitor.trackTask(this, "Dependencies");
try
{
// A false result here does not stop place identification from being attempted. Only a thrown error
// skips it.
if (!BxLibrary._manager.getVehicleDetection().initialize()) BxLibrary.sysLog("Unable to initialize vehicle detection. Check that Google Play Services and Android Support V4 libraries are included.");
if (!BxLibrary._manager.getPlaceIdentification().initialize()) BxLibrary.sysLog("Unable to initialize place identification. Check that Google Play Services library is included.");
}
catch (Throwable e) { Logger.logError(e); }
AsyncTaskMonitor.untrackTask(this);
return null;
}
}
