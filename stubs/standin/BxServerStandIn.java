package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the BandwidthX library server (bxlibrary.php), which can't be had, and for a
 * WISPr captive portal. A small loopback HTTP server (JDK com.sun.net.httpserver) that answers
 * what HttpPostClient posts (form fields mid = request, tok = app token, ...) with the JSON its
 * callers parse (mid 1000 = OK, mes = error text), from the request and what it stored:
 * accounts, phone codes, logs, backups, preapproved hotspots, actions, settings and messages.
 * /bxlibrary.php?x=999 answers mid 9999 (ping). /captivecheck/success.html carries the
 * captive check signature once signed in; before that it redirects to a WISPr login page.
 * Point the app at it with the string resource bx_server (http://127.0.0.1:18089/bxlibrary.php).
 * Run alone: java standin.BxServerStandIn [port] [user:password ...]
 */
public class BxServerStandIn {

	public static final int DEFAULT_PORT = 18089;
	static final String SIGNATURE = "Skyport onnistui";

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	final Map<String, String> accounts = new HashMap<String, String>();
	final Map<String, String> phoneCodes = new HashMap<String, String>();
	final Map<String, String> backups = new HashMap<String, String>();
	final ArrayList<String> logs = new ArrayList<String>();
	final ArrayList<String> messages = new ArrayList<String>();
	final ArrayList<JSONObject> preapproveds = new ArrayList<JSONObject>();
	final ArrayList<JSONObject> actions = new ArrayList<JSONObject>();
	final ArrayList<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	final JSONObject settings = new JSONObject();
	private long nextActionId = 1;
	private boolean signedIn = false;

	public BxServerStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/bxlibrary.php", this::library);
		server.createContext("/captivecheck/success.html", this::captiveCheck);
		server.createContext("/portal/", this::portal);
	}

	public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
	public String serverUrl() { return baseUrl() + "/bxlibrary.php"; }
	public String captiveCheckUrl() { return baseUrl() + "/captivecheck/success.html"; }
	public void start() { server.start(); }
	public void stop() { server.stop(0); }

	public synchronized void addAccount(String user, String password) { accounts.put(user, password); }
	public synchronized void addPreapproved(JSONObject hotspot) { preapproveds.add(hotspot); }
	public synchronized ArrayList<String> getLogs() { return new ArrayList<String>(logs); }
	public synchronized boolean isSignedIn() { return signedIn; }
	/** The fields of each library request received, oldest first */
	public synchronized ArrayList<Map<String, String>> getRequests() { return new ArrayList<Map<String, String>>(requests); }

	/** Stores an action for the next poll; it gets the next object id */
	public synchronized JSONObject pushAction(JSONObject action) throws Exception {
		action.put("oid", nextActionId++);
		actions.add(action);
		return action;
	}

	// ---- library requests ----

	private void library(HttpExchange ex) {
		try {
			Map<String, String> f = parseForm(ex.getRequestURI().getRawQuery());
			f.putAll(parseForm(new String(readAll(ex.getRequestBody()), "UTF-8")));
			JSONObject reply;
			if ("999".equals(f.get("x"))) reply = new JSONObject().put("mid", 9999);
			else reply = answer(f);
			send(ex, 200, "application/json", reply.toString(), null);
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e), null);
		}
	}

	synchronized JSONObject answer(Map<String, String> f) throws Exception {
		requests.add(f);
		int mid = Integer.parseInt(f.getOrDefault("mid", "0"));
		String user = f.getOrDefault("usr", "");
		if (f.getOrDefault("tok", "").length() == 0) return error(1003, "Missing app token");
		switch (mid) {
			case 1: // contact
				return ok();
			case 2: // credentials
				return password(user).equals(f.get("pas")) && f.get("pas") != null ? ok() : error(1001, "Invalid username or password");
			case 3: { // verify phone number
				String number = f.getOrDefault("num", "");
				String country = f.getOrDefault("cou", "");
				if (!number.matches("[0-9]{7,15}")) return error(1002, "Invalid phone number");
				if (!country.matches("[0-9]{1,3}")) return error(1014, "Phone number not supported");
				String code = Integer.toString(100000 + random.nextInt(900000));
				phoneCodes.put(country + number, code);
				return ok().put("sms", Integer.parseInt(code));
			}
			case 4: // log
				logs.add(f.getOrDefault("log", ""));
				return ok();
			case 5: // change password
				if (!password(user).equals(f.get("pas"))) return error(1001, "Invalid username or password");
				accounts.put(user, f.getOrDefault("npa", ""));
				return ok();
			case 6: // upload backup
				backups.put(user, f.getOrDefault("xbac", ""));
				return ok();
			case 7: // download backup
				return backups.containsKey(user) ? ok().put("xbac", backups.get(user)) : error(1004, "No backup");
			case 8: // assets
				return ok().put("ass", new JSONArray());
			case 9: // settings
				return ok().put("set", settings).put("ini", "true".equals(f.get("ini")));
			case 10: // preapproveds near lat/lng within ran, all when no location or all=true
				return ok().put("pre", near(f));
			case 11: { // actions after object id oid
				long after = Long.parseLong(f.getOrDefault("oid", "0"));
				JSONArray acts = new JSONArray();
				for (JSONObject a : actions) if (a.getLong("oid") > after) acts.put(a);
				return ok().put("acts", acts);
			}
			case 12: case 13: // diagnostics, messages
				messages.add(f.getOrDefault("dia", f.getOrDefault("msg", "")));
				return ok();
			case 15: { // place of a bssid, from the preapproveds
				for (JSONObject p : preapproveds) {
					if (p.optString("bid", "").equalsIgnoreCase(f.getOrDefault("bid", ""))) return ok().put("lat", p.optDouble("lat", 0)).put("lng", p.optDouble("lng", 0));
				}
				return error(1004, "Unknown place");
			}
			case 16:
				return ok().put("tra", new JSONArray());
			case 17:
				return ok().put("sig", new JSONArray());
			default:
				return error(1099, "Unknown request " + mid);
		}
	}

	private String password(String user) {
		String p = accounts.get(user);
		return p == null ? "\0" : p;
	}

	private JSONArray near(Map<String, String> f) throws Exception {
		double lat = Double.parseDouble(f.getOrDefault("lat", "0"));
		double lng = Double.parseDouble(f.getOrDefault("lng", "0"));
		double range = Double.parseDouble(f.getOrDefault("ran", "0"));
		boolean all = "true".equals(f.get("all")) || (lat == 0 && lng == 0);
		JSONArray list = new JSONArray();
		for (JSONObject p : preapproveds) {
			double d = distanceMeters(lat, lng, p.optDouble("lat", 0), p.optDouble("lng", 0));
			if (all || d <= range + p.optDouble("ran", 100)) list.put(p);
		}
		return list;
	}

	static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(1);
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JSONObject ok() throws Exception { return new JSONObject().put("mid", 1000); }
	private static JSONObject error(int mid, String message) throws Exception { return new JSONObject().put("mid", mid).put("mes", message); }

	// ---- captive portal ----

	private void captiveCheck(HttpExchange ex) {
		if (isSignedIn()) send(ex, 200, "text/html", "<html><body>" + SIGNATURE + "</body></html>", null);
		else send(ex, 302, "text/html", "", baseUrl() + "/portal/login.html");
	}

	private void portal(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/login.html")) {
				send(ex, 200, "text/html", "<html><body>Sign in<!--<?xml version=\"1.0\"?><WISPAccessGatewayParam><Redirect>"
						+ "<AccessProcedure>1.0</AccessProcedure><AccessLocation>standin</AccessLocation><LocationName>Stand-in</LocationName>"
						+ "<LoginURL>" + baseUrl() + "/portal/wispr-login</LoginURL><MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
						+ "</Redirect></WISPAccessGatewayParam>--></body></html>", null);
			} else if (path.endsWith("/wispr-login")) {
				Map<String, String> f = parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"));
				boolean valid;
				synchronized (this) {
					valid = password(f.getOrDefault("UserName", "")).equals(f.get("Password"));
					if (valid) signedIn = true;
				}
				send(ex, 200, "text/html", "<html><!--<WISPAccessGatewayParam><AuthenticationReply><MessageType>120</MessageType><ResponseCode>"
						+ (valid ? "50" : "100") + "</ResponseCode><ReplyMessage>" + (valid ? "Welcome" : "Invalid credentials")
						+ "</ReplyMessage></AuthenticationReply></WISPAccessGatewayParam>--></html>", null);
			} else {
				send(ex, 404, "text/plain", "Not found", null);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e), null);
		}
	}

	// ---- http ----

	static Map<String, String> parseForm(String form) throws Exception {
		Map<String, String> f = new HashMap<String, String>();
		if (form == null) return f;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return f;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body, String location) {
		try {
			byte[] bytes = body.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", type);
			if (location != null) ex.getResponseHeaders().set("Location", location);
			ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	public static void main(String[] args) throws Exception {
		BxServerStandIn s = new BxServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		for (int i = 1; i < args.length; i++) {
			int colon = args[i].indexOf(':');
			if (colon > 0) s.addAccount(args[i].substring(0, colon), args[i].substring(colon + 1));
		}
		s.start();
		System.out.println("Stand-in server at " + s.serverUrl());
	}
}
