/*
 * Implements every ServiceEventListener callback with an empty body, so a subclass overrides only
 * the events it needs and ignores the rest; ForwardingListener is built this way. Registered
 * directly with ListenerDispatcher, an instance would receive every event and do nothing.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.Intent;

/**
 * Concrete rather than abstract, so it can be created and registered as is. Adding a method to
 * ServiceEventListener requires adding an empty method here too, or this class stops compiling.
 */
public class NoOpServiceListener implements ServiceEventListener {

    @Override
    public void onActivityInVehicle() {}

    @Override
    public void onActivityMoving() {}

    @Override
    public void onActivityOutOfVehicle() {}

    @Override
    public void onActivityStill() {}

    @Override
    public void onAppPaused() {}

    @Override
    public void onAppResumed() {}

    @Override
    public void onAttemptingSignIn() {}

    /**
     * The parameter is named mode here, while ListenerDispatcher passes a value it calls type;
     * only the position matters.
     */
    @Override
    public void onCancelNotification(Integer id, Integer mode) {}

    /**
     * Both capacity overloads need their own empty body, because the interface declares them as
     * separate methods.
     */
    @Override
    public void onCapacityMeasured(Long bytesPerSecond) {}

    @Override
    public void onCapacityMeasured(Long upstreamBytesPerSecond, Long downstreamBytesPerSecond) {}

    @Override
    public void onCaptiveCheck() {}

    @Override
    public void onConnected(String bssid) {}

    @Override
    public void onConnectedStateChanged(
        BxApproval.ConnectedState oldConnectedState,
        BxApproval.ConnectedState newConnectedState
    ) {}

    @Override
    public void onConnecting() {}

    @Override
    public void onContactedServer() {}

    @Override
    public void onControlResumed() {}

    @Override
    public void onControlSuspended() {}

    @Override
    public void onCountersReset() {}

    @Override
    public void onDataWarningMobileBytes(Long dataWarningMobileBytes) {}

    @Override
    public void onDataWarningWifiBytes(Long dataWarningWifiBytes) {}

    @Override
    public void onDisconnected() {}

    @Override
    public void onDownloaded(Integer response) {}

    @Override
    public void onDownloading(Double megabytes, Double kilobytesPerSecond, Integer seconds, Integer downloaded, Integer threads, Integer total) {}

    @Override
    public void onFrequentsAvailable(String[] availableFrequents) {}

    @Override
    public void onGcmMessage() {}

    @Override
    public void onGcmRegistered() {}

    @Override
    public void onHttpMeasured(Integer durationSeconds, Long bytesPerSecond) {}

    @Override
    public void onInternetAccessed() {}

    @Override
    public void onLocationChanged(Double latitude, Double longitude) {}

    @Override
    public void onNetworkConnectionChanged() {}

    @Override
    public void onNetworkStateChanged() {}

    public void onNewIntent(Intent intent) {}

    @Override
    public void onNoCaptiveMatch() {}

    /**
     * The parameter is named wifi, while the dispatcher's matching argument is named notMobile;
     * the value is the same.
     */
    @Override
    public void onNoInternet(Boolean wifi) {}

    @Override
    public void onPacketsMeasured(Integer responses, Integer failures, Integer averageMilliseconds) {}

    @Override
    public void onPoorConnection() {}

    @Override
    public void onRadioNeeded(Boolean enabled) {}

    @Override
    public void onRssiChanged(Integer rssi) {}

    @Override
    public void onScanResultsAvailable() {}

    @Override
    public void onScreenOff() {}

    @Override
    public void onScreenOn() {}

    @Override
    public void onShowNotification(Integer id, Integer mode, String title) {}

    @Override
    public void onSignInRequired() {}

    @Override
    public void onSimStateChanged() {}

    @Override
    public void onSlowInternet() {}

    @Override
    public void onWalledGarden(Boolean wifi) {}

}
