package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Client of the library server: posts requests (mid, tok and fields) and reads the JSON replies */
public class HttpPostClient {

	// default server
	static final String DEFAULT_URL = "https://api.bandwidthx.net/bxlibrary.php";

	// owner
	final AppManager app;

	// request queues: pending HttpRequests and received HttpResponses
	ArrayList pendingList = new ArrayList();
	ArrayList requestQueue = new ArrayList();

	// thread working the pending list
	HttpRequestThread callback = null;

	// private fields
	private Long receivedBytes = 0L;
	private Boolean allowSend = true;
	private HashMap<String, String> finalUrls = new HashMap<String, String>();
	// the timeout of each open connection, ended once its transfer is over
	private Map<HttpURLConnection, HttpTimeoutTask> timeouts = Collections.synchronizedMap(new HashMap<HttpURLConnection, HttpTimeoutTask>());
	private HashMap<String, String> responseHeaders = new HashMap<String, String>();
	private HashMap<Long, String> serverUrls = new HashMap<Long, String>();
	private SslConfigurer sslConfigurer = new SslConfigurer();

	// constructor
	public HttpPostClient(AppManager app) {
		this.app = app;
	}

	/** Number of redirects a page load may follow */
	public static Integer getMaxRetries() {
		return 5;
	}

	// ---- server address ----

	public void setAppToken(String token) {
		if (token == null) token = "";
		app.getPreferences().putString("AppToken", token);
		app.getPreferences().commit();
	}

	public String getAppToken() {
		return app.getPreferences().getString("AppToken", "");
	}

	public String getToken() {
		return getAppToken();
	}

	/** Host of the server url of request mid (0 = the main url) */
	public String getServerHost(Long mid) {
		try {
			return new URL(getServerUrl(mid)).getHost();
		} catch (Exception e) {
			return "";
		}
	}

	public void setServerHost(String server) {
		app.getPreferences().putString("ServerHost", server);
		app.getPreferences().commit();
	}

	public void setServerUrl(String url) {
		Logger.log("Server url: " + url);
		app.getPreferences().putString("URL", url);
		app.getPreferences().commit();
		resetServerUrls();
	}

	public void setBaseUrl(String url) {
		app.getPreferences().putString("DefaultURL", url);
		setServerUrl(url);
	}

	/** Builds the url a server setting svr/key names: a host becomes the main url on that host */
	public String buildServerUrl(Long key, String server) {
		if (server == null || server.length() == 0) return "";
		if (server.startsWith("http://") || server.startsWith("https://")) return server;
		try {
			URL main = new URL(getServerUrl(0L));
			return main.getProtocol() + "://" + server + main.getFile();
		} catch (Exception e) {
			return "https://" + server + "/bxlibrary.php";
		}
	}

	public void resetServerUrls() {
		synchronized (serverUrls) {
			serverUrls.clear();
		}
	}

	public String getServerUrl() {
		return getServerUrl(0L);
	}

	/** Url for request mid: its ServerUrlMid setting if set, else the main url */
	String getServerUrl(Long mid) {
		synchronized (serverUrls) {
			String url = serverUrls.get(mid);
			if (url == null) {
				url = "";
				try {
					if (mid > 0 && mid <= 40) url = app.getAlarmScheduler().getString((int) (1000 + mid));
				} catch (Throwable e) {
					url = "";
				}
				if (url == null || url.length() == 0) url = app.getPreferences().getString("URL", DEFAULT_URL);
				serverUrls.put(mid, url);
			}
			return url;
		}
	}

	// ---- server state ----

	public Boolean hasContacted() {
		return app.getPreferences().getBoolean("HasContactedServer", false);
	}

	public Boolean hasEverContacted() {
		return app.getPreferences().getBoolean("HasEverContactedServer", false);
	}

	public Long getLastResponseTime() {
		return app.getPreferences().getLong("ServerLastResponseTime", 0L);
	}

	public Long getReceivedBytes() {
		return receivedBytes;
	}

