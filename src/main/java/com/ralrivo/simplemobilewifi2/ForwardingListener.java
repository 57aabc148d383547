/*
 * Relays selected service events from ListenerDispatcher to the object returned by
 * EnforcementManager.app.isManualConnectedSsidExempt(), turning each event into that object's own
 * callback. Extending NoOpServiceListener means every event not overridden here is ignored. Each
 * handler reads the static EnforcementManager.app at call time and does nothing while it is null.
 * Each handler also logs any Throwable instead of letting it reach the dispatcher's loop, where it
 * would stop delivery to listeners added after this one.
 */
package com.ralrivo.simplemobilewifi2;

class ForwardingListener extends NoOpServiceListener {

    /**
     * Set once in the constructor. The handlers here reach the app through the static
     * EnforcementManager.app, not through this field.
     */
    final EnforcementManager owner;

    // ------------------------------------------------------------------------
    // Ctor
    // ------------------------------------------------------------------------

    ForwardingListener(EnforcementManager owner) {
        this.owner = owner;
    }

    // ------------------------------------------------------------------------
    // Listener
    // ------------------------------------------------------------------------

    /**
     * Forwards screen-off events.
     */
    @Override
    public void onScreenOff() {
        // Screen-off and screen-on both become the same onScreenChanged call, so the receiver is
        // not told which way the screen went.
        try {
            if (EnforcementManager.app != null) {
                // The receiver is fetched again on every event. If the call returns null, the
                // resulting NullPointerException is caught and logged below.
                EnforcementManager.app.isManualConnectedSsidExempt().onScreenChanged();
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

    /**
     * Forwards screen-on events.
     */
    @Override
    public void onScreenOn() {
        try {
            if (EnforcementManager.app != null) {
                EnforcementManager.app.isManualConnectedSsidExempt().onScreenChanged();
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

    /**
     * Forwards connection events.
     */
    @Override
    public void onConnected(String bssid) {
        // The bssid argument is passed on unchanged as the argument of onSsidChanged.
        try {
            if (EnforcementManager.app != null) {
                EnforcementManager.app.isManualConnectedSsidExempt().onSsidChanged(bssid);
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

    /**
     * Whenever network state changes.
     */
    @Override
    public void onNetworkStateChanged() {
        // A network state change maps to onWifiStateChanged, while the connection-change handler
        // below maps to onConnectivityChanged.
        try {
            if (EnforcementManager.app != null) {
                EnforcementManager.app.isManualConnectedSsidExempt().onWifiStateChanged();
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

    /**
     * Whenever connection changes.
     */
    @Override
    public void onNetworkConnectionChanged() {
        try {
            if (EnforcementManager.app != null) {
                EnforcementManager.app.isManualConnectedSsidExempt().onConnectivityChanged();
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

    /**
     * Whenever connected state changes.
     */
    @Override
    public void onConnectedStateChanged(
        BxApproval.ConnectedState oldConnectedState,
        BxApproval.ConnectedState newConnectedState
    ) {
        // The old and new states are handed on in the same order they arrived.
        try {
            if (EnforcementManager.app != null) {
                EnforcementManager.app.isManualConnectedSsidExempt().onConnectionStateChanged(
                    oldConnectedState, newConnectedState);
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

    /**
     * Whenever scan results are available.
     */
    @Override
    public void onScanResultsAvailable() {
        // Scan results carry no data here, so the receiver gets a bare onScanResults call.
        try {
            if (EnforcementManager.app != null) {
                EnforcementManager.app.isManualConnectedSsidExempt().onScanResults();
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

    /**
     * Whenever the SIM state changes.
     */
    @Override
    public void onSimStateChanged() {
        // A SIM state change is forwarded as onNetworkChanged.
        try {
            if (EnforcementManager.app != null) {
                EnforcementManager.app.isManualConnectedSsidExempt().onNetworkChanged();
            }
        } catch (Throwable ignore) {
            Logger.log(ignore);
        }
    }

}
