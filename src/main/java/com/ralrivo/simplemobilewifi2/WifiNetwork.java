package com.ralrivo.simplemobilewifi2;

public class WifiNetwork extends RememberedNetwork {
    public String capabilities = "";
    public Integer width = 0;
    public Boolean hidden = false;
    public Boolean passpoint = false;
    public String operatorName = "";
    public String venueName = "";

    public WifiNetwork(WifiHelper helper) {
        super(helper);
    }
}
