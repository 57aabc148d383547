package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Requests preapproved hotspots from the server and stores the replies in the preapproveds table */
public class PreapprovalManager {

	// owner
	static AppManager app;

	// scheduling
	Handler handler;
	Runnable pollTask;
	Long traderTicks;

	// private fields
	private Boolean enabled = false;
	private Long lastWifiTicks;
	private Boolean signaturesRequested = false;

	// constructor
	public PreapprovalManager(AppManager app) {
		PreapprovalManager.app = app;
		this.handler = new Handler(Looper.getMainLooper());
		this.traderTicks = app.getPreferences().getLong("PreapprovedWifiTraderTicks", 0L);
		this.lastWifiTicks = app.getPreferences().getLong("PreapprovedWifiTicks", 0L);
		this.pollTask = new Runnable() {
			public void run() {
				try {
					// request again once the refresh interval has passed
					if (enabled && Clock.getCurrentTime() - lastWifiTicks >= PreapprovalManager.app.getAlarmScheduler().getLong(75)) {
						new PlacesRefreshRunnable(PreapprovalManager.this).run();
					}
					if (enabled && traderTicks == 0L) {
						traderTicks = Clock.getCurrentTime();
						PreapprovalManager.app.getCacheStore().queueRequest("Traders", 16L, null);
					}
					if (enabled && !signaturesRequested && PreapprovalManager.app.getPreferences().getLong("SignaturesTimestamp", 0L) == 0L) {
						signaturesRequested = true;
						PreapprovalManager.app.getCacheStore().queueRequest("Signatures", 17L, null);
					}
					new CheckPreapprovalTask(PreapprovalManager.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} catch (Throwable t) {
					Logger.logError(t);
				} finally {
					LockManager.abandonLocks();
				}
			}
		};
	}

	/** Starts or stops the periodic preapproved requests */
	public void setEnabled(Boolean enable) {
		enabled = enable;
		handler.removeCallbacks(pollTask);
		if (enable) handler.post(pollTask);
	}

	/** Sets the time of the last request, so the next one falls due an interval later */
	public void setLastWifiTicks(Long ticks) {
		lastWifiTicks = ticks;
		app.getPreferences().putLong("PreapprovedWifiTicks", ticks);
		app.getPreferences().commit();
	}

	public void scheduleAt(Long ticks, Boolean start) {
		setLastWifiTicks(ticks);
		if (start) setEnabled(true);
	}

	/** First-time sync: the next poll requests at once */
	public void sync(Long ticks, Boolean start) {
		scheduleAt(ticks, start);
	}

	/** Downloads the preapproveds now, all of them or those near the last location */
	public void refreshPreapproveds(Boolean all, String tag) {
		Logger.log("Refresh preapproveds (" + tag + ")");
		app.getCacheStore().fetchHotspots(!all);
	}

	/** Forgets the last request, so the next poll requests again */
	public void clear(Long ticks) {
		setLastWifiTicks(ticks);
	}

	/** Requests the preapproveds around the current location now */
	public void reloadHotspots(Long locationId) {
		Logger.log("Reload preapproveds for location " + locationId);
		handler.post(new PlacesRefreshRunnable(this));
	}

	/** Requests the preapproveds within range of a point, with the connected network and the scans around */
	public void requestPreapprovals(Double latitude, Double longitude, Long accuracy, Integer range) {
		JSONArray neighbors = new JSONArray();
		Integer channel = 0;
		try {
			String bssid = app.getScanCache().getConnectedBssid();
			for (Object item : app.getScanCache().scanNetworks(true)) {
				WifiNetwork scan = (WifiNetwork) item;
				JSONObject n = new JSONObject();
				n.put("bid", scan.bssid);
				n.put("sid", scan.ssid);
				n.put("rsi", scan.level);
				n.put("cha", scan.channel);
				neighbors.put(n);
				if (scan.bssid.equalsIgnoreCase(bssid)) channel = scan.channel;
			}
		} catch (Throwable t) {
			Logger.logException(t, false);
		}
		Logger.log("Request preapproveds at " + latitude + "," + longitude + " (" + accuracy + "m) within " + range + "km");
		sendPreapprovalRequests(latitude, longitude, accuracy, range, channel, app.getScanCache().isConnected(), app.getDataUploader().isCaptive(), neighbors);
	}

	/** Requests preapproveds in the background: the callers pass the accuracy third and the range fourth */
	public void requestHotspots(Double latitude, Double longitude, Long accuracy, Integer range, Integer channel, Boolean connected, Boolean captive, JSONArray neighbors) {
		new PreapprovedWifiTask(this, latitude, longitude, accuracy, range, channel, connected, captive, neighbors).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Queues the preapproved request (range in km, as setting 49 gives it); the poll task stores the reply */
	void sendPreapprovalRequests(Double latitude, Double longitude, Long accuracy, Integer range, Integer channel, Boolean connected, Boolean captive, JSONArray neighbors) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		fields.put("lat", latitude);
		fields.put("lng", longitude);
		fields.put("acc", accuracy);
		fields.put("ran", range);
		fields.put("cha", channel);
		fields.put("con", connected);
		fields.put("cap", captive);
		fields.put("nei", neighbors == null ? "[]" : neighbors.toString());
		app.getCacheStore().queueRequest("Preapproval", 10L, fields);
		handler.removeCallbacks(pollTask);
		handler.postDelayed(pollTask, 1000);
	}

	Boolean processPreapprovalResponse() {
		HttpResponse res = app.getCacheStore().takeResponse("Preapproval");
		if (res == null) return false;
		processPreapprovals(app.getCacheStore().parseResponse(res.body));
		return true;
	}

	/** Stores the preapproveds of a reply: pre[{sid, typ, nam, bid, add, key/xkey, cap/xcap, lat, lng, ran, dis}] */
	public Integer processPreapprovals(JSONObject response) {
		Integer count = 0;
		if (response.optLong("mid", 0L) != 1000L) {
			Logger.log("Preapproved request: " + response.optString("mes", ""));
			return count;
		}
		JSONArray list = response.optJSONArray("pre");
		for (int i = 0; list != null && i < list.length(); i++) {
			try {
				JSONObject p = list.getJSONObject(i);
				String sid = p.optString("sid", "");
				String key = p.optString("key", "");
				if (p.optString("xkey", "").length() > 0) key = Crypto.decrypt(p.getString("xkey"));
				String cap = p.optString("cap", "");
				if (p.optString("xcap", "").length() > 0) cap = Crypto.decrypt(p.getString("xcap"));
				app.getCallStats().addPreapprovedWithSsid(
						p.optInt("typ", Constants.TYPE_IMPORTED), p.optString("nam", sid), p.optString("add", ""), "", true,
						p.optString("bid", ""), sid, key, cap, p.optDouble("lat", 0d), p.optDouble("lng", 0d), 0L,
						p.optLong("ran", 100L), p.optInt("dis", Constants.MATCH_EXACT), 0L, 0L, 0L, 0L,
						0f, "", 0L, 0f, "", Long.MAX_VALUE, 0L, 0L, true);
				count++;
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		Logger.log("Preapproved request: " + count + " preapproveds stored");
		if (count > 0) ListenerDispatcher.notifyDownloaded(count);
		return count;
	}

	Boolean processTraderResponse() {
		HttpResponse res = app.getCacheStore().takeResponse("Traders");
		if (res == null) return false;
		JSONObject o = app.getCacheStore().parseResponse(res.body);
		if (o.optLong("mid", 0L) == 1000L) {
			try {
				app.getCalendarSamples().handleJson(app, o);
			} catch (Exception e) {
				Logger.logException(e);
			}
			app.getPreferences().putLong("PreapprovedWifiTraderTicks", traderTicks);
			app.getPreferences().commit();
			handler.post(new VerifyTradersRunnable(this));
		} else {
			traderTicks = 0L;
		}
		return true;
	}

	Boolean processSignatureResponse() {
		HttpResponse res = app.getCacheStore().takeResponse("Signatures");
		if (res == null) return false;
		signaturesRequested = false;
		if (app.getCacheStore().getStatus(res.body) != 1000L) return true;
		try {
			app.getDataProvider().getSignatureTable().handleJson(app, app.getCacheStore().parseResponse(res.body));
		} catch (Exception e) {
			Logger.logException(e);
		}
		app.getCacheStore().setSignaturesTimestamp(res.responseTime);
		return true;
	}

	Boolean processMarketResponse() {
		HttpResponse res = app.getCacheStore().takeResponse("Markets");
		if (res == null) return false;
		Logger.log("Market response: " + app.getCacheStore().getStatus(res.body));
		return true;
	}
}
