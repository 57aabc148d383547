package com.ralrivo.simplemobilewifi2;

public class ApprovedNetwork extends RememberedNetwork {
    public String keyMarker = "";
    public Boolean enabled = true;
    public Integer networkId = -1;

    public ApprovedNetwork(WifiHelper helper) {
        super(helper);
    }
}
