/*
 * Scans for Wi-Fi networks on a background thread and announces their SSIDs as available frequents
 * through ListenerDispatcher.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.ArrayList;

class TestFrequentsTask extends AsyncTask<Void, Void, Void> {
final BxLibrary library;
TestFrequentsTask(BxLibrary library) { this.library = library; }
@Override
protected Void doInBackground(Void... params)
{
AsyncTaskMonitor.trackTask(this, "TestFrequents");
try
{
ArrayList<String> aFrequents = new ArrayList<String>();
ArrayList<WifiNetwork> aNetworks = BxLibrary._manager.getNetworkStore().scanNetworks(true);
// Each scanned network adds its SSID unchanged, so duplicate names stay duplicated.
for (WifiNetwork net : aNetworks) aFrequents.add(net.ssid);
ListenerDispatcher.notifyFrequentsAvailable(aFrequents.toArray(new String[aFrequents.size()]));
}
catch (Throwable e)
{
}
// Reached even after a failure, which the empty catch discards silently.
AsyncTaskMonitor.untrackTask(this);
return null;
}
}
