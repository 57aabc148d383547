/*
 * Handles commands that add or remove SSIDs in the WiFi-samples store. It returns true when the
 * action was recognised and carried out, and false for any other action or after logging an
 * exception.
 */
package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

 public class ConnectedCommandHandler implements CommandHandler
 {
    private AppManager app = null;
    public ConnectedCommandHandler(AppManager AppManager)
    {
        app = AppManager;
    }

     @Override
     public Boolean handleCommand(Action connection, String action, JSONObject request) {
         try {
             String ssid = request.optString("sid", "");
             if (action.equalsIgnoreCase("connected") || action.equalsIgnoreCase("addconnected")) {
                 // An empty or absent "sid" falls back to the SSID of the current approval result.
                 if (ssid.length() == 0)
                     ssid = app.getApprovalResult().getSsid();
                 app.getWifiSamples().addSsid(ssid);
                 return true;
             } else if (action.equalsIgnoreCase("removeconnected")) {
                 // An empty "sid" clears every stored SSID rather than one.
                 if (ssid.length() > 0)
                     app.getWifiSamples().removeSsid(ssid);
                 else
                     app.getWifiSamples().removeAll();
                 return true;
             }
         } catch (Exception e) {
             Logger.error(e);
         }

         return false;
     }
 }
