package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Run control: whether the service is started, suspended (until a time, for a reason) or stopped,
 * whether the library is in use, and the policies that suspend or resume it
 */
public class SignalMonitor
{
    /** Suspension reasons */
    static final Integer REASON_STOPPED = 0;
    static final Integer REASON_SERVER = 1;
    static final Integer REASON_USER_INTERVENTION = 2;
    static final Integer REASON_BATTERY_LEVEL = 3;
    static final Integer REASON_POLICY = 4;

    final AppManager app;

    private Long suspendTicks = 0L;
    private Integer suspendReason = REASON_STOPPED;
    private String startComment = "";
    private Boolean active = false;
    private String suspendedSsid = "";
    private Long suspendedSsidTicks = 0L;

    public SignalMonitor(AppManager app)
    {
        this.app = app;
        refresh();
    }

    /**
     * Reloads the run state and ends a suspension whose time is over
     */
    public synchronized void refresh()
    {
        this.suspendTicks = this.app.getPreferences().getLong("AutoWifiSuspendedTicks", 0L);
        this.suspendReason = this.app.getPreferences().getInt("AutoWifiSuspendedReason", REASON_STOPPED);
        this.startComment = this.app.getPreferences().getString("AutoWifiComment", "");
        this.active = this.app.getPreferences().getBoolean("LibraryActive", false);

        resetSuspend();
    }

    /**
     * Ends a suspension whose time is over
     */
    public void resetSuspend()
    {
        if (this.suspendTicks > 0 && this.suspendTicks <= Clock.getCurrentTime())
        {
            setSuspension(0L, REASON_STOPPED);
        }
    }

    public Boolean isActive()
    {
        return this.active;
    }

    /**
     * Marks the library as in use (a caller asked for its status, data usage, callbacks...)
     */
    public synchronized void setActive(Boolean active)
    {
        if (!this.active.equals(active))
        {
            this.active = active;
            this.app.getPreferences().putBoolean("LibraryActive", active);
            this.app.getPreferences().commit();
        }
    }

    public Boolean isSuspended()
    {
        return this.suspendTicks > Clock.getCurrentTime();
    }

    /**
     * Stopped: suspended with no time limit by a stop request
     */
    public Boolean isStopped()
    {
        return isSuspended() && this.suspendReason.equals(REASON_STOPPED);
    }

    /**
     * The reason of the suspension: 0 stopped, 1 server, 2 user intervention, 3 battery level, 4 policy
     */
    public Integer getLevel()
    {
        return this.suspendReason;
    }

    /**
     * Time until which the service is suspended (0 when running, Long.MAX_VALUE when stopped)
     */
    public Long getLimit()
    {
        return this.suspendTicks;
    }

    /**
     * Suspends until the given time for the given reason; 0 resumes
     */
    public synchronized void setSuspension(Long untilTicks, Integer reason)
    {
        Boolean wasSuspended = isSuspended();

        this.suspendTicks = untilTicks;
        this.suspendReason = reason;
        this.app.getPreferences().putLong("AutoWifiSuspendedTicks", untilTicks);
        this.app.getPreferences().putInt("AutoWifiSuspendedReason", reason);
        this.app.getPreferences().commit();

        if (isSuspended() && !wasSuspended)
        {
            Logger.info("Suspended until " + untilTicks.toString() + " for reason " + reason.toString());
            ListenerDispatcher.notifyControlSuspended();
        }
        else if (!isSuspended() && wasSuspended)
        {
            Logger.info("Resumed");
            ListenerDispatcher.notifyControlResumed();
        }
        if (!isSuspended().equals(wasSuspended)) this.app.getApprovalManager().refresh();
    }

    /**
     * Starts (resumes) the service
     */
    public void start()
    {
        setSuspension(0L, REASON_STOPPED);
    }

    public String getStartComment()
    {
        return this.startComment;
    }

    /**
     * Starts the service with the given comment
     */
    public synchronized void setStartComment(String comment)
    {
        this.startComment = comment;
        this.app.getPreferences().putString("AutoWifiComment", comment);
        start();
    }

    /**
     * Persists the hotspot the last suspension concerns (SuspendedSsidUpdateTask)
     */
    public void updateSuspendedSsid()
    {
        this.app.getPreferences().putString("XAutoWifiSuspendedSSID", this.suspendedSsid, true);
        this.app.getPreferences().putLong("AutoWifiSuspendedSSIDTicks", this.suspendedSsidTicks);
        this.app.getPreferences().commit();
    }

