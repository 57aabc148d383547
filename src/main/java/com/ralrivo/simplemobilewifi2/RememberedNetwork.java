package com.ralrivo.simplemobilewifi2;

// A wifi network as WifiHelper lists it: seen in a scan (WifiNetwork) or configured in the system (ApprovedNetwork)
public class RememberedNetwork {
    final WifiHelper owner;

    public String bssid = "";
    public String ssid = "";
    public String security = "";
    public Integer level = 0;
    public Integer channel = 0;
    public Long lastSeen = 0L;

    public RememberedNetwork(WifiHelper helper) {
        this.owner = helper;
    }
}
