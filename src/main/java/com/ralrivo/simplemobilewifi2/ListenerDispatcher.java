/*
 * Sends service events to every registered ServiceEventListener through static methods, so callers
 * need no instance. addListener appends to one shared list. Each notify method acts only once
 * AppManager.isInitialized() returns true: it walks that list in the order listeners were added
 * and calls the matching callback with its arguments passed through unchanged. An app resume and a
 * screen-on each start BxService work before any listener is called. A
 * ConcurrentModificationException from the loop ends that event's delivery silently, and any other
 * Throwable ends it with a log entry, so later listeners miss the event in both cases.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Sends out events to listeners
 */

public class ListenerDispatcher {

    /**
     * Static, so one value is shared by every instance; only the constructor writes it.
     */
    private static AppManager manager = null;
    /**
     * Raw list shared by the whole process. It holds only what addListener put in, so the casts in
     * the notify loops succeed. No method of this class removes entries, and a listener added
     * twice is called twice per event.
     */
    private static ArrayList listeners = new ArrayList();

    /**
     * Writes the static manager through an instance reference, so each new dispatcher replaces the
     * value seen by all others.
     */
    public ListenerDispatcher(final AppManager manager) {
        try {
            this.manager = manager;
        } catch(Exception e) {
            Logger.log(e);
        }
    }

    public void reset() {}

    // Add listeners
    public static void addListener(ServiceEventListener serviceEventListener) {
        // Appends without a null or duplicate check. A null entry makes each later notify loop
        // throw a NullPointerException at that position, which the outer catch logs, and listeners
        // after it miss the event.
        listeners.add(serviceEventListener);
    }

