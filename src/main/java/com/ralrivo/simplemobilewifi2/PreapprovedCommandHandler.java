package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class PreapprovedCommandHandler implements CommandHandler {
	private AppManager services = null;
	public PreapprovedCommandHandler(AppManager services){
		this.services = services;
	}
	@Override
	public Boolean handleCommand(Action connection, String command, JSONObject request){
		try {
			if(command.equalsIgnoreCase("addpreapproved") || command.equalsIgnoreCase("setcaptive")){
				Integer count = 0;
				String sid = request.optString("sid", "");
				Integer type = request.optInt("typ", Constants.TYPE_IMPORTED);
				String name = request.optString("nam", sid);
				String bid = request.optString("bid", "");
				String add = request.optString("add", "");
				
				String plain_password = request.optString("key", "");
				if(request.optString("xkey", "").length() > 0)
					plain_password = Crypto.decrypt(request.getString("xkey"));
				
				String cparams = request.optString("cap", "");
				if(request.optString("xcap", "").length() > 0)
					cparams = Crypto.decrypt(request.getString("xcap"));
					
				Double lat = request.optDouble("lat", 0d);
				Double lng = request.optDouble("lng", 0d);
				Long range = request.optLong("ran", 100L);
				Integer valid = request.optInt("dis", Constants.MATCH_EXACT);
				
				if(bid.length() > 0 && bid.contains(",")){
					String[] bssids = bid.split(",");
					
					if(command.equalsIgnoreCase("addpreapproved")){
						Logger.log("Add preapproveds: " + sid + " (" + bid + ")");
						services.getCallStats().addPreapprovedWithBssids(
								type, name, add, "", true, new ArrayList<String>(Arrays.asList(bssids)),
			                    sid, plain_password, cparams, lat, lng, 0L, range, valid,
			                    0L, 0L, 0L, 0L, 0f, "", 0L, 0f, "",
			                    (Long)Long.MAX_VALUE, 0L, 0L, true
			                );
						count++;
					}
					else {
						for(Integer itr = 0; itr < bssids.length; itr ++){
							ConnectionInfo wifi = services.getCallStats().findPreapproved(
									bssids[itr], sid, lat, lng, range);
							if(wifi != null){
								Logger.log("Set captive: " + Logger.mask(cparams));
								services.getCallStats().addPreapprovedWithBssids(
										wifi.priority, wifi.title, wifi.description, wifi.address, wifi.enabled,
										wifi.tagList, wifi.ssidFilter, wifi.regionFilter.length() > 0 ? services.getDataProvider().decryptString(wifi.regionFilter) : "",
										cparams, wifi.latitude, wifi.longitude, wifi.startTime, wifi.endTime, wifi.signalLevel,
										wifi.endOffset, wifi.minDuration, wifi.maxDuration, wifi.interval, wifi.minDistance,
										wifi.notes, wifi.createdAt, wifi.maxDistance, wifi.extra, wifi.maxBytes,
										wifi.usedTime, wifi.startOffset, true
									);
							}
						}
					}
				}
				else {
					ConnectionInfo wifi = bid.length() > 0 || sid.length() > 0 ? services.getCallStats().findPreapproved(
							bid, sid, lat, lng, range) : null;
					if(wifi != null && command.equalsIgnoreCase("setcaptive")){
						Logger.log("Set captive: " + Logger.mask(cparams));
						services.getCallStats().addPreapprovedWithBssids(
								wifi.priority, wifi.title, wifi.description, wifi.address, wifi.enabled,
								wifi.tagList, wifi.ssidFilter, wifi.regionFilter.length() > 0 ? services.getDataProvider().decryptString(wifi.regionFilter) : "",
								cparams, wifi.latitude, wifi.longitude, wifi.startTime, wifi.endTime, wifi.signalLevel,
								wifi.endOffset, wifi.minDuration, wifi.maxDuration, wifi.interval, wifi.minDistance,
								wifi.notes, wifi.createdAt, wifi.maxDistance, wifi.extra, wifi.maxBytes,
								wifi.usedTime, wifi.startOffset, true
							);
					}
					else {
						Logger.log("Add preapproved: " + sid + " (" + bid + ")");
						services.getCallStats().addPreapprovedWithSsid(
								type, name, add, "", true, bid, sid, plain_password,
								cparams, lat, lng, 0L, range, valid, 0L, 0l, 0L, 0l,
								0f, "", 0L, 0f, "", Long.MAX_VALUE, 0L, 0L, true
							);
						count++;
					}
				}
				if(count > 0)
					ListenerDispatcher.notifyDownloaded(count);
				return true;
			}
			if(command.equalsIgnoreCase("removepreapproveds")){
				Boolean client = request.optBoolean("cli", false);
				Boolean server = request.optBoolean("svr", true);
				services.getCallStats().removePreapprovedsByEditable(client, server);
				return true;
			}
			if(command.equalsIgnoreCase("requestpreapproveds")){
				Double lat = request.optDouble("lat", 0d);
				Double lng = request.optDouble("lng", 0d);
				Integer distance = request.optInt("ran", services.getAlarmScheduler().getInt(49));
				
				if(lat != 0d || lng != 0d)
					services.getEventBuffer().requestPreapprovals(lat, lng, 0L, distance);
				else {
					services.getPerformanceMonitor().startUpdates(true, true);
					services.getEventBuffer().reloadHotspots(services.getPerformanceMonitor().getLocationTime());
				}
				return true;
			}
		} catch (Exception ex) {
			Logger.logError(ex);
		}
		return false;
	}
}
