package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

 public class ConnectedCommandHandler implements CommandHandler
 {
    private AppContext app = null;
    public ConnectedCommandHandler(AppContext AppContext)
    {
        app = AppContext;
    }

     @Override
     public Boolean handleCommand(Connection connection, String action, JSONObject request) {
         try {
             String ssid = request.optString("sid", "");
             if (action.equalsIgnoreCase("connected") || action.equalsIgnoreCase("addconnected")) {
                 if (ssid.length() == 0)
                     ssid = app.getApprovalResult().getCurrentSsid();
                 app.getWifiSamples().add(ssid);
                 return true;
             } else if (action.equalsIgnoreCase("removeconnected")) {
                 if (ssid.length() > 0)
                     app.getWifiSamples().remove(ssid);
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
