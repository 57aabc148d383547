/*
 * Marks networks as blacklisted in the cell-stats store and counts blacklisted BSSIDs per SSID.
 * blacklist first checks test mode and an enable flag. It then stores either one entry for a whole
 * SSID (empty bssid) or the given BSSID together with related access points found by
 * collectBssids. Last, it may show a notification worded by describeReason. All instances share
 * one static AppManager, set by the most recent constructor call, so a constructor must run before
 * any other method.
 */
package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class BlacklistHelper {

    //#########################################################################################################################
    //# Constructors
    //#########################################################################################################################

    private static AppManager app = null;

    public BlacklistHelper(AppManager AppManager)
    {
        try {
            app = AppManager;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void reset()
    {
    }

    //#########################################################################################################################
    //# Public Functions
    //#########################################################################################################################

    public void blacklist(String bssid, String ssid, Double latitude, Double longitude, Long blacklistEnd, Boolean notAvailable, Integer reason)
    {
        // In test mode only reason 0 gets through and every other reason returns early; reason is
        // unboxed here, so a null reason throws.
        if (app.getEventRecorder().isTestMode() && reason != 0)
        {
            Logger.debug("APP Won't blacklist due to test mode");
            return;
        }

        // The boolean at key 148 of the alarm scheduler must be true, otherwise nothing is stored
        // or shown.
        if (!app.getAlarmScheduler().getBoolean(148))
        {
            Logger.debug("APP Won't blacklist, now allowed");
            return;
        }

        // A non-empty bssid is widened to the list from collectBssids, and all of them are stored
        // with the same ssid, position, end and reason; an empty bssid is stored as a single
        // entry, which the notification words as blocking "any" network of that SSID.
        if (bssid.length() > 0)
        {
            ArrayList<String> bssidList = collectBssids(bssid, ssid, latitude, longitude);
            Logger.debug("APP Add blacklisteds: " + bssidList.toString());
            app.getCellStats().addAll(bssidList, ssid, latitude, longitude, blacklistEnd, notAvailable, reason);
        }
        else
        {
            app.getCellStats().add(bssid, ssid, latitude, longitude, blacklistEnd, notAvailable, reason);
        }
        if (app.getEventRecorder().isNotificationEnabled())
        {
            // A blacklistEnd of Long.MAX_VALUE reads as indefinite; otherwise the remaining time
            // is rounded to whole minutes. For example, 90,000 ms left gives 1.5, which rounds to
            // 2 and is shown as 120,000 ms.
            UserNotifier.show("Block " + (bssid.length() > 0 ? "specific" : "any") + " \"" + ssid + "\" " + describeReason(reason) + " " + (blacklistEnd < Long.MAX_VALUE ? "for " + FormatUtil.formatTimeSpan(Math.round((blacklistEnd - Clock.getCurrentTime()) / 60000.0) * 60000L) : "indefinitely"));
        }
    }

    /**
     * Counts stored entries whose ssid equals the argument exactly, case-sensitively, skipping
     * empty-bssid entries, so whole-SSID blocks add nothing to the count.
     */
    public Integer countBlacklisted(String ssid) {
        Integer count = 0;
        for (BlacklistEntry entry : (ArrayList<BlacklistEntry>) app.getCellStats().loadAll()) {
            if (entry.bssid.length() > 0) {
                if (entry.ssid.equals(ssid)) {
                    count++;
                }
            }
        }
        return count;
    }

    //#########################################################################################################################
    //# Private Functions
    //#########################################################################################################################

    private ArrayList<String> collectBssids(String bssid, String ssid, Double latitude, Double longitude) {
        // The given bssid always comes first, and later candidates are added only if no
        // case-insensitive match is already in the list.
        ArrayList<String> bssidList = new ArrayList<>();
        bssidList.add(bssid);

        // Access points tagged on a matching preapproved record, looked up with the same ssid and
        // position plus the argument 100, join the list.
        ConnectionInfo connectionInfo = app.getCallStats().findPreapproved(bssid, ssid, latitude, longitude, 100L);
        if (connectionInfo != null) {
            for (String macAddress : connectionInfo.tagList) {
                Boolean notFound = true;
                for (String macAddress2 : bssidList) {
                    if (macAddress2.equalsIgnoreCase(macAddress)) {
                        notFound = false;
                        break;
                    }
                }
                if (notFound) {
                    bssidList.add(macAddress);
                }
            }
        }

        // Scanned networks with the same SSID, ignoring case, join only if their level is at least
        // the integer at key 5 of the alarm scheduler.
        ArrayList<RememberedNetwork> rememberedNetworks = app.getScanCache().scanNetworks(false);
        for (RememberedNetwork rememberedNetwork : rememberedNetworks) {
            if (rememberedNetwork.ssid.equalsIgnoreCase(ssid)) {
                if (rememberedNetwork.level >= app.getAlarmScheduler().getInt(5)) {
                    Boolean notFound = true;
                    for (String macAddress : bssidList) {
                        if (macAddress.equalsIgnoreCase(rememberedNetwork.bssid)) {
                            notFound = false;
                            break;
                        }
                    }
                    if (notFound) {
                        bssidList.add(rememberedNetwork.bssid);
                    }
                }
            }
        }

        return bssidList;
    }

    /**
     * Maps reason codes to a phrase for the notification; 0, 8 and any unlisted code give an empty
     * string, and a null reason throws on unboxing in the switch.
     */
    private String describeReason(Integer reason) {
        String description = "";
        switch (reason) {
            case 0:
                description = "";
                break;
            case 1:
                description = "due to network failure";
                break;
            case 2:
                description = "due to authentication failure";
                break;
            case 3:
                description = "due to no internet";
                break;
            case 4:
                description = "due to slow internet";
                break;
            case 5:
                description = "due to captive portal";
                break;
            case 6:
                description = "due to no approval";
                break;
            case 7:
                description = "due to poor connection";
                break;
            case 8:
                description = "";
                break;
            case 9:
                description = "due to invalid SSL";
                break;
            case 10:
                description = "due to user intervention";
                break;
        }
        return description;
    }
}
