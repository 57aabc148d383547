package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;


/**
 * The connection and approval state machine: it checks the scans for an approved Wi-Fi, approves the
 * connected Wi-Fi, keeps the connected state and reports its changes
 */
public class BxApproval
{
    final AppManager app;
    final Handler handler;

    final Runnable checkRunnable;
    final Runnable periodRunnable;
    final Runnable scanRunnable;
    final Runnable maxSecondsRunnable;
    AsyncTask currentTask = null;

    static final Association association = new Association();

    // timing of the checks
    Long lastCheckTimeMs = 0L;
    Long lastCheckedTicks = 0L;
    Long farCheckTicks = 5 * 60 * 1000L;
    Long nearCheckTicks = 60 * 1000L;
    Long periodicDelayMs = 2 * 60 * 1000L;
    Long graceMs = 20 * 1000L;
    Long maxBpsTicks = 10 * 1000L;
    Long probeBps = 3 * 1000L;
    Long uploadProbeBps = 5 * 1000L;
    Long probeTicks = 10 * 1000L;
    Long uploadProbeTicks = 15 * 1000L;
    Long offDurationTicks = 30 * 1000L;
    Long minCheckTicks = 30 * 1000L;
    Long busyRetryTicks = 1000L;
    Long taskTimeoutTicks = 60 * 1000L;
    Long taskCount = 0L;
    Long checkIntervalTicks = 60 * 1000L;
    Long pollIntervalTicks = 10 * 1000L;
    Integer checkPercent = 0;

    // approval state
    CheckState approvedState = CheckState.NONE;
    Long approvedStateTicks = 0L;
    Long approvedTicks = 0L;
    Long lastSource = 0L;
    Double lastLatitude = 0.0;
    Double lastLongitude = 0.0;

    Boolean callActive = true;
    Boolean pendingCheck = false;
    Boolean scanAllowed = true;
    Boolean active2 = false;
    Boolean busy = false;
    Boolean associating = false;

    private ConnectedState connectedState = ConnectedState.INITIALIZING;
    private Boolean initialized = false;
    private Boolean screenOn = true;
    private Long enabledWifiTicks = 0L;
    private Long connectedSince = 0L;
    private Long pendingTicks = 0L;
    private Long changeTicks = 0L;
    private Long delayTicks = 0L;
    private Long backoffPercent = 50L;
    private Long backoffMaxTicks = 100 * 1000L;
    private Long backoffMinTicks = 3 * 1000L;
    private Long windowStartTicks = 0L;
    private Long windowEndTicks = 5 * 60 * 1000L;
    private String caption = "";

    public BxApproval(AppManager app)
    {
        this.app = app;
        this.handler = new Handler(Looper.getMainLooper());
        this.checkRunnable = new ApprovalCheckRunnable(this);
        this.periodRunnable = new NotifyAssociationRunnable(this);
        this.scanRunnable = new DelayedTaskRunner(this);
        this.maxSecondsRunnable = new MaxSecondsScheduler(this);

        try
        {
            this.approvedState = CheckState.valueOf(app.getPreferences().getString("ApprovedState", CheckState.NONE.toString()));
        }
        catch (Exception ex)
        {
            this.approvedState = CheckState.NONE;
        }
        this.approvedStateTicks = app.getPreferences().getLong("ApprovedStateTicks", 0L);
        this.approvedTicks = app.getPreferences().getLong("ApprovedTicks", 0L);
        this.lastLatitude = app.getPreferences().getLong("PreapprovedLastLatitude", 0L) / 1E6;
        this.lastLongitude = app.getPreferences().getLong("PreapprovedLastLongitude", 0L) / 1E6;

        ListenerDispatcher.addListener(new NoOpServiceListener() {
            @Override
            public void onScreenOn() { new ScreenOnTask(BxApproval.this).execute(); }
            @Override
            public void onScreenOff() { new ScreenOffTask(BxApproval.this).execute(); }
            @Override
            public void onActivityStill() { new StillTask(BxApproval.this).execute(); }
            @Override
            public void onInternetAccessed() { new AccessedInternetTask(BxApproval.this).execute(); }
            @Override
            public void onCountersReset() { new CountersResetTask(BxApproval.this).execute(); }
            @Override
            public void onScanResultsAvailable() { new BlacklistCheckEnabledTask(BxApproval.this).execute(new Void[0]); }
            @Override
            public void onNetworkStateChanged() { if (!BxApproval.this.app.getScanCache().isConnected()) { finishTransaction(); new CheckApprovedVisitedTask(BxApproval.this).execute(); } }
            @Override
            public void onLocationChanged(Double latitude, Double longitude) { if (!BxApproval.this.app.getScanCache().isAssociated() && isCloseToVisited(latitude, longitude)) new CloseToVisitedTask(BxApproval.this).execute(); }
        });
    }

