package com.ralrivo.simplemobilewifi2;

public class TransactionRecord {
    final VisitedsTable owner;

    public Long recordId = 0L;
    public Long visitedId = 0L;
    public Long startTime = 0L;
    public Long endTime = 0L;
    public Long bytesFrom = 0L;
    public Long bytesTo = 0L;
    public Long txBytesFrom = 0L;
    public Long txBytesTo = 0L;
    public Long rxBytesFrom = 0L;
    public Long rxBytesTo = 0L;
    public Boolean hidden = false;
    public Integer state = 0;
    public String ipAddress = "";
    public Long buyPolicy = 0L;
    public Float buyPrice = 0.0F;
    public String buyTag = "";
    public Long sellPolicy = 0L;
    public Float sellPrice = 0.0F;
    public String sellTag = "";
    public Long diagnostics = 0L;
    public String engReport = "";
    public String actReport = "";
    public Long disassociate = 0L;
    public Integer type = 0;
    public Integer captive = 0;
    public Integer captiveResult = 0;
    public Integer vpn = 0;
    public Integer roaming = 0;
    public Integer phase = 0;
    public Integer connect = 0;
    public String security = "";
    public Integer access = 0;
    public Integer screen = 0;
    public Integer screenEnd = 0;
    public String title = "";
    public Integer rssi = 0;
    public Integer bestRssi = 0;
    public Integer channel = 0;
    public Integer speed = 0;
    public Long throughput = 0L;
    public Long uploadThroughput = 0L;
    public Integer wifiRssi = 0;
    public Integer wifiEncoding = 0;
    public Integer cellRssi = 0;
    public String cellEncoding = "";
    public String cellId = "";
    public String throughputs = "";
    public String uploadThroughputs = "";
    public String wifiScan = "";
    public String activityState = "";
    public Integer radioManagement = 0;
    public String firstLabel = "";
    public Double firstValue = 0.0D;
    public Long firstCount = 0L;
    public String secondLabel = "";
    public Double secondValue = 0.0D;
    public Long secondCount = 0L;
    public Integer firstSample = 0;
    public Integer lastSample = 0;
    public Long sampleCount = 0L;
    public Long sampleTotal = 0L;

    public TransactionRecord(VisitedsTable visitedStore) {
        this.owner = visitedStore;
    }
}
