package com.ralrivo.simplemobilewifi2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This class contains logic for tracking frequently accessed networks.
 */
public class FrequentsManager {

    public FrequentsManager(AppManager app){
        try{
            this.app = app;
            resetTimers();
        }catch(Exception ex){
            Logger.logException(ex);
        }
    }

    AppManager app = null;
    
    /**
     * Reloads frequents preferences.
     */
    public void loadSettings(){
        allowFrequents = app.getPreferences().getBoolean("AllowFrequents", allowFrequents);
        refreshIntervals();
    }

    /**
     * Resets frequents timing data.
     */
    public void resetTimers(){
        lastRunTime = Clock.getCurrentTime() - checkIntervalMs + 20000L;
        delayUntil = Clock.getCurrentTime() - delayWindow + 20000L;
    }

    public void scheduleTick(){
        handler.removeCallbacks(tickTask);
        handler.postDelayed(tickTask,  1000L);
    }

    public void refreshIntervals(){ 
        // Duration of all intervals with a possible buffer
        lifetimeIntervals = (app.getSettings().getLong(150) / checkIntervalMs) + 1;
        lifetimeLimitIntervals = ((app.getSettings().getLong(150) - (2L * 60L * 60000L)) / checkIntervalMs) + 1;
        if(lifetimeLimitIntervals < 0)
            lifetimeLimitIntervals = 0L;
        heavyDaysRequired = app.getSettings().getLong(151);
        heavyWindowIntervals = (app.getSettings().getLong(153) / checkIntervalMs) + 1;
        heavyWindowIntervalsAlt = heavyWindowIntervals;
        lightDaysRequired = app.getSettings().getLong(152);
        lightWindowIntervals = (app.getSettings().getLong(154) / checkIntervalMs) + 1;
        lightWindowIntervalsAlt = lightWindowIntervals;
    }

    public Boolean getAllowFrequents(){
        return allowFrequents;
    }
    public void setAllowFrequents(Boolean allowFrequents){
        this.allowFrequents = allowFrequents;
        app.getPreferences().putBoolean("AllowFrequents", this.allowFrequents);
        app.getPreferences().commit();
    }

    /**
     * Reactivates all frequents and runs a check with relaxed limits.
     */
    public void runFrequentsPass(){
        // Force running a pass
        try{
            LockManager.acquire(LockKind.FREQUENTS);

            // Mark all known frequents as active
            markActive(app.getTrafficStats().getFrequents());
            
            // Start a permissive scan
            startAsyncCheck();
            lifetimeIntervals = 1L;
            lifetimeLimitIntervals = 1L;
            startAsyncCheck();

            // Notify based on those relaxed limits
            checkFrequents();
        }finally{
            refreshIntervals();
            LockManager.release(LockKind.FREQUENTS);
        }
    }

    /**
     * Starts recording frequents access in the background.
     */
    public void startAsyncCheck(){
        if(!OptOutManager.isOptedOut(Long.valueOf(262144L)) && !running){
            running = true;
            try{
                RecordFrequentsTask task = new  RecordFrequentsTask(this);
                task.execute(new Void[0]);
            }catch(Exception ex){
                Logger.logException(ex);
            }
        }
    }