    // Send out all the messages
    public static void notifyActivityInVehicle() {
        // The inner try catches only ConcurrentModificationException, which the ArrayList iterator
        // throws when the list changes during the loop, for example when a listener registers
        // another from inside its callback. That case is dropped without a log, while the outer
        // catch logs anything else.
        try {
            try {
                // Events are dropped, not queued, before initialization: no listener hears an
                // event raised while AppManager.isInitialized() is false.
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onActivityInVehicle();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onActivityMoving in registration order. With an empty list, or before
     * initialization, nothing is called.
     */
    public static void notifyActivityMoving() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onActivityMoving();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onActivityOutOfVehicle. A listener that throws stops delivery to the listeners
     * added after it.
     */
    public static void notifyActivityOutOfVehicle() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onActivityOutOfVehicle();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onActivityStill with no data, under the same guard and catch rules as the other
     * activity events.
     */
    public static void notifyActivityStill() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onActivityStill();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onAttemptingSignIn. A ForwardingListener in the list ignores it, because it keeps
     * NoOpServiceListener's empty body for this callback.
     */
    public static void notifyAttemptingSignIn() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onAttemptingSignIn();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onAppPaused. Unlike the resume event, it starts no BxService work here.
     */
    public static void notifyAppPaused() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onAppPaused();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onAppResumed, but only after starting BxService work.
     */
    public static void notifyAppResumed() {
        try {
            try {
                // The start call runs before any listener is called. If it throws, the outer catch
                // logs it and no listener hears the resume.
                if (AppManager.isInitialized()) {
                    // We resumed, so start work
                    BxService.startWorkRegardlessOfScreen(true);
                    // And notify others
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onAppResumed();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes the notification id and type through as boxed Integers, so null values reach
     * listeners unchanged. The interface names the second parameter mode.
     */
    public static void notifyCancelNotification(Integer id, Integer type) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onCancelNotification(id, type);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * One-argument overload. It calls only the one-argument onCapacityMeasured, so a listener
     * overriding just the two-argument form sees nothing from this call.
     */
    public static void notifyCapacityMeasured(Long bytesPerSecond) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onCapacityMeasured(bytesPerSecond);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Two-argument overload. It keeps the pair in the order given, upstream first, then
     * downstream.
     */
    public static void notifyCapacityMeasured(Long upstreamBytesPerSecond, Long downstreamBytesPerSecond) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onCapacityMeasured(upstreamBytesPerSecond, downstreamBytesPerSecond);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onCaptiveCheck with no data attached.
     */
    public static void notifyCaptiveCheck() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onCaptiveCheck();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Forwards the bssid string as is. ForwardingListener hands the same value on to
     * onSsidChanged.
     */
    public static void notifyConnected(String bssid) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onConnected(bssid);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes the previous and new BxApproval.ConnectedState in that order. No check is made that
     * they differ, so an equal pair is still delivered.
     */
    public static void notifyConnectedStateChanged(
            BxApproval.ConnectedState oldConnectedState,
            BxApproval.ConnectedState newConnectedState
    ) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onConnectedStateChanged(oldConnectedState, newConnectedState);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onConnecting. No state is kept here, so each repeated call reaches the listeners
     * again.
     */
    public static void notifyConnecting() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onConnecting();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onContactedServer with no data.
     */
    public static void notifyContactedServer() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onContactedServer();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onControlResumed. The dispatcher keeps no record of whether a resume or a suspend
     * was sent last.
     */
    public static void notifyControlResumed() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onControlResumed();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onControlSuspended. Calling it twice in a row notifies listeners twice.
     */
    public static void notifyControlSuspended() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onControlSuspended();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onCountersReset with no data.
     */
    public static void notifyCountersReset() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onCountersReset();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes a mobile data byte count through untouched, so a null Long reaches listeners as null.
     */
    public static void notifyDataWarningMobileBytes(Long bytes) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onDataWarningMobileBytes(bytes);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Wi-Fi counterpart of notifyDataWarningMobileBytes, with the same pass-through of the byte
     * count.
     */
    public static void notifyDataWarningWifiBytes(Long bytes) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onDataWarningWifiBytes(bytes);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onDisconnected. Unlike notifyConnected, it carries no bssid.
     */
    public static void notifyDisconnected() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onDisconnected();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes the Integer response straight to onDownloaded.
     */
    public static void notifyDownloaded(Integer response) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onDownloaded(response);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Forwards all six download values in the order of the onDownloading signature. Several share
     * a type, so swapped arguments at a call site compile without error.
     */
    public static void notifyDownloading(Double megabytes, Double kilobytesPerSecond, Integer seconds, Integer downloaded, Integer threads, Integer total) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onDownloading(megabytes, kilobytesPerSecond, seconds, downloaded, threads, total);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Hands the same array object to every listener, so a listener that changes an entry changes
     * what later listeners see.
     */
    public static void notifyFrequentsAvailable(String[] frequents) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onFrequentsAvailable(frequents);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onGcmMessage. The message content is not carried through this path.
     */
    public static void notifyGcmMessage() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onGcmMessage();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onGcmRegistered with no data.
     */
    public static void notifyGcmRegistered() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onGcmRegistered();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes the Integer duration in seconds first, then the Long bytes per second, matching
     * onHttpMeasured.
     */
    public static void notifyHttpMeasured(Integer durationSeconds, Long bytesPerSecond) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onHttpMeasured(durationSeconds, bytesPerSecond);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onInternetAccessed with no data.
     */
    public static void notifyInternetAccessed() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onInternetAccessed();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Latitude comes before longitude, matching onLocationChanged. Both are boxed Doubles and may
     * be null.
     */
    public static void notifyLocationChanged(Double latitude, Double longitude) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onLocationChanged(latitude, longitude);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onNetworkConnectionChanged. ForwardingListener turns it into onConnectivityChanged.
     */
    public static void notifyNetworkConnectionChanged() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onNetworkConnectionChanged();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onNetworkStateChanged. ForwardingListener turns it into onWifiStateChanged.
     */
    public static void notifyNetworkStateChanged() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onNetworkStateChanged();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onNoCaptiveMatch with no data.
     */
    public static void notifyNoCaptiveMatch() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onNoCaptiveMatch();
                        ;
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * The flag is named notMobile here and wifi in the interface. Its value is passed unchanged,
     * and only its position links the two.
     */
    public static void notifyNoInternet(Boolean notMobile) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onNoInternet(notMobile);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Forwards successful, failed and millisecondsPer. The interface names them responses,
     * failures and averageMilliseconds, so position is what ties them together.
     */
    public static void notifyPacketsMeasured(Integer successful, Integer failed, Integer millisecondsPer) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onPacketsMeasured(successful, failed, millisecondsPer);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onPoorConnection with no data.
     */
    public static void notifyPoorConnection() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onPoorConnection();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes the Boolean enabled flag unchanged, so listeners may receive null.
     */
    public static void notifyRadioNeeded(Boolean enabled) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onRadioNeeded(enabled);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes the Integer rssi reading through as is.
     */
    public static void notifyRssiChanged(Integer rssi) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onRssiChanged(rssi);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onScanResultsAvailable. ForwardingListener passes it on as onScanResults.
     */
    public static void notifyScanResultsAvailable() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onScanResultsAvailable();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Screen-off starts no work here, unlike screen-on; only the listeners react to it.
     */
    public static void notifyScreenOff() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onScreenOff();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    public static void notifyScreenOn() {
        try {
            try {
                // startWorkIfScreenIsOn runs before any listener is called. If it throws, the
                // outer catch logs it and the screen-on event reaches no listener.
                if (AppManager.isInitialized()) {
                    // The screen is on, so start work
                    BxService.startWorkIfScreenIsOn();
                    // And notify others
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onScreenOn();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Takes the same id and type pair as notifyCancelNotification, plus a title, all passed
     * through unchanged.
     */
    public static void notifyShowNotification(Integer id, Integer type, String title) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onShowNotification(id, type, title);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onSimStateChanged. ForwardingListener turns it into onNetworkChanged.
     */
    public static void notifySimStateChanged() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onSimStateChanged();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onSignInRequired with no data.
     */
    public static void notifySignInRequired() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onSignInRequired();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Delivers onSlowInternet with no data.
     */
    public static void notifySlowInternet() {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onSlowInternet();
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Passes the Boolean wifi flag as is, so listeners must handle a null value.
     */
    public static void notifyWalledGarden(Boolean wifi) {
        try {
            try {
                if (AppManager.isInitialized()) {
                    for (Object object : listeners) {
                        ((ServiceEventListener) object).onWalledGarden(wifi);
                    }
                }
            } catch (ConcurrentModificationException ce) {}
        } catch(Throwable t) {
            Logger.log(t);
        }
    }

}
