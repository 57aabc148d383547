package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Phone and mobile network information: operator, country, cells, signal, and the device ids
 * (phone number, serial number, custom identifier); the ids are cached in the preferences
 * ("InfoIdCache...") for at most InfoIdCacheMaxDuration (123) or InfoIdCacheMaxCount (124) reads
 */
public class TelephonyInfo
{
    final AppManager app;

    public TelephonyInfo(AppManager app)
    {
        this.app = app;
    }

    private TelephonyManager getTelephony()
    {
        return (TelephonyManager)AppManager.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Operator code (MCC+MNC) of the registered network, or "" without one
     */
    public String getMccMnc()
    {
        try
        {
            String value = getTelephony().getNetworkOperator();
            return value != null ? value : "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public String getOperatorName()
    {
        try
        {
            String value = getTelephony().getNetworkOperatorName();
            return value != null ? value : "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Country (ISO code) of the registered network, else of the SIM
     */
    public String getCountry()
    {
        try
        {
            String value = getTelephony().getNetworkCountryIso();
            if (value == null || value.length() == 0) value = getTelephony().getSimCountryIso();
            return value != null ? value : "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public Boolean isRoaming()
    {
        try
        {
            return getTelephony().isNetworkRoaming();
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public String getImsi()
    {
        try
        {
            String value = getTelephony().getSubscriberId();
            return value != null ? value : "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Mobile signal in ASU, 0 without mobile signal
     */
    public Integer getSignal()
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                SignalStrength strength = getTelephony().getSignalStrength();
                if (strength != null && strength.getCellSignalStrengths().size() > 0)
                {
                    Integer asu = strength.getCellSignalStrengths().get(0).getAsuLevel();
                    return (asu > 0 && asu != 99 && asu != Integer.MAX_VALUE) ? asu : 0;
                }
            }
        }
        catch (Exception ex)
        {
        }
        return 0;
    }

    /**
     * Id of the serving cell, or ""
     */
    public String getCellId()
    {
        try
        {
            List<CellInfo> cells = getTelephony().getAllCellInfo();
            if (cells != null)
            {
                for (CellInfo cell : cells)
                {
                    if (cell.isRegistered()) return describeCell(cell);
                }
            }
        }
        catch (Exception ex)
        {
        }
        return "";
    }

    /**
     * Ids of all the cells seen, comma separated
     */
    public String getCellIds()
    {
        StringBuilder ids = new StringBuilder();
        try
        {
            List<CellInfo> cells = getTelephony().getAllCellInfo();
            if (cells != null)
            {
                for (CellInfo cell : cells)
                {
                    String id = describeCell(cell);
                    if (id.length() == 0) continue;
                    if (ids.length() > 0) ids.append(",");
                    ids.append(id);
                }
            }
        }
        catch (Exception ex)
        {
        }
        return ids.toString();
    }

    private String describeCell(CellInfo cell)
    {
        long id = Integer.MAX_VALUE;
        if (cell instanceof CellInfoGsm) id = ((CellIdentityGsm)((CellInfoGsm)cell).getCellIdentity()).getCid();
        else if (cell instanceof CellInfoWcdma) id = ((CellIdentityWcdma)((CellInfoWcdma)cell).getCellIdentity()).getCid();
        else if (cell instanceof CellInfoLte) id = ((CellIdentityLte)((CellInfoLte)cell).getCellIdentity()).getCi();
        else if (cell instanceof CellInfoCdma) id = ((CellIdentityCdma)((CellInfoCdma)cell).getCellIdentity()).getBasestationId();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cell instanceof CellInfoNr) id = ((CellIdentityNr)((CellInfoNr)cell).getCellIdentity()).getNci();
        return (id == Integer.MAX_VALUE || id == Long.MAX_VALUE || id < 0) ? "" : Long.toString(id);
    }

    /**
     * The phone number given by the user (setPhoneNumber), else the SIM's, or ""
     */
    public String getPhoneNumber()
    {
        if (this.app.getPreferences().getBoolean("UseProvidedPhoneNumber", false))
        {
            return this.app.getPreferences().getString("PhoneNumber", "");
        }
        loadIdCache();
        return this.app.getPreferences().getString("InfoIdCachePhoneNumber", "");
    }

    /**
     * Stores the phone number the user gave, with its country prefix; an empty number goes back to the SIM's
     */
    public Boolean setPhoneNumber(String value, String countryPrefix, String verificationCode)
    {
        Logger.log("Set phone number " + Logger.mask(value) + (verificationCode.length() > 0 ? " (verified)" : ""));
        this.app.getPreferences().putBoolean("UseProvidedPhoneNumber", value.length() > 0);
        this.app.getPreferences().putString("PhoneNumber", value);
        this.app.getPreferences().putString("CountryCode", countryPrefix);
        this.app.getPreferences().commit();
        return true;
    }

    public String getCustomIdentifier()
    {
        return this.app.getPreferences().getString("CustomIdentifier", "");
    }

    public void setCustomIdentifier(String value)
    {
        this.app.getPreferences().putString("CustomIdentifier", value);
        this.app.getPreferences().commit();
    }

    public String getSerialNumber()
    {
        loadIdCache();
        return this.app.getPreferences().getString("InfoIdCacheSerialNumber", "");
    }

    /**
     * Reads the device ids again when the cache is older than InfoIdCacheMaxDuration
     * or was read InfoIdCacheMaxCount times
     */
    private synchronized void loadIdCache()
    {
        Long ticks = this.app.getPreferences().getLong("InfoIdCacheTicks", 0L);
        Integer count = this.app.getPreferences().getInt("InfoIdCacheCount", 0);
        if (ticks > 0 && ticks > Clock.getCurrentTime() - this.app.getAlarmScheduler().getLong(123)
                && count < this.app.getAlarmScheduler().getInt(124))
        {
            this.app.getPreferences().putInt("InfoIdCacheCount", count + 1);
            return;
        }

        String phoneNumber = "";
        String serialNumber = "";
        try
        {
            phoneNumber = getTelephony().getLine1Number();
        }
        catch (Exception ex)
        {
        }
        try
        {
            serialNumber = Build.getSerial();
        }
        catch (Exception ex)
        {
        }
        this.app.getPreferences().putString("InfoIdCachePhoneNumber", phoneNumber != null ? phoneNumber : "");
        this.app.getPreferences().putString("InfoIdCacheCountryCode", getCountry());
        this.app.getPreferences().putString("InfoIdCacheSerialNumber", serialNumber != null ? serialNumber : "");
        this.app.getPreferences().putLong("InfoIdCacheTicks", Clock.getCurrentTime());
        this.app.getPreferences().putInt("InfoIdCacheCount", 1);
        this.app.getPreferences().commit();
    }
}