	public void resetReceivedBytes() {
		receivedBytes = 0L;
	}

	public void setAllowSend(Boolean allow) {
		allowSend = allow;
	}

	public Boolean isReady() {
		return allowSend && getAppToken().length() > 0;
	}

	public Boolean isReleaseBuild() {
		return getServerUrl(0L).equals(DEFAULT_URL);
	}

	public void setSignaturesTimestamp(Long time) {
		app.getPreferences().putLong("SignaturesTimestamp", time);
		app.getPreferences().commit();
	}

	/** Notes when assets last changed, so the UI reloads them */
	public void notifyAssetsChanged() {
		app.getPreferences().putLong("AssetsChangedTime", Clock.getCurrentTime());
		app.getPreferences().commit();
	}

	// ---- responses ----

	public JSONObject parseResponse(String response) {
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			JSONObject o = new JSONObject();
			try {
				o.put("mid", 0L);
				o.put("mes", response == null || response.length() == 0 ? "No response from server" : "Invalid response from server");
			} catch (Exception ex) { }
			return o;
		}
	}

	public Long getStatus(String response) {
		return parseResponse(response).optLong("mid", 0L);
	}

	public Long getResponseStatus(String response) {
		return getStatus(response);
	}

	// ---- server requests ----

	/** Posts request mid with the given fields to the server and returns the reply */
	String postServer(Long mid, Map<String, Object> fields) {
		if (!allowSend) return "";
		String url = getServerUrl(mid);
		String response = sendPostRequest(url, buildPost(mid, fields), 30000, "", getAppToken(), "");
		if (response.length() > 0) {
			app.getPreferences().putLong("ServerLastResponseTime", Clock.getCurrentTime());
			app.getPreferences().commit();
		}
		return response;
	}

	String buildPost(Long mid, Map<String, Object> fields) {
		StringBuilder post = new StringBuilder("mid=" + mid + "&tok=" + encode(getAppToken()));
		if (fields != null) {
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				post.append("&").append(e.getKey()).append("=").append(encode(String.valueOf(e.getValue())));
			}
		}
		return post.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static HashMap<String, Object> fields(Object... keyValues) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
		return map;
	}

	/** First or periodic contact: registers the device, may stop the library on a fatal reply */
	public void contactServer(Boolean first) {
		HashMap<String, Object> f = fields("fir", first, "usr", app.getReportBuilder().getUsername(), "ver", AppInfoHelper.getLibVersion());
		// the advertising id goes with the contact when the server allows it (AllowPostAdvertisingId)
		if (app.getAlarmScheduler().getBoolean(238)) f.put("ida", app.getAdvertisingIdProvider().getAdvertisingId());
		String response = postServer(1L, f);
		JSONObject o = parseResponse(response);
		Long mid = o.optLong("mid", 0L);
		if (mid == 1000L) {
			app.getPreferences().putBoolean("HasContactedServer", true);
			app.getPreferences().putBoolean("HasEverContactedServer", true);
			app.getPreferences().commit();
			ListenerDispatcher.notifyContactedServer();
			app.getAlarmScheduler().applyWifiFirstTime();
		} else if (mid >= 9000L && mid < 9999L) {
			throw new ScanException(this, o.optString("mes", "Server error " + mid));
		}
	}

	public String checkCredentials(String username, String password) {
		return postServer(2L, fields("usr", username, "pas", password));
	}

	public String verifyPhoneNumber(String phoneNumber, String countryCode) {
		return postServer(3L, fields("num", phoneNumber, "cou", countryCode));
	}

	/** Sends the queued report, the diagnostics rows (the log among them); the rows the server took are removed */
	public String sendLog() {
		ArrayList rows = app.getSignalStats().getDiagnostics();
		JSONArray report = new JSONArray();
		for (Object item : rows) {
			DiagnosticEntry row = (DiagnosticEntry) item;
			try {
				report.put(new JSONObject().put("cat", row.category).put("sub", row.subject).put("msg", row.message).put("zul", row.time));
			} catch (Exception e) { }
		}
		if (rows.isEmpty()) return "";
		String response = postServer(4L, fields("rep", report.toString()));
		if (getStatus(response) == 1000L) for (Object item : rows) app.getSignalStats().removeDiagnostic(((DiagnosticEntry) item).id);
		return response;
	}

	public String changePassword(String oldPassword, String newPassword) {
		return postServer(5L, fields("usr", app.getReportBuilder().getUsername(), "pas", oldPassword, "npa", newPassword));
	}

	public String uploadBackup(String encryptedData) {
		return postServer(6L, fields("usr", app.getReportBuilder().getUsername(), "xbac", encryptedData));
	}

	public String downloadBackup() {
		return postServer(7L, fields("usr", app.getReportBuilder().getUsername()));
	}

	public String requestAssets(Long since) {
		return postServer(8L, fields("zul", since));
	}

	public String getSettingsResponse(Boolean initialize) {
		return postServer(9L, fields("ini", initialize));
	}

	/** Downloads the preapproved hotspots near the last location, all of them when nearby is false */
	public String fetchHotspots(Boolean nearby) {
		String response = postServer(10L, fields("lat", app.getPerformanceMonitor().getLatitude(), "lng", app.getPerformanceMonitor().getLongitude(), "all", !nearby));
		if (getStatus(response) == 1000L) app.getEventBuffer().processPreapprovals(parseResponse(response));
		return response;
	}

	/** BSSID of the strongest of the scans (the current scans when null) */
	public String pickNearestKey(ArrayList scans) {
		if (scans == null) scans = app.getScanCache().scanNetworks(true);
		String bssid = "";
		Integer level = Integer.MIN_VALUE;
		for (Object item : scans) {
			WifiNetwork scan = (WifiNetwork) item;
			if (scan.level > level) {
				level = scan.level;
				bssid = scan.bssid;
			}
		}
		return bssid;
	}

	/** Asks the server where a BSSID is: {mid, lat, lng} */
	public JSONObject getPlaceJson(String bssid) {
		return parseResponse(postServer(15L, fields("bid", bssid)));
	}

	/** Polls the server for actions after object id mid; hands them to the action handler in order */
	void pollActions(Long mid, Boolean late) {
		JSONObject o = parseResponse(postServer(11L, fields("oid", mid, "lat", late)));
		if (o.optLong("mid", 0L) != 1000L) return;
		JSONArray acts = o.optJSONArray("acts");
		ArrayList actions = new ArrayList();
		for (int i = 0; acts != null && i < acts.length(); i++) {
			JSONObject json = acts.optJSONObject(i);
			if (json == null) continue;
			Action action = app.getActionStore().createAction();
			action.type = json.optString("act", "");
			action.json = json.toString();
			action.objectId = json.optLong("oid", 0L);
			actions.add(action);
		}
		Collections.sort(actions, late ? new ResultTimeComparatorAlt(this) : new ResultTimeComparator(this));
		for (Object item : actions) {
			Action action = (Action) item;
			if (action.objectId > mid) mid = action.objectId;
			if (!app.getActionHandler().shouldQueue(action)) app.getActionHandler().handle(action);
			else app.getActionStore().add(action);
		}
		app.getPreferences().putLong("ActionsPollMid", mid);
		app.getPreferences().commit();
		app.getActionHandler().processQueue();
		if (actions.size() > 0) new ActionResponsesTask(app.getActionHandler()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// the polls are guarded: the c2dm broadcast reaches two receivers, and each poll must see the mid the other stored
	public synchronized void setPollMid(Boolean late) {
		pollActions(app.getPreferences().getLong("ActionsPollMid", 0L), late);
	}

	public synchronized void setPollMid(Long mid) {
		pollActions(mid, false);
	}

	public synchronized void setPollLate(Boolean late) {
		pollActions(app.getPreferences().getLong("ActionsPollMid", 0L), true);
	}

	public synchronized void setPollLate(Long mid) {
		pollActions(mid, true);
	}

	public void runDiagnostics() {
		JSONObject info = new JSONObject();
		try {
			info.put("app", AppInfoHelper.getLibVersion());
			info.put("con", hasContacted());
			info.put("pen", pendingList.size());
			info.put("rsp", getLastResponseTime());
		} catch (Exception e) { }
		postServer(12L, fields("dia", info.toString()));
	}

	/** Sends a message about a report target to the server */
	void sendRequestTagged(Boolean wait, ReportTarget target, String message) {
		HashMap<String, Object> f = fields("msg", message);
		if (target != null) {
			f.put("nam", target.getName());
			f.put("sid", target.getSsid());
			f.put("bid", target.getBssid());
			f.put("lat", target.getLatitude());
			f.put("lng", target.getLongitude());
		}
		if (wait) postServer(13L, f);
		else queueRequest("Message", 13L, f);
	}

	/** Sends a message to the server in the background */
	public void sendMessage(String message) {
		MessageRequest request = new MessageRequest(this);
		request.message = message;
		new SendMessageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
	}

	// ---- queued requests ----

	/** Queues request mid for the request thread; its reply is kept under label */
	void queueRequest(String label, Long mid, Map<String, Object> f) {
		HttpRequest request = new HttpRequest(this);
		request.label = label;
		request.method = HttpMethod.POST;
		request.url = getServerUrl(mid);
		request.postData = buildPost(mid, f);
		request.token = getAppToken();
		request.timeoutMs = 30000;
		try {
			LockManager.acquire(LockKind.SERVER_HTTP);
			pendingList.add(request);
		} finally {
			LockManager.release(LockKind.SERVER_HTTP);
		}
		flushPendingQueue();
	}

	/** Starts the request thread unless it is running */
	void flushPendingQueue() {
		synchronized (pendingList) {
			if (callback == null || !callback.isAlive()) {
				callback = new HttpRequestThread();
				callback.owner = this;
				callback.start();
			}
		}
	}

	/** Takes the oldest reply with the label, null when none has arrived */
	HttpResponse takeResponse(String label) {
		try {
			LockManager.acquire(LockKind.SERVER_HTTP);
			for (int i = 0; i < requestQueue.size(); i++) {
				HttpResponse res = (HttpResponse) requestQueue.get(i);
				if (res.request.label.equals(label)) {
					requestQueue.remove(i);
					return res;
				}
			}
			return null;
		} finally {
			LockManager.release(LockKind.SERVER_HTTP);
		}
	}

	public void flush() {
		new PostScansTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void flushEvents() {
		flush();
	}

	public void upload() {
		// what the user wrote (contact us) goes to the server; each feedback is removed once the server took it
		for (Object item : app.getTrafficSamples().getFeedbacks()) {
			FeedbackEntry feedback = (FeedbackEntry) item;
			if (getStatus(postServer(13L, fields("msg", feedback.message, "cat", feedback.category))) == 1000L) app.getTrafficSamples().removeFeedback(feedback.id);
		}
		flush();
	}

	// ---- plain http ----

	public String fetch(String url) {
		return sendRequest(url, 30000, "", "", "");
	}

	public String downloadText(String url) {
		return fetch(url);
	}

	public byte[] downloadBytes(String url) {
		return fetchBytes(url, 30000, 30000);
	}

	public byte[] fetchBytes(String url, Integer connectTimeout, Integer readTimeout) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, connectTimeout, readTimeout, true);
			return read(connection, url);
		} catch (Exception e) {
			if (connection != null) endTimeout(connection);
			Logger.logException(e, false);
			return new byte[0];
		}
	}

	/** Final url the last request to url reached */
	public String resolveRedirect(String url) {
		String finalUrl = finalUrls.get(url);
		return finalUrl == null ? url : finalUrl;
	}

	/** Response header fields of the last request that reached url */
	public String getResponseHeader(String url) {
		String header = responseHeaders.get(url);
		return header == null ? "" : header;
	}

	String sendRequest(String url, Integer timeoutMs, String cookie, String token, String iv) {
		return sendRequestWithMap(url, "", 0, timeoutMs, timeoutMs, true, cookie, token, "", iv, true);
	}

	String sendPostRequest(String url, String post, Integer timeoutMs, String cookie, String token, String iv) {
		return sendRequestWithMap(url, post, 0, timeoutMs, timeoutMs, true, cookie, token, "", iv, true);
	}

	/**
	 * Loads url (POST when post is set), following up to retries redirects by hand
	 * when follow is set. Cookie, token and cipher iv go out as headers; a cipher key
	 * decrypts the reply.
	 */
	public String sendRequestWithMap(String url, String post, Integer retries, Integer connectTimeout, Integer readTimeout, Boolean follow, String cookie, String token, String key, String iv, Boolean trim) {
		String requested = url;
		HttpURLConnection connection = null;
		try {
			Integer redirects = retries > 0 ? retries : getMaxRetries();
			while (true) {
				connection = open(url, connectTimeout, readTimeout, false);
				if (cookie.length() > 0) connection.setRequestProperty("Cookie", cookie);
				if (token.length() > 0) connection.setRequestProperty("X-Bx-Token", token);
				if (iv.length() > 0) connection.setRequestProperty("X-Bx-Iv", iv);
				if (post.length() > 0) {
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(post.getBytes("UTF-8"));
					out.close();
				}
				Integer code = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				if (follow && code >= 300 && code < 400 && location != null && redirects > 0) {
					redirects--;
					url = new URL(new URL(url), location).toString();
					post = "";
					endTimeout(connection);
					connection.disconnect();
					continue;
				}
				String body = new String(read(connection, url), "UTF-8");
				finalUrls.put(requested, url);
				if (key.length() > 0) body = Crypto.decryptCore(key, iv, body, false);
				return trim ? body.trim() : body;
			}
		} catch (Exception e) {
			if (connection != null) endTimeout(connection);
			Logger.logException(e, false);
			return "";
		}
	}

	/** Loads a portal page and records it under label with the captive pages */
	public String loadPage(String url, Integer retries, String label, Integer connectTimeout, Integer readTimeout, Boolean follow, String cookie, String token, String key, String iv, Boolean trim) {
		String body = sendRequestWithMap(url, "", retries, connectTimeout, readTimeout, follow, cookie, token, key, iv, trim);
		String finalUrl = resolveRedirect(url);
		app.getDataUploader().getCaptivePageManager().addPage(label, url, "", finalUrl, getResponseHeader(finalUrl), body);
		return body;
	}

	private HttpURLConnection open(String url, Integer connectTimeout, Integer readTimeout, Boolean follow) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		sslConfigurer.configureSsl(connection);
		connection.setInstanceFollowRedirects(follow);
		connection.setUseCaches(false);
		if (connectTimeout > 0) connection.setConnectTimeout(connectTimeout);
		if (readTimeout > 0) {
			connection.setReadTimeout(readTimeout);
			// disconnect stalled transfers
			ConnectionHolder holder = new ConnectionHolder(this);
			holder.connection = connection;
			holder.timeoutMs = connectTimeout + readTimeout;
			HttpTimeoutTask timeout = new HttpTimeoutTask(this);
			timeouts.put(connection, timeout);
			timeout.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
		}
		return connection;
	}

	private void endTimeout(HttpURLConnection connection) {
		HttpTimeoutTask timeout = timeouts.remove(connection);
		if (timeout != null) timeout.cancel(true);
	}

	private byte[] read(HttpURLConnection connection, String url) throws Exception {
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
				receivedBytes += n;
			}
			in.close();
		}
		endTimeout(connection);
		String header = "HTTP " + connection.getResponseCode();
		for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
			if (field.getKey() != null) header += "\n" + field.getKey() + ": " + field.getValue().get(0);
		}
		responseHeaders.put(url, header);
		responseHeaders.put(connection.getURL().toString(), header);
		finalUrls.put(url, connection.getURL().toString());
		return bytes.toByteArray();
	}
}
