/*
 * Turns connection-service events into library callbacks. Each handled event is logged and then
 * forwarded either as a parameterless callback or as a JSON message. Such a message is built by
 * newCallbackMessage, filled under a short key and sent with sendCallbackMessage. When
 * newCallbackMessage returns null, the event is dropped without sending. Every handler with a body
 * catches and logs any Throwable, so no exception reaches the caller of the listener.
 */
package com.ralrivo.simplemobilewifi2;

import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

class LibraryConnectionListener extends NoOpServiceListener {
final BxLibrary library;
LibraryConnectionListener(BxLibrary library) { this.library = library; }
@Override
public void onAttemptingSignIn()
{
try
{
Logger.logDebug("CALLBACK: Attempting sign in");
library.OnNoParameterCallback("AttemptingSignIn");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onCancelNotification(Integer id, Integer callbackMessageId) { }
@Override
public void onConnected(String sid)
{
try
{
Logger.logDebug("CALLBACK: Connected " + sid);
JSONObject m = library.newCallbackMessage("Connected");
if (m == null) return;
m.put("sid", sid);
library.sendCallbackMessage(m);
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onConnectedStateChanged(BxApproval.ConnectedState oldState, BxApproval.ConnectedState newState)
{
try
{
Logger.logDebug("CALLBACK: Status from " + oldState.toString() + " to " + newState.toString());
JSONObject m = library.newCallbackMessage("Status");
if (m == null) return;
// NONE also remains the result for any state the switch does not list, because the variable starts
// with it.
BxLibrary.Status stt = BxLibrary.Status.NONE;
switch (newState)
{
case NONE: stt = BxLibrary.Status.NONE; break;
case INITIALIZING: stt = BxLibrary.Status.INITIALIZING; break;
case SUSPENDED: stt = BxLibrary.Status.SUSPENDED; break;
case NOT_CONNECTED: stt = BxLibrary.Status.NOT_CONNECTED; break;
case SCANNING: stt = BxLibrary.Status.SCANNING; break;
case CONNECTING: stt = BxLibrary.Status.CONNECTING; break;
case VERIFYING: stt = BxLibrary.Status.VERIFYING; break;
case TESTING_QUALITY: stt = BxLibrary.Status.TESTING_QUALITY; break;
case ASSOCIATION_FAILED: stt = BxLibrary.Status.ASSOCIATION_FAILED; break;
case AUTHENTICATION_FAILED: stt = BxLibrary.Status.AUTHENTICATION_FAILED; break;
case IP_ADDRESS_FAILED: stt = BxLibrary.Status.IP_ADDRESS_FAILED; break;
case LOST_CONNECTION: stt = BxLibrary.Status.LOST_CONNECTION; break;
case NOT_APPROVED: stt = BxLibrary.Status.NOT_APPROVED; break;
case NONE_APPROVED: stt = BxLibrary.Status.NONE_APPROVED; break;
case DISCONNECTED: stt = BxLibrary.Status.DISCONNECTED; break;
case ATTEMPTING_SIGN_IN: stt = BxLibrary.Status.ATTEMPTING_SIGN_IN; break;
case SIGN_IN_REQUIRED: stt = BxLibrary.Status.SIGN_IN_REQUIRED; break;
case POOR_CONNECTION: stt = BxLibrary.Status.POOR_CONNECTION; break;
// SLOW_INTERNET has no status of its own and is reported as POOR_CONNECTION.
case SLOW_INTERNET: stt = BxLibrary.Status.POOR_CONNECTION; break;
case NO_INTERNET: stt = BxLibrary.Status.NO_INTERNET; break;
case CONNECTED: stt = BxLibrary.Status.CONNECTED; break;
}
// The status is sent as its ordinal, so reordering BxLibrary.Status changes the numbers that
// receivers see.
m.put("sta", stt.ordinal());
library.sendCallbackMessage(m);
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onConnecting()
{
try
{
Logger.logDebug("CALLBACK: Connecting");
library.OnNoParameterCallback("Connecting");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onContactedServer()
{
try
{
Logger.logDebug("CALLBACK: Contacted server");
// This event goes only to the system log, and no callback message is sent.
BxLibrary.sysLog("Contacted server");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onControlResumed()
{
try
{
Logger.logDebug("CALLBACK: Resumed");
library.OnNoParameterCallback("Resumed");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onControlSuspended()
{
try
{
Logger.logDebug("CALLBACK: Suspended");
library.OnNoParameterCallback("Suspended");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onDisconnected()
{
try
{
Logger.logDebug("CALLBACK: Disconnected");
library.OnNoParameterCallback("Disconnected");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onDownloaded(Integer availableIntents)
{
try
{
Logger.logDebug("CALLBACK: Downloaded " + availableIntents.toString());
JSONObject m = library.newCallbackMessage("Downloaded");
if (m == null) return;
m.put("cnt", availableIntents);
library.sendCallbackMessage(m);
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onDownloading(Double latitude, Double longitude, Integer speedMpm, Integer elapsedMs, Integer missedIntents, Integer capacity) { }
@Override
public void onFrequentsAvailable(String[] frequents)
{
try
{
Logger.logDebug("CALLBACK: Frequents available " + TextUtils.join(", ", frequents));
// Frequent candidates are saved only when a callback is registered. The message below is sent
// either way, provided newCallbackMessage returns one.
if (BxLibrary._callback != null) BxLibrary._manager.getFrequentsStore().saveFrequents(BxLibrary._manager.getFrequentsStore().findFrequentCandidates(false));
JSONObject m = library.newCallbackMessage("FrequentsAvailable");
if (m == null) return;
// The SSIDs are sent as a JSON array under "sids", in the order they were received.
m.put("sids", new JSONArray(Arrays.asList(frequents)));
library.sendCallbackMessage(m);
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onGcmMessage()
{
try
{
// Both push-message events only write to the system log.
BxLibrary.sysLog("Checking actions");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onGcmRegistered()
{
try
{
BxLibrary.sysLog("Registered actions");
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onRadioNeeded(Boolean state)
{
try
{
Logger.logDebug("CALLBACK: Radio needed " + state.toString());
JSONObject m = library.newCallbackMessage("RadioNeeded");
if (m == null) return;
m.put("ena", state);
library.sendCallbackMessage(m);
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onShowNotification(Integer callbackMessageType, Integer soundNotification, String logMessage)
{
try
{
// Only notification type 18003 produces a message, a "HotspotInfo" carrying the log text and a
// terms URL. Every other type is ignored.
if (callbackMessageType == 18003)
{
Trader trader = BxLibrary._manager.getWifiDatabase().getTrader();
// When the Wi-Fi database has no trader, the URL is sent as an empty string.
String sURL = trader != null ? trader.termsUrl : "";
Logger.logDebug("CALLBACK: HotspotInfo " + logMessage + " " + sURL);
JSONObject m = library.newCallbackMessage("HotspotInfo");
if (m == null) return;
m.put("inf", logMessage);
m.put("url", sURL);
library.sendCallbackMessage(m);
}
}
catch (Throwable e) { Logger.logError(e); }
}
@Override
public void onSignInRequired()
{
try
{
Logger.logDebug("CALLBACK: Sign in required");
library.OnNoParameterCallback("SignInRequired");
}
catch (Throwable e) { Logger.logError(e); }
}
}
