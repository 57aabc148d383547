/*
 * Checks the stored username and password with the server on a background thread and reports the
 * outcome as a "CredentialsCheck" callback message. AsyncTaskMonitor tracks the task while it
 * runs, and any failure is logged rather than reported.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import org.json.JSONObject;

class CredentialsCheckTask extends AsyncTask<Void, Void, Void> {
final BxLibrary library;
CredentialsCheckTask(BxLibrary library) { this.library = library; }
@Override
protected Void doInBackground(Void... params)
{
AsyncTaskMonitor.trackTask(this, "CheckCredentials");
try
{
String response = BxLibrary._manager.getServerClient().checkCredentials(BxLibrary._manager.getCredentials().getUsername(), BxLibrary._manager.getCredentials().getPassword());
JSONObject o = BxLibrary._manager.getServerClient().parseResponse(response);
JSONObject m = library.newCallbackMessage("CredentialsCheck");
if (m != null)
{
// "res" is true only when the parsed "mid" equals 1000. Any other code gives false.
m.put("res", Integer.valueOf(o.getInt("mid")).intValue() == 1000L);
library.sendCallbackMessage(m);
}
}
catch (Throwable e) { Logger.logError(e); }
AsyncTaskMonitor.untrackTask(this);
return null;
}
}