    //
    // Connected state
    //

    public ConnectedState getConnectedState()
    {
        return this.connectedState;
    }

    private void setConnectedState(ConnectedState state)
    {
        ConnectedState old = this.connectedState;
        if (old != state)
        {
            this.connectedState = state;
            Logger.info("APP State " + old.toString() + " to " + state.toString());
            new StateChangedTask(this).execute(old, state);
        }
    }

    public Boolean isInitializing()
    {
        return this.connectedState == ConnectedState.INITIALIZING || this.connectedState == ConnectedState.NONE;
    }

    /**
     * Suspended by the server, the battery, a policy or the user's intervention; a stop (STOP_SERVICE) is
     * not a suspension the receivers wait out, as only START_SERVICE ends it
     */
    public Boolean isSuspended()
    {
        return this.connectedState == ConnectedState.SUSPENDED && !this.app.getSignalMonitor().isStopped();
    }

    public Boolean isApproved()
    {
        return this.connectedState == ConnectedState.CONNECTED;
    }

    public Boolean isApprovalPending()
    {
        return this.approvedState == CheckState.STARTING;
    }

    /**
     * Works out the connected state from the run control, the Wi-Fi and the approval
     */
    public void refresh()
    {
        ConnectedState state;
        if (!this.initialized) state = ConnectedState.INITIALIZING;
        else if (this.app.getSignalMonitor().isSuspended()) state = ConnectedState.SUSPENDED;
        else if (this.app.getScanCache().isAssociated())
        {
            if (this.connectedSince == 0) this.connectedSince = Clock.getCurrentTime();
            if (this.connectedState == ConnectedState.ATTEMPTING_SIGN_IN || this.connectedState == ConnectedState.SIGN_IN_REQUIRED || this.connectedState == ConnectedState.NOT_APPROVED
                    || this.connectedState == ConnectedState.NO_INTERNET || this.connectedState == ConnectedState.POOR_CONNECTION) state = this.connectedState;
            else if (this.approvedState == CheckState.STARTING) state = ConnectedState.VERIFYING;
            else state = ConnectedState.CONNECTED;
        }
        else
        {
            this.connectedSince = 0L;
            if (this.connectedState == ConnectedState.CONNECTED || this.connectedState == ConnectedState.VERIFYING) state = ConnectedState.DISCONNECTED;
            else if (this.app.getScanCache().isWifiEnabled() && this.app.getScanCache().isScanningConnected()) state = ConnectedState.SCANNING;
            else state = ConnectedState.NOT_CONNECTED;
        }
        setConnectedState(state);
    }

    public void update()
    {
        refresh();
        checkConnection();
    }

    public void initialize()
    {
        this.initialized = true;
        Logger.info("APP Initialize approval");
        if (!this.app.getScanCache().isWifiEnabled() && this.app.getAlarmScheduler().getBoolean(84)) new InitialUserWifiTask(this).execute();
        refresh();
        scheduleScan(false);
    }

    public void reset()
    {
        this.pendingCheck = false;
        this.connectedSince = 0L;
        refresh();
    }

    public void updateDelays()
    {
        this.checkIntervalTicks = this.app.getAlarmScheduler().getLong(177);
        rescheduleCheck();
    }

    public void setState(Integer state)
    {
        if (state == 2) setConnectedState(ConnectedState.SIGN_IN_REQUIRED);
        else if (state == 1) setConnectedState(ConnectedState.ATTEMPTING_SIGN_IN);
        else refresh();
    }

