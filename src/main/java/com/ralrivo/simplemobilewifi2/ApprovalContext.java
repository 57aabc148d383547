package com.ralrivo.simplemobilewifi2;

/**
 * An access point as BxApproval chooses among them (ApSortComparator): its scan (session; the width is
 * its band, 24 or 50) and the approval a preapproved hotspot gives it (associating: how far that
 * hotspot is from here, in metres), null when none does
 */
class ApprovalContext {
    final WifiNetwork session;
    Approval approval = null;

    ApprovalContext(BxApproval owner, WifiNetwork network) {
        this.session = network;
        GeoUtil location = owner.app.getLocationTracker();
        ConnectionInfo entry = owner.app.getCallStats().findPreapproved(network.bssid, network.ssid, location.getLatitude(), location.getLongitude(), location.getAccuracy());
        if (entry != null) {
            this.approval = new Approval();
            this.approval.associating = (float) GeoUtil.distanceMeters(entry.latitude, entry.longitude, location.getLatitude(), location.getLongitude());
        }
    }

    static class Approval {
        Float associating = 0F;
    }
}
