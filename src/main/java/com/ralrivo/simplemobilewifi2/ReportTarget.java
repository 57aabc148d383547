/*
 * Contract for a report target: getters for time, location and network identity, load and save
 * under a key prefix, and filling fields from JSON.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONException;
import org.json.JSONObject;

/** Defines a report server target */
public interface ReportTarget {

	Long getTimestamp();
	Long getElapsed();
	Double getLatitude();
	Double getLongitude();
    String getSsid();
    String getBssid();
    String getCapabilities();
    String getName();
	String getLabel();
	void load(AppManager app, String prefix);
	void save(AppManager app, String prefix);
	Boolean parseJson(AppManager app, JSONObject o) throws JSONException; 
}