    /**
     * The captive check of the approval is done: the approval ends, the Wi-Fi connected or, behind a portal
     * still, needing a sign in
     */
    public void onCaptiveCheckFinished()
    {
        if (this.app.getScanCache().isAssociated()) setConnectedState(this.app.getCaptive().isCaptive() ? ConnectedState.SIGN_IN_REQUIRED : ConnectedState.CONNECTED);
        updateState();
    }

    /**
     * Signed in, the end-to-end check is done: connected unless it made the app leave
     */
    public void onCertificateCheckFinished()
    {
        if (association.getStatus() == 0L) setConnectedState(ConnectedState.CONNECTED);
        refresh();
    }

    public void onInternetReached()
    {
        this.approvedTicks = Clock.getCurrentTime();
        updateState();
        setConnectedState(ConnectedState.CONNECTED);
    }

    /**
     * Leaves the connected Wi-Fi for the given reason (event 18010)
     */
    public void sendEvent(Integer code, Long reason)
    {
        Logger.info("APP Event " + code.toString() + " reason " + reason.toString());
        if (code == 18010)
        {
            this.app.getNotifier().enqueueNotification(code, reason.toString(), Notifier.LEVEL_DEFAULT);
            association.status = reason;
            disconnect();
        }
    }

    public void disconnect()
    {
        if (this.app.getScanCache().isConnected())
        {
            finishTransaction();
            association.close();
            this.app.getScanCache().disconnectWifi();
            ListenerDispatcher.notifyDisconnected();
        }
        setConnectedState(ConnectedState.DISCONNECTED);
        rescheduleCheck();
    }

    //
    // Settings from the library and the server
    //

    public void setBackoff(Long percent, Long maxTicks, Long minTicks)
    {
        this.backoffPercent = percent;
        this.backoffMaxTicks = maxTicks;
        this.backoffMinTicks = minTicks;
    }

    public void setTimeWindow(Long startTicks, Long endTicks)
    {
        this.windowStartTicks = startTicks;
        this.windowEndTicks = endTicks;
    }

