/*
 * Declares the callbacks that ListenerDispatcher calls, one per notify method, with event data as
 * boxed types or arrays so that null values can reach them. NoOpServiceListener supplies empty
 * bodies for all of them. A new event therefore needs a method here, an empty method there and a
 * notify method in the dispatcher.
 */
package com.ralrivo.simplemobilewifi2;

/**
 * Callbacks run on whichever thread called the dispatcher's notify method, in registration order,
 * and only after AppManager is initialized. A callback that throws stops delivery to the listeners
 * after it.
 */
public interface ServiceEventListener {
    public void onActivityInVehicle();
    public void onActivityMoving();
    public void onActivityOutOfVehicle();
    public void onActivityStill();
    public void onAppPaused();
    public void onAppResumed();
    public void onAttemptingSignIn();
    public void onCancelNotification(Integer id, Integer mode);
    public void onCapacityMeasured(Long bytesPerSecond);
    /**
     * Separate overload from the single-rate form; the dispatcher calls each one from its own
     * notify method.
     */
    public void onCapacityMeasured(Long upstreamBytesPerSecond, Long downstreamBytesPerSecond);
    public void onCaptiveCheck();
    public void onConnected(String bssid);
    /**
     * The previous state comes first and the new state second.
     */
    public void onConnectedStateChanged(
            BxApproval.ConnectedState oldConnectedState,
            BxApproval.ConnectedState newConnectedState
    );
    public void onConnecting();
    public void onContactedServer();
    public void onControlResumed();
    public void onControlSuspended();
    public void onCountersReset();
    public void onDataWarningMobileBytes(Long dataWarningMobileBytes);
    public void onDataWarningWifiBytes(Long dataWarningWifiBytes);
    public void onDisconnected();
    public void onDownloaded(Integer response);
    /**
     * The positions must match notifyDownloading's arguments, since several share a type and would
     * not be caught if swapped.
     */
    public void onDownloading(Double megabytes, Double kilobytesPerSecond, Integer seconds, Integer downloaded, Integer threads, Integer total);
    /**
     * The same array instance goes to every listener.
     */
    public void onFrequentsAvailable(String[] availableFrequents);
    public void onGcmMessage();
    public void onGcmRegistered();
    public void onHttpMeasured(Integer durationSeconds, Long bytesPerSecond);
    public void onInternetAccessed();
    public void onLocationChanged(Double latitude, Double longitude);
    public void onNetworkConnectionChanged();
    public void onNetworkStateChanged();
    public void onNoCaptiveMatch();
    public void onNoInternet(Boolean wifi);
    public void onPacketsMeasured(Integer responses, Integer failures, Integer averageMilliseconds);
    public void onPoorConnection();
    public void onRadioNeeded(Boolean enabled);
    public void onRssiChanged(Integer rssi);
    public void onScanResultsAvailable();
    public void onScreenOff();
    public void onScreenOn();
    public void onShowNotification(Integer id, Integer mode, String title);
    public void onSignInRequired();
    public void onSimStateChanged();
    public void onSlowInternet();
    public void onWalledGarden(Boolean wifi);
}
