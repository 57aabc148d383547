package com.ralrivo.simplemobilewifi2;

public class CounterSnapshot {
    final CellMonitor owner;

    public Long totalTx = 0L;
    public Long totalRx = 0L;
    public Long mobileTx = 0L;
    public Long mobileRx = 0L;
    public Long wifiTx = 0L;
    public Long wifiRx = 0L;
    public Long totalDelta = 0L;
    public Long mobileDelta = 0L;
    public Long wifiDelta = 0L;
    public Long totalTxBps = 0L;
    public Long totalRxBps = 0L;
    public Long mobileTxBps = 0L;
    public Long mobileRxBps = 0L;
    public Long wifiTxBps = 0L;
    public Long wifiRxBps = 0L;
    public Long resetTime = 0L;
    public Boolean countersReset = false;

    public CounterSnapshot(CellMonitor monitor) {
        this.owner = monitor;
    }

    public CounterSnapshot(CellMonitor monitor, CounterSnapshot other) {
        this.owner = monitor;
        this.totalTx = other.totalTx;
        this.totalRx = other.totalRx;
        this.mobileTx = other.mobileTx;
        this.mobileRx = other.mobileRx;
        this.wifiTx = other.wifiTx;
        this.wifiRx = other.wifiRx;
        this.totalDelta = other.totalDelta;
        this.mobileDelta = other.mobileDelta;
        this.wifiDelta = other.wifiDelta;
        this.totalTxBps = other.totalTxBps;
        this.totalRxBps = other.totalRxBps;
        this.mobileTxBps = other.mobileTxBps;
        this.mobileRxBps = other.mobileRxBps;
        this.wifiTxBps = other.wifiTxBps;
        this.wifiRxBps = other.wifiRxBps;
        this.resetTime = other.resetTime;
        this.countersReset = other.countersReset;
    }
}