    public void setDelay(Long ticks)
    {
        this.delayTicks = ticks;
        rescheduleCheck();
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    public void recordChange(Long ticks)
    {
        this.changeTicks = ticks;
    }

    public Long getPendingTicks()
    {
        return this.pendingTicks;
    }

    public void setPendingTicks(Long ticks)
    {
        this.pendingTicks = ticks;
    }

    public Boolean isPending()
    {
        return this.pendingTicks != 0;
    }

    //
    // Checks
    //

    public void checkConnection()
    {
        this.handler.removeCallbacks(this.checkRunnable);
        this.handler.postDelayed(this.checkRunnable, this.delayTicks);
    }

    /**
     * The Wi-Fi being scouted (tried for internet access), "" when none
     */
    public String getTargetSsid()
    {
        return this.app.getPreferences().getString("XApprovedScoutSSID", "", true);
    }

    /**
     * The scout settings changed: checks the scans again under them
     */
    public void refreshScouts()
    {
        scheduleScan(true);
    }

    /**
     * Lifts the hold that keeps the session's network from intervention checks
     */
    public void clearBlocks()
    {
        association.setDuration(0L);
    }

    /**
     * Schedules the next check, backing off from the last one
     */
    void rescheduleCheck()
    {
        Long delay = this.backoffMinTicks + (Clock.getCurrentTime() - this.lastCheckTimeMs) * this.backoffPercent / 100;
        if (delay > this.backoffMaxTicks) delay = this.backoffMaxTicks;
        if (this.screenOn) delay = this.backoffMinTicks;
        this.handler.removeCallbacks(this.checkRunnable);
        this.handler.postDelayed(this.checkRunnable, delay + this.delayTicks);
        this.handler.removeCallbacks(this.maxSecondsRunnable);
        this.handler.postDelayed(this.maxSecondsRunnable, this.windowEndTicks);
    }

    void scheduleScan(Boolean now)
    {
        LockManager.acquireWifiLock();
        this.lastCheckedTicks = Clock.getCurrentTime();
        this.handler.removeCallbacks(this.scanRunnable);
        this.handler.postDelayed(this.scanRunnable, now ? 0 : this.probeBps);
    }

    void requestPeriodicScan()
    {
        this.handler.removeCallbacks(this.periodRunnable);
        this.handler.postDelayed(this.periodRunnable, this.screenOn ? this.pollIntervalTicks : this.periodicDelayMs);
    }

    void setScreenOn(Boolean on)
    {
        this.screenOn = on;
    }

    /**
     * Leaves the Wi-Fi once the connection reached its limits (TransactionState's max seconds and bytes,
     * 0 for none), or once the time window passed without an approval
     */
    void checkMaxSeconds()
    {
        TransactionState transaction = this.app.getWifiDatabase();
        if (association.isOpen() && transaction.getSsid().length() > 0)
        {
            recordTransaction(1L, false, 0L);
            if ((transaction.getMaxSeconds() > 0 && transaction.getTotalTicks() > transaction.getMaxSeconds() * 1000L)
                    || (transaction.getMaxBytes() > 0 && transaction.getTotalBytes() > transaction.getMaxBytes()))
            {
                Logger.info("APP Max seconds or bytes of the connection reached");
                sendEvent(18010, 5L);
                return;
            }
        }
        if (this.connectedSince > 0 && this.windowEndTicks > 0 && this.approvedState != CheckState.NONE
                && Clock.getCurrentTime() - this.connectedSince > this.windowEndTicks + this.windowStartTicks && !isApproved())
        {
            Logger.info("APP Max seconds reached without approval");
            sendEvent(18010, 1L);
        }
    }

    void disableWifi()
    {
        new DisableWifiTask(this, false).execute();
    }

    Long getEnabledWifiTicks()
    {
        return this.enabledWifiTicks;
    }

    void setEnabledWifiTicks(Long ticks)
    {
        this.enabledWifiTicks = ticks;
    }

    Long getConnectedSince()
    {
        return this.connectedSince;
    }

    CheckState getApprovalState()
    {
        return this.approvedState;
    }

    Boolean isSameSource(BxApproval approval, Long source)
    {
        return source.equals(WifiHelper.getNetworkId());
    }

    //
    // One approval task at a time
    //

    synchronized Boolean isApprovalHeldElsewhere()
    {
        return LockManager.getLock(LockKind.APPROVAL_UPDATE).isLocked();
    }

    synchronized Boolean tryAcquireApproval()
    {
        return LockManager.getLock(LockKind.APPROVAL_UPDATE).tryLock();
    }

    void acquireApproval()
    {
        LockManager.acquire(LockKind.APPROVAL_UPDATE);
    }

    synchronized void releaseApproval()
    {
        LockManager.release(LockKind.APPROVAL_UPDATE);
    }

    //
    // Approval of the connected Wi-Fi
    //

    /**
     * Approves the connected Wi-Fi: a managed hotspot only where a pass allows it and, with setting 85,
     * its signal is good (setting 5). The approved one is the transaction's, recorded, and its captive check starts
     */
    void startApproval(CheckState state, Boolean learned, Boolean managed, Boolean userCreated, String bssid, String ssid, String source)
    {
        association.open(bssid, ssid);
        ConnectionInfo pass = this.app.getCallStats().findPreapproved(bssid, ssid, this.app.getLocationTracker().getLatitude(), this.app.getLocationTracker().getLongitude(), (long)100);
        association.lastTransaction = new SiteRecord(this.app.getCalendarStats());
        association.lastTransaction.recordId = association.sessionStart;
        association.lastTransaction.title = ssid;
        association.lastTransaction.closedAt = pass != null ? pass.passId : 0L;
        association.current = pass;
        setApprovalState(state);
        if (managed && (pass == null || !isAllowedByPasses(pass) || (this.app.getAlarmScheduler().getBoolean(85) && this.app.getScanCache().getConnectedRssi() < this.app.getAlarmScheduler().getInt(5))))
        {
            Logger.info("APP Not approved: no pass allows it or its signal is poor");
            setApprovalState(CheckState.NONE);
            setConnectedState(ConnectedState.NOT_APPROVED);
            return;
        }
        TransactionState transaction = this.app.getWifiDatabase();
        transaction.setBssidAndSsid(bssid, ssid);
        transaction.setPreapprovedId(pass != null ? pass.passId : 0L);
        transaction.setType(pass == null ? 0 : pass.priority == Constants.TYPE_USER ? 2 : pass.priority == Constants.TYPE_LEARNED ? 3 : 1);
        transaction.setManaged(managed);
        transaction.setCreated(userCreated);
        recordTransaction(1L, true, 0L);
        setConnectedState(ConnectedState.VERIFYING);
        startCaptiveTask();
        this.handler.removeCallbacks(this.periodRunnable);
        this.handler.postDelayed(this.periodRunnable, 0);
    }

    void resetCandidate(Boolean keepSource)
    {
        if (!keepSource) association.source = "";
        this.associating = false;
    }

    void resetLocationState()
    {
        this.lastLatitude = 0.0;
        this.lastLongitude = 0.0;
    }

    // the captive check ends the approval (onCaptiveCheckFinished); with the check off it ends here
    void startCaptiveTask()
    {
        if (this.app.getCaptive().isCheckEnabled()) this.app.getCaptive().refreshCaptive();
        else updateState();
    }

    private Boolean isAllowedByPasses(ConnectionInfo pass)
    {
        PassChecker passes = this.app.getAppSamples();
        passes.refreshIfStale();
        return passes.isAllowed(pass.notes.length() > 0 ? pass.notes : "*");
    }

    /**
     * Records the transaction of the session: the Wi-Fi counters so far (sign -1 when it is over, with the
     * reason), a new record when asked
     */
    private void recordTransaction(Long sign, Boolean newRecord, Long reason)
    {
        CounterSnapshot counters = this.app.getCellMonitor().snapshotCounters();
        WifiHelper wifi = this.app.getScanCache();
        GeoUtil location = this.app.getLocationTracker();
        this.app.getWifiDatabase().recordTransaction(association.getBssid(), association.getSsid(), sign * (counters.wifiRx + counters.wifiTx), sign * counters.wifiTx, sign * counters.wifiRx,
                newRecord, location.getLatitude(), location.getLongitude(), location.getAccuracy(), this.app.getReportBuilder().getUsername(),
                wifi.getConnectedRssi(), wifi.getConnectedChannel(), wifi.getConnectedLinkSpeed(), reason, "");
    }

    /**
     * The session is over: its transaction is recorded and saved as finished (the reason the app left, 18 when
     * the Wi-Fi went), then sent, and the next association is approved again
     */
    void finishTransaction()
    {
        TransactionState transaction = this.app.getWifiDatabase();
        if (transaction.getSsid().length() > 0)
        {
            recordTransaction(-1L, false, association.getStatus() != 0L ? association.getStatus() : 18L);
            SiteRecord visited = this.app.getCalendarStats().formatText(association.getBssid(), association.getSsid());
            TransactionRecord record = this.app.getCalendarStats().getLastTransaction(visited);
            if (record != null) transaction.saveRecord(true, Clock.getCurrentTime(), visited, record);
            transaction.reset();
            transaction.startSending();
        }
        resetCandidate(false);
    }

    /**
     * The visible access points in the order the approval chooses them (ApSortComparator): the band of
     * setting 165 where signals within setting 166 dB of each other are good (setting 5), else the
     * stronger, then the nearer approved one
     */
    ArrayList sortAccessPoints(ArrayList networks)
    {
        ArrayList<ApprovalContext> points = new ArrayList<ApprovalContext>();
        for (Object network : networks) points.add(new ApprovalContext(this, (WifiNetwork) network));
        Collections.sort(points, new ApSortComparator(this, this.app.getAlarmScheduler().getInt(165), this.app.getAlarmScheduler().getInt(5), this.app.getAlarmScheduler().getInt(166)));
        ArrayList sorted = new ArrayList();
        for (ApprovalContext point : points) sorted.add(point.session);
        return sorted;
    }

    // a visited Wi-Fi is within 100 m
    Boolean isCloseToVisited(Double latitude, Double longitude)
    {
        for (Object visited : this.app.getCalendarStats().getVisiteds().values())
        {
            if (GeoUtil.distanceMeters(((SiteRecord) visited).latitude, ((SiteRecord) visited).longitude, latitude, longitude) <= 100) return true;
        }
        return false;
    }

    /**
     * After a check: the approval advances and is kept
     */
    void updateState()
    {
        this.lastSource = WifiHelper.getNetworkId();
        if (this.approvedState == CheckState.STARTING && this.app.getScanCache().isAssociated()) setApprovalState(CheckState.NONE);
        else if (this.approvedState == CheckState.NONE && !this.app.getScanCache().isAssociated()) setApprovalState(this.screenOn ? CheckState.NEAR_CHECK : CheckState.FAR_CHECK);
        refresh();
        new PutApprovedTask(this).execute(new Void[0]);
    }

    void refreshState()
    {
        refresh();
    }

    private void setApprovalState(CheckState state)
    {
        if (this.approvedState != state)
        {
            this.approvedState = state;
            this.approvedStateTicks = Clock.getCurrentTime();
            this.active2 = true;
        }
    }

    /**
     * The Wi-Fi session being approved
     */
    static class Association
    {
        private Boolean open = false;
        private String sessionId = "";
        private Long sessionStart = 0L;
        private String source = "";
        private SiteRecord lastTransaction = null;
        private String bssid = "";
        private String ssid = "";
        private ConnectionInfo current = null;
        private Long status = 0L;
        private Long disabledUntil = 0L;

        synchronized void open(String bssid, String ssid)
        {
            this.open = true;
            if (!bssid.equals(this.bssid)) this.disabledUntil = 0L;
            this.bssid = bssid;
            this.ssid = ssid;
            this.status = 0L;
            this.sessionId = bssid;
            this.sessionStart = Clock.getCurrentTime();
            this.source = ssid;
        }

        Boolean isOpen() { return this.open; }

        synchronized void close() { this.open = false; }

        String getSessionId() { return this.sessionId; }

        Long getSessionStart() { return this.sessionStart; }

        String getSource() { return this.source; }

        SiteRecord getLastTransaction() { return this.lastTransaction; }

        String getBssid() { return this.bssid; }

        String getSsid() { return this.ssid; }

        // The preapproved entry that approved the session, if any
        ConnectionInfo getCurrent() { return this.current; }

        // Why the app left the session (the reason of event 18010), 0 while it did not
        Long getStatus() { return this.status; }

        // Keeps the session's network from further intervention checks for the given hours
        void setDuration(Long hours) { this.disabledUntil = Clock.getCurrentTime() + hours * 3600000L; }

        Boolean isDisabled() { return this.disabledUntil > Clock.getCurrentTime(); }

        void recordSession(Long start, String id, Long rxBytes, Long txBytes, Long time, String ip, Integer rssi, Integer channel, Integer linkSpeed, Long end)
        {
            Logger.info("APP Session " + id + " from " + start.toString() + ": " + rxBytes.toString() + " bytes in, " + txBytes.toString() + " out, "
                    + time.toString() + " ms, " + ip + ", rssi " + rssi.toString() + ", channel " + channel.toString() + ", " + linkSpeed.toString() + " Mbps");
        }
    }

public enum ConnectedState {
    NONE,
    INITIALIZING,
    SUSPENDED,
    NOT_CONNECTED,
    SCANNING,
    CONNECTING,
    VERIFYING,
    TESTING_QUALITY,
    ASSOCIATION_FAILED,
    AUTHENTICATION_FAILED,
    IP_ADDRESS_FAILED,
    LOST_CONNECTION,
    NOT_APPROVED,
    NONE_APPROVED,
    DISCONNECTED,
    ATTEMPTING_SIGN_IN,
    SIGN_IN_REQUIRED,
    POOR_CONNECTION,
    SLOW_INTERNET,
    NO_INTERNET,
    CONNECTED
}
}
