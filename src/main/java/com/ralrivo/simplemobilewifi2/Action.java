package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

/** A server action (act, its json, object id oid, store id and parsed params) */
public class Action {
	public Long actionId = 0L;
	public String type = "";
	public String json = "";
	public Long objectId = 0L;
	public JSONObject params = new JSONObject();
}