    /**
     * Occasionally called to check access against existing records.
     * @see startAsyncCheck
     */
    public void checkFrequents(){
        // Wait up to a second for a running background check to finish
        try{
            Long startTime = Clock.getCurrentTime();
            while(running && startTime >= Clock.getCurrentTime() - 1000L)
                Thread.sleep(50);
        }catch(Exception ex){
        }

        ArrayList frequents = null;
        try{
            LockManager.acquire(LockKind.FREQUENTS);
            Logger.log("Check frequents");

            if(!app.getScanCache().isConnected()){

                // Get the list of eligeble frequents
                frequents = findFrequentCandidates(false);
                if(frequents.size() > 0){

                    // Show an eligible network
                    Logger.log("Frequents available: " + app.getTrafficStats().describeFrequents(frequents, true));

                    // Load SSIDs from frequents
                    frequentSsids = new ArrayList();
                    for(FrequentEntry frequent : (ArrayList<FrequentEntry>)frequents)
                        frequentSsids.add(app.getTrafficStats().cachedResolve(frequent.ssid));

                    // Broadcast the available SSIDs
                    ListenerDispatcher.notifyFrequentsAvailable((String[])frequentSsids.toArray(new String[frequentSsids.size()]));
                    if(getAllowFrequents()){
                        // Notify the user
                        if(!app.getSettings().getBoolean(149)){
                            ListenerDispatcher.notifyShowNotification(18037, Notifier.LEVEL_ERROR, "");
                        }else{
                            notifyFrequents();

                            // Inactivate frequents in the area
                            if(app.getSettings().getBoolean(149)){
                                ArrayList farFrequents = findFrequentCandidates(true);
                                if(farFrequents.size() > 0){
                                    Logger.log("Inactivate available frequents in range");
                                    markInactive(farFrequents);
                                }
                            }
                        }
                    }
                }else{
                    // No eligible frequents, so cancel the notification
                    if(!app.getSettings().getBoolean(149))
                        ListenerDispatcher.notifyCancelNotification(18037, Notifier.LEVEL_ERROR);
                    else
                        cancelNotification(false);
                }
            }else{
                // When connected now, try to update frequent status
                frequents = findFrequentCandidates(true);
                if(frequents.size() > 0){
                    Logger.log("Inactivate available frequents in range");
                    markInactive(frequents);
                    applyStatusChanges(frequents, app.getScanCache().getConnectedSsid());
                }

                if(!app.getSettings().getBoolean(149))
                    ListenerDispatcher.notifyCancelNotification(18037, Notifier.LEVEL_ERROR);
                else
                    cancelNotification(false);
            }
        }finally{
            LockManager.release(LockKind.FREQUENTS);
        }
    }

    public void delayFrequentsCheck(){
        // Delay the next check by 8 hours
        delayUntil = Clock.getCurrentTime() - delayWindow + delayDuration;
        Logger.log("Delay frequents ticks: " + FormatUtil.formatClock(delayUntil, false));
    }
    
    public void tick(){
        if(app.getScanCache().isWifiEnabled()){

            // Check frequents
            if(!app.getScanCache().isConnected() && lastRunTime < Clock.getCurrentTime() - checkIntervalMs){
                lastRunTime = Clock.getCurrentTime();
                startAsyncCheck();
            }
            if(app.getScanCache().isConnected() && delayUntil > Clock.getCurrentTime())
                delayUntil = Clock.getCurrentTime();
            if(delayUntil < Clock.getCurrentTime() - delayWindow){
                delayUntil = Clock.getCurrentTime();
                checkFrequents();
            }
        }
    }

    public ArrayList refreshSsidList(){
        ArrayList oldSsids = frequentSsids;
        frequentSsids = new ArrayList();
        String addedSsids = "";
        
        ArrayList<RememberedNetwork> networks = app.getScanCache().getConfiguredNetworks();
        for(RememberedNetwork network : networks){
            if(addedSsids.indexOf("[" + network.ssid + "]") < 0)
                for(String oldSsid : (ArrayList<String>)oldSsids){
                    if(oldSsid.equals(network.ssid)){
                        addedSsids += "[" + network.ssid + "]";
                        frequentSsids.add(network.ssid);
                        break;
                    }
                }
        }
        return frequentSsids;
    }

    /**
     * Evaluates the frequent against lifetime and daily window limits to decide whether a frequent is frequent.
     */
    public Boolean isFrequent(FrequentEntry frequent, Boolean inRange){

        // Lifetime
        if(frequent.stats.count >= (inRange ? lifetimeLimitIntervals : lifetimeIntervals))
            return true;
        if(frequent.stats.days.size() > 0){
            // Count heavy and light days
            Integer heavyDays = 0, lightDays = 0;
            for(FrequentDay frequentDay : (ArrayList<FrequentDay>)frequent.stats.days){
                if(frequentDay.count >= (inRange ? heavyWindowIntervalsAlt : heavyWindowIntervals))
                    heavyDays++;
                if(frequentDay.count >= (inRange ? lightWindowIntervalsAlt : lightWindowIntervals))
                    lightDays++;
            }
            if(heavyDays >= heavyDaysRequired)
                return true;
            if(lightDays >= lightDaysRequired)
                return true;
        }
        return false;
    }

