/*
 * Callback that receives a parsed JSON object along with the app manager.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines HTTP JSON callback
 */
public interface JsonCallback {
    void handleJson(AppManager context, JSONObject json) throws JSONException;
}
