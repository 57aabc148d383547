/*
 * Verifies a phone number in the background and reports the outcome through one of three callback
 * methods. Two fixed test numbers short-circuit the server call. Otherwise the parsed response's
 * mid and sms fields become a result string, which picks the callback.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import org.json.JSONObject;

class VerifyPhoneTask extends AsyncTask<Void, Void, Void> {
final BxLibrary library;
final String phoneNumber;
final String countryCode;
final BxLibrary.VerifyPhoneNumber callback;
VerifyPhoneTask(BxLibrary library, String phoneNumber, String countryCode, BxLibrary.VerifyPhoneNumber callback) {
this.library = library;
this.phoneNumber = phoneNumber;
this.countryCode = countryCode;
this.callback = callback;
}
@Override
protected Void doInBackground(Void... params)
{
AsyncTaskMonitor.trackTask(this, "VerifyPhone");
try
{
String sRet = "123456";
String sUnsupported = Long.toString(1014);
try
{
if (AppInfoHelper.isDebug() && phoneNumber.equals("1234567890") && countryCode.equals("1")) sRet = "123456"; //test user
else if (phoneNumber.equals("1234567890") && countryCode.equals("93")) sRet = sUnsupported; //test unsupported user
else
{
String response = BxLibrary._manager.getServerClient().verifyPhoneNumber(phoneNumber, countryCode);
if (response.length() > 0)
{
JSONObject o = BxLibrary._manager.getServerClient().parseResponse(response);
// mid 1000 means success and yields the sms value; a missing sms gives "0", which then goes to
// onError. Any other mid, such as 1014, is passed on as text.
if (o.getLong("mid") == 1000) sRet = Integer.toString(o.optInt("sms", 0));
else sRet = Long.toString(o.getLong("mid"));
}
else sRet = "";
}
}
catch (Exception e)
{
Logger.logError(e);
sRet = "";
}
// A code of six or more characters counts as success, so "1014" (four characters) reaches the
// unsupported test.
if (sRet.length() >= 6) callback.onVerify(sRet);
else if (sRet.equals(Long.toString(1014)))
{ //not supported
callback.onNotSupported();
}
else callback.onError();
}
catch (Throwable e) { Logger.logError(e); }
// This sits after the outer catch, so the task is untracked even when a callback throws.
AsyncTaskMonitor.untrackTask(this);
return null;
}
}