    public Boolean isForeground()
    {
        return this.app.getSystemInfo().isForeground();
    }

    /**
     * The package shown in the foreground, or "" if unknown
     */
    public String getForegroundPackage()
    {
        try
        {
            String name = AppInfoHelper.getPackageNameForUid(this.app.getSystemInfo().getForegroundUid());
            return name != null ? name : "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Suspends or resumes the service by the policies: roaming, mobile signal, mobile operator, cells and regions
     */
    public void evaluatePolicies()
    {
        try
        {
            TelephonyManager telephony = (TelephonyManager)AppManager.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            Boolean roaming = telephony.isNetworkRoaming();
            String operator = telephony.getNetworkOperatorName();

            Boolean suspend = this.app.getAlarmScheduler().getBoolean(68) && matchesPolicy(69, roaming, operator, true);
            Boolean resume = this.app.getAlarmScheduler().getBoolean(62) && matchesPolicy(63, roaming, operator, false);

            if (suspend && !resume)
            {
                if (!isSuspended()) setSuspension(Long.MAX_VALUE, REASON_POLICY);
            }
            else if (isSuspended() && this.suspendReason.equals(REASON_POLICY))
            {
                setSuspension(0L, REASON_STOPPED);
            }
        }
        catch (Exception ex)
        {
            Logger.error(ex);
        }
    }

    /**
     * Whether a condition of the policy whose settings start at first holds: roaming, mobile signal (a
     * suspend policy wants it at or above its value, a resume policy below), operator, cells, regions
     */
    private Boolean matchesPolicy(Integer first, Boolean roaming, String operator, Boolean strongSignal)
    {
        SettingsRegistry settings = this.app.getAlarmScheduler();
        Integer signal = settings.getInt(first + 1);
        String cells = settings.getString(first + 3);
        String regions = settings.getString(first + 4);
        return (settings.getBoolean(first) && roaming)
                || (signal > 0 && (this.app.getSensorCollector().getSignal() >= signal) == strongSignal)
                || matchesOperator(settings.getString(first + 2), operator)
                || (cells.length() > 0 && java.util.regex.Pattern.compile(cells).matcher(this.app.getSensorCollector().getCellIds()).matches())
                || (regions.length() > 0 && this.app.getPerformanceMonitor().isInRegions(regions));
    }

    private Boolean matchesOperator(String names, String operator)
    {
        for (String name : names.split(","))
        {
            if (name.trim().length() > 0 && name.trim().equalsIgnoreCase(operator)) return true;
        }
        return false;
    }

    /**
     * Suspends for the given time from now for the given reason, remembering the hotspot it concerns
     */
    public void setRadioState(Long duration, String bssid, Integer reason)
    {
        this.suspendedSsid = bssid;
        this.suspendedSsidTicks = Clock.getCurrentTime();
        new SuspendedSsidUpdateTask(this).execute();
        setSuspension(Clock.getCurrentTime() + duration, reason);
    }

    /*
     * Radios turned off after a user intervention (flags of settings 10 to 13); the platform may refuse
     * all but Wi-Fi to an app without system rights, which is logged
     */
    public void disableWifi()
    {
        this.app.getScanCache().disableWifi();
    }

    public void disableBluetooth()
    {
        try
        {
            android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) adapter.disable();
        }
        catch (Exception ex)
        {
            Logger.logException(ex, false);
        }
    }

    public void disableMobileData()
    {
        putGlobalSetting("mobile_data", 0);
    }

    public void disableGps()
    {
        try
        {
            android.provider.Settings.Secure.putInt(AppManager.getAppContext().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, android.provider.Settings.Secure.LOCATION_MODE_OFF);
        }
        catch (Exception ex)
        {
            Logger.logException(ex, false);
        }
    }

    public void disableNfc()
    {
        putGlobalSetting("nfc_on", 0);
    }

    public void disableAirplane()
    {
        putGlobalSetting(android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    private void putGlobalSetting(String name, Integer value)
    {
        try
        {
            android.provider.Settings.Global.putInt(AppManager.getAppContext().getContentResolver(), name, value);
        }
        catch (Exception ex)
        {
            Logger.logException(ex, false);
        }
    }
}