    /**
     * Reports the list of candidates for frequents-related notifications.
     */
    public ArrayList findFrequentCandidates(Boolean inRangeOnly){
        ArrayList eligibleFrequents = new ArrayList();
        try{
            LockManager.acquire(LockKind.FREQUENTS);

            // Get the networks from the scan and encode their BSSIDs
            ArrayList absentSsids = app.getScanCache().scanNetworksAbove(!inRangeOnly, inRangeOnly ? -200 : rssiMinimum);
            ArrayList absentBssids = new ArrayList();
            for(RememberedNetwork network : (ArrayList<RememberedNetwork>)absentSsids)
                absentBssids.add(app.getTrafficStats().resolveName(network.bssid));
            ArrayList frequents = app.getTrafficStats().getFrequents();

            // Find frequents detected in this scan
            for(FrequentEntry frequent : (ArrayList<FrequentEntry>)frequents){
                if((frequent.state.intValue() == 0 || frequent.state.intValue() == 2) && 
                    (inRangeOnly || isFrequent(frequent, eligibleFrequents.size() > 0)))
                    // Keep the frequent when its BSSID is among the scanned networks
                    for(String absentBssid : (ArrayList<String>)absentBssids){
                        if(frequent.bssid.equalsIgnoreCase(absentBssid)){
                            eligibleFrequents.add(frequent);
                            break;
                        }
                    }
            }

            if(inRangeOnly && eligibleFrequents.size() > 0){
                // Add other frequents located near the first eligible frequent with a known location
                for(FrequentEntry frequent : (ArrayList<FrequentEntry>)eligibleFrequents.clone()){
                    if(frequent.latitude != 0.0D || frequent.longitude != 0.0D){
                        for(FrequentEntry otherFrequent : (ArrayList<FrequentEntry>)frequents){
                            if((otherFrequent.state.intValue() == 0 || otherFrequent.state.intValue() == 2) && 
                                (otherFrequent.latitude != 0.0D || otherFrequent.longitude != 0.0D)){                        
                                if(!eligibleFrequents.contains(otherFrequent)){

                                    // See if the location is nearby
                                    Long distance = 0L;
                                    if(frequent.latitude != otherFrequent.latitude || frequent.longitude != otherFrequent.longitude)
                                        distance = app.getLocationTracker().distanceMeters(frequent.latitude, frequent.longitude, otherFrequent.latitude, otherFrequent.longitude);
                                    if(distance <= areaRadiusMeters){
                                        Logger.log("Frequent in the area: " + app.getTrafficStats().cachedResolve(otherFrequent.ssid) + ", " + distance.toString() + "m from " + app.getTrafficStats().cachedResolve(frequent.ssid));
                                        eligibleFrequents.add(otherFrequent);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }

        }finally{
            LockManager.release(LockKind.FREQUENTS);
        }
        Collections.sort(eligibleFrequents, new FrequentComparator(app.getTrafficStats()));
        return eligibleFrequents;
    }

    public void markActive(ArrayList frequents){
        updateFrequentType(frequents, 0, -1, "");
    }

    public void markInactive(ArrayList frequents){
        updateFrequentType(frequents, 1, 0, "");
    }

    public void applyStatusChanges(ArrayList frequents, String connectedNetwork){

        // Give the connected network its own type
        updateFrequentType(frequents, 3, 2, connectedNetwork); 

        // Set the remaining networks of that type to type 1
        updateFrequentType(frequents, 1, 2, "");
    }

    private void updateFrequentType(ArrayList frequents, Integer targetType, Integer currentType, String exception){
        // Change the type of the matching frequents, as directed
        if(frequents.size() > 0){

            // Encode the SSID filter so it can be matched against stored frequents
            if(exception.length() != 0)
                exception = app.getTrafficStats().resolveName(exception);

            ArrayList statusUpdates = new ArrayList();
            for(FrequentEntry frequent : (ArrayList<FrequentEntry>)frequents)
                if((currentType.intValue() == -1 || frequent.state.equals(currentType)) && 
                    (exception.length() == 0 || frequent.ssid.equalsIgnoreCase(exception))){
                    frequent.bssid = app.getTrafficStats().cachedResolve(frequent.bssid);
                    frequent.ssid = app.getTrafficStats().cachedResolve(frequent.ssid);
                    frequent.state = targetType;
                    statusUpdates.add(frequent);
                }

            if(statusUpdates.size() > 0)
                app.getTrafficStats().addFrequents(statusUpdates);
        }
    }

    public void saveFrequents(ArrayList frequents){
        if(frequents.size() > 0){
            ArrayList alwaysRememberSsids = new ArrayList();
            for(FrequentEntry frequent : (ArrayList<FrequentEntry>)frequents){ 
                frequent.bssid = app.getTrafficStats().cachedResolve(frequent.bssid);
                frequent.ssid = app.getTrafficStats().cachedResolve(frequent.ssid);
                frequent.stats = app.getTrafficStats().newStats();
                alwaysRememberSsids.add(frequent);
            }
            if(alwaysRememberSsids.size() > 0){
                // Save frequents
                app.getTrafficStats().addFrequents(alwaysRememberSsids);
            }
        }
    }

    private void notifyFrequents(){

        // Notify the user to connect to this eligible network
        try{
            Logger.log("Notify frequents");

            CharSequence title = app.getStrings().getText(Strings.FrequentAvailable);
            CharSequence ticker = app.getStrings().getText(Strings.FrequentAvailableTicker);
                
            try{
                title = AppManager.getCurrent().getConfigStore().getString("bx_frequents_title", title.toString());
            }catch(Exception ex){}
            try{
                ticker = AppManager.getCurrent().getConfigStore().getString("bx_frequents_ticker", ticker.toString());
            }catch(Exception ex){}
            if(ticker.toString().contains("%s")){
                // Populate the ticker with an SSID
                ArrayList frequents = refreshSsidList();
                if(frequents.size() > 0)
                    ticker = ticker.toString().replace("%s", (CharSequence)frequents.get(0));
                else
                    ticker = ticker.toString().replace("%s", "");
            }
            Spanned notificationTitle = Html.fromHtml(title.toString());
            Spanned notificationText = Html.fromHtml(ticker.toString());

            // Show the notification, opening the Wi-Fi settings
            app.getNotificationCenter().showNotification(
                18037, 
                notificationTitle, 
                notificationText, 
                "bx_frequents_icon", 
                new Intent("android.settings.WIFI_SETTINGS")
            );

        }catch(Exception ex){
            Logger.logException(ex, false);
        }
    }

    // Cancels the frequents notification, optionally delaying the next check
    public void cancelNotification(Boolean frequentsSchedulable){
        if(frequentsSchedulable)
            delayFrequentsCheck();
        app.getNotificationCenter().cancelNotification(18037);
    }

    // Frequents history duration and limit

    // 10 minutes
    Long checkIntervalMs = (10L * 60L * 1000L);

    // 24 hours (plus the check interval)
    Long lifetimeIntervals = 60L * 24L * 60L * 1000L / checkIntervalMs + 1L;

    // 24 - 2 hours (plus the check interval)
    Long lifetimeLimitIntervals = (((60L * 24L) - (60L * 2L)) * 60L * 1000L) / checkIntervalMs + 1L;

    // 30 minutes (plus the check interval)
    Long shortWindowIntervals = (30L * 60L * 1000L) / checkIntervalMs + 1L;
    
    // Number of heavy use days required
    Long heavyDaysRequired = 3L;

    // Intervals of use within a day that count as a heavy day
    Long heavyWindowIntervals = (4L * 60L * 60L * 1000L) / checkIntervalMs + 1L;
    private Long heavyWindowIntervalsAlt = (4L * 60L * 60L * 1000L) / checkIntervalMs + 1L;

    // Number of light use days required
    Long lightDaysRequired = 5L;

    // Intervals of use within a day that count as a light day
    Long lightWindowIntervals = (30L * 60L * 1000L) / checkIntervalMs + 1L;
    private Long lightWindowIntervalsAlt = (30L * 60L * 1000L) / checkIntervalMs + 1L;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Boolean allowFrequents = false;
    private Long lastRunTime = 0L;
    Integer rssiThreshold = -65;
    Boolean running = false;
    private Long delayUntil = 0L;
    private Long delayWindow = checkIntervalMs + (60L * 1000L);

    // 8 hours
    private Long delayDuration = 60L * 60L * 1000L * 8L;

    private Integer rssiMinimum = -65;
    private ArrayList frequentSsids = new ArrayList();
    private Runnable tickTask = new FrequentsTickTask(this);

    Long checkDelayMs = 5000L;

    Integer sampleCount = 30;

    // Finding frequents close to one another
    private Long areaRadiusMeters = 100L;
}
