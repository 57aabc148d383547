/*
 * Tracks one best recent location fix for the app and answers questions about it: coordinates,
 * age, accuracy, distance and which configured region it lies in. A fix offered to updateLocation
 * replaces the static lastLocation according to time and accuracy rules. Every getter first runs
 * refreshLastKnownLocation, which at most once every 10 s drops a stale fix and offers the
 * providers' last-known fixes. startUpdates opens a network and/or GPS session of listeners and
 * main-looper timeout tasks under the LOCATION_UPDATE lock, and stopUpdates cancels them; a
 * passive listener registered from the constructor stays on between sessions. initRegions builds a
 * table of region outlines that findRegion, matchesRegion and isInRegions search under the
 * LOCATION_REGION lock, and Geocoder wrappers convert between coordinates and address text, with a
 * web geocoding fallback read through the app's cache store.
 */
package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener, timer and throttle state is kept per instance, but the accepted fix and its zone
 * offset live in static fields, so every instance reads and replaces the same lastLocation.
 */
public class GeoUtil {
    
    /**
     * Source of the preferences, of the alarm scheduler's numeric and string settings, and of the
     * cache store used for web geocoding; it is set once in the constructor and used without a
     * null check.
     */
    private AppManager app = null;
    
    /**
     * Bound to the main looper, so the timeout tasks posted in startUpdates run on the main thread
     * whichever thread called startUpdates; stopUpdates cancels them through this same handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    
    /**
     * Non-null while an explicit network session is open; together with gpsListener it drives
     * isListening and makes a second startUpdates return early until stopUpdates clears both.
     */
    LocationListener networkListener = null; 
    LocationListener gpsListener = null; 
    /**
     * Created once by startPassiveListener and not cleared by stopUpdates, so it outlives explicit
     * sessions; it goes back to null only when its registration throws, which lets a later call
     * retry.
     */
    LocationListener passiveListener = null; 

    /**
     * Set by startUpdates when a session actually starts with at least one enabled provider; a
     * call that finds every requested provider disabled leaves the old value.
     */
    Long lastUpdateTime = 0L;
    /**
     * Delays in ms before updateTimeoutTask fires: the network value when a network listener was
     * set up, otherwise the GPS value. loadSettings replaces both from the alarm scheduler, and
     * getTotalInterval adds them, 5000 + 20000 = 25000 with these defaults.
     */
    Long networkIntervalMs = 5000L;
    Long gpsIntervalMs = 20000L;
    Long updateTimeoutMs = 600000L; // 10 minutes
    
    /**
     * Throttle for startBackgroundFetch: a new fetch starts only when more than
     * webRequestIntervalMs (10000 ms) have passed since the last one, however many fixes are
     * accepted in between.
     */
    private Long lastWebRequestTime = 0L;
    private Long webRequestIntervalMs = 10000L;
    
    /**
     * Cached copy of the AllowLocation preference; it also serves as the default handed to
     * getBoolean, so while the key is absent the last value read, initially true, is kept.
     */
    private Boolean allowLocation = true;
    
    /**
     * Throttle for refreshLastKnownLocation: providers are read at most once per checkIntervalMs
     * (10000 ms). Starting at 0 lets the very first call through.
     */
    private Long lastCheckTime = 0L;
    private Long checkIntervalMs = 10000L;
    /**
     * Age limit in ms, five minutes by default and replaced by loadSettings; a held fix older than
     * this is discarded, and last-known fixes older than this are ignored.
     */
    private Long staleLocationMs = 300000L;
    
    /**
     * Region table keyed by the upper-cased text regionId-regionName-districtName-cityName. It
     * stays null until initRegions has built it, and after initRegions its iteration order is the
     * RegionSorter order, which matters because each search pass in findRegion keeps the first
     * match.
     */
    private LinkedHashMap regionsByCode = null;
    
    /**
     * Static and shared by every instance; null means no usable fix, in which case the coordinate
     * getters return 0 and hasCoordinates reports false.
     */
    private static Location lastLocation = null;
    /**
     * Zone plus daylight-saving offset in ms of the device's default zone at the moment the
     * current fix was accepted, for example 3600000 for a zone one hour ahead of UTC outside
     * daylight saving.
     */
    private static Integer lastLocationOffset = 0;
    
    /**
     * Registers the passive listener right away and launches a RegionInitTask; until regionsByCode
     * has been built, findRegion returns null. A failure to launch the task is only logged, so the
     * location part of the object still works.
     */
    public GeoUtil(AppManager app) {
        
        this.app = app;
        
        startPassiveListener();
        
        try
        {
            new RegionInitTask(this).execute();
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }
        
    }
    
    /**
     * Re-reads the location preference and takes the network interval, GPS interval and staleness
     * window from the alarm scheduler's numeric settings, overwriting the field defaults. A
     * running session is not restarted here, so new intervals take effect at the next
     * startUpdates, while the staleness window applies from the next refresh.
     */
    public void loadSettings()
    {
        
        allowLocation = app.getPreferences().getBoolean("AllowLocation", allowLocation);
        
        networkIntervalMs = app.getAlarmScheduler().getLong(188);
        gpsIntervalMs = app.getAlarmScheduler().getLong(189);
        
        staleLocationMs = app.getAlarmScheduler().getLong(187);
        
    }
    
    /**
     * Reads the preference on every call instead of trusting the cached field, so switching
     * location off in settings blocks the next startUpdates even if loadSettings has not run
     * since.
     */
    public Boolean isLocationAllowed()
    {
        
        allowLocation = app.getPreferences().getBoolean("AllowLocation", allowLocation);

        return allowLocation;
        
    }
    
    /**
     * Reports whether the device has a GPS provider at all, switched on or not; getProvider gives
     * null on devices without one, and a SecurityException is reported as false.
     */
    public Boolean hasGpsProvider()
    {
                
        Boolean res = false;
        
        try
        {
            
            LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            LocationProvider gpsProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);

            if (gpsProvider != null)
                res = true;
        
        }
        catch (SecurityException ex)
        {
            res = false;
        }
        
        return res;
        
    }
    
    /**
     * Unlike hasGpsProvider this asks whether the provider is currently switched on; startUpdates
     * relies on it before creating the GPS listener.
     */
    public Boolean isGpsEnabled()
    {

        Boolean res = false;
        
        try
        {
            
            LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            res = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    
        }
        catch (SecurityException ex)
        {
            res = false;
        }
        
        return res;
        
    }
    
    /**
     * Network counterpart of hasGpsProvider: presence of the provider only, with a
     * SecurityException reported as false.
     */
    public Boolean hasNetworkProvider()
    {

        Boolean res = false;
        
        try
        {
            
            LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            LocationProvider networkProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        
            if (networkProvider != null)
                res = true;

        }
        catch (SecurityException ex)
        {
            res = false;
        }
        
        return res;
        
    }
    
    /**
     * Network counterpart of isGpsEnabled, checked by startUpdates before a network listener is
     * created.
     */
    public Boolean isNetworkEnabled()
    {
                
        Boolean res = false;
        
        try
        {
            
            LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            res = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    
        }
        catch (SecurityException ex)
        {
            res = false;
        }
        
        return res;
        
    }
    
    /**
     * 0,0 doubles as the no-fix marker because both coordinate getters return 0 when lastLocation
     * is null; a genuine fix at exactly 0,0 is therefore also reported as missing.
     */
    public Boolean hasCoordinates()
    {
        
        refreshLastKnownLocation();
        
        if ((this.getLatitude() == 0) && (this.getLongitude() == 0))
            return false;
        
        return true;
        
    }
    
    public Long getLocationTime()
    {
        
        refreshLastKnownLocation();
        
        // Checked after the refresh because the refresh itself can set lastLocation to null when
        // the held fix has gone stale.
        if (lastLocation == null)
            return 0l;
        
        return lastLocation.getTime();
        
    }
    
    /**
     * Offset captured when the current fix was accepted, so the fix time can be shown in the local
     * time of that moment; 0 when there is no fix.
     */
    public Integer getLocationOffset()
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return 0;
        
        return lastLocationOffset;
        
    }
    
    /**
     * Without a fix the age is the whole current time, so any realistic threshold makes
     * isLocationStale true and isLocationFresh false. Example: a fix stamped 1,000,000 ms read at
     * clock 1,090,000 ms has an age of 90,000 ms.
     */
    public Long getLocationAge()
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return Clock.getCurrentTime();
        
        return Clock.getCurrentTime() - lastLocation.getTime();
        
    }
    
    /**
     * Inclusive at the boundary: an age exactly equal to maxAgeMs still counts as fresh. The extra
     * refresh inside getLocationAge is a no-op because of the 10 s throttle.
     */
    public Boolean isLocationFresh(Long maxAgeMs)
    {
        
        refreshLastKnownLocation();
        
        if (this.getLocationAge() <= maxAgeMs)
            return true;
        
        return false;
        
    }
    
    /**
     * Also inclusive, so for one threshold a fix exactly that old is both fresh and stale at the
     * same time.
     */
    public Boolean isLocationStale(Long minAgeMs)
    {
        
        refreshLastKnownLocation();
        
        if (this.getLocationAge() >= minAgeMs)
            return true;
        
        return false;
        
    }

    /**
     * Because the refresh is throttled to once per 10 s, latitude and longitude read back to back
     * normally come from the same fix.
     */
    public Double getLatitude()
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return 0d;
        
        return lastLocation.getLatitude();
        
    }
    
    public Double getLongitude()
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return 0d;
        
        return lastLocation.getLongitude();
        
    }
    
    /**
     * Altitude in meters truncated toward zero by longValue, so 152.9 becomes 152 and -3.7 becomes
     * -3; 0 when there is no fix.
     */
    public Long getAltitude()
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return 0l;
        
        return Double.valueOf(lastLocation.getAltitude()).longValue();
        
    }
    
    /**
     * Horizontal accuracy radius truncated to whole meters, so 12.9 becomes 12; 0 when there is no
     * fix.
     */
    public Long getAccuracy()
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return 0l;
        
        return Float.valueOf(lastLocation.getAccuracy()).longValue();
        
    }
    
    /**
     * An accuracy of 0 is rejected as unknown, and since getAccuracy truncates, a fix reported as
     * 0.6 m also reads as 0 and fails. Example: an accuracy of 35.4 m truncates to 35, so
     * isAccurateWithin(40) is true and isAccurateWithin(30) is false.
     */
    public Boolean isAccurateWithin(Long meters)
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return false;
        
        if (this.getAccuracy() == 0)
            return false;
        
        if (this.getAccuracy() <= meters)
            return true;
        
        return false;
        
    }
    
    /**
     * Shifts a latitude north on a sphere of radius 6371000 m: meters divided by the radius is an
     * angle in radians, then converted to degrees. Example: 1000 m gives 0.000157 rad, about
     * 0.008993 degrees. Negative meters shift south, and the longitude argument plays no part in
     * the returned value.
     */
    public static Double offsetLatitude(Double latitude, Double longitude, Long meters)
    {
        
        Double earthRadius = 6371000d;
        Double radiansLatitude = Math.PI * latitude / 180.0;
        
        Double latitudeOffset = meters / earthRadius / 1.0; 
        Double longitudeOffset = meters / earthRadius / Math.cos(radiansLatitude);
        
        Double newLatitude = latitude + (180.0 * latitudeOffset / Math.PI);
        
        return newLatitude;
        
    }
    
    /**
     * Shifts a longitude east; the angle is divided by cos(latitude) because circles of latitude
     * shrink toward the poles. Example: 1000 m at latitude 60, where the cosine is 0.5, gives
     * about 0.017986 degrees, twice the equator value. Near ±90 the result grows without bound,
     * and it is not wrapped back into -180..180.
     */
    public static Double offsetLongitude(Double latitude, Double longitude, Long meters)
    {
        
        Double earthRadius = 6371000d;
        Double radiansLatitude = Math.PI * latitude / 180.0;
        
        Double latitudeOffset = meters / earthRadius / 1.0; 
        Double longitudeOffset = meters / earthRadius / Math.cos(radiansLatitude);
        
        Double newLongitude = longitude + (180.0 * longitudeOffset / Math.PI);
        
        return newLongitude;
        
    }
    
    /**
     * Haversine great-circle distance on a sphere of radius 6371000 m, truncated to whole meters.
     * Example: from 0,0 to 1,0 the latitude difference is 0.0174533 rad, a = sin²(0.0087266) ≈
     * 0.0000762, c ≈ 0.0174533, and 6371000 × c ≈ 111194 m.
     */
    public static Long distanceMeters(Double lat1, Double lng1, Double lat2, Double lng2)
    {
        
        Double latitudeDifference = Math.toRadians(lat2-lat1);
        Double longitudeDifference = Math.toRadians(lng2-lng1);
        
        Double a = Math.sin(latitudeDifference/2) * Math.sin(latitudeDifference/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(longitudeDifference/2) * Math.sin(longitudeDifference/2);
        
        Double c = 2.0d * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
        
        // The long radius times the double c is computed as a double, and the cast then truncates
        // toward zero.
        Long distance = (long)(6371000l * c);
        
        return distance;
        
    }
    
    /**
     * Returns Long.MAX_VALUE without a fix, so any closer-than-N-meters comparison made by a
     * caller fails instead of matching at distance 0.
     */
    public Long distanceTo(Double latitude, Double longitude)
    {
        
        refreshLastKnownLocation();
        
        if (lastLocation == null)
            return Long.MAX_VALUE;
        
        return GeoUtil.distanceMeters(lastLocation.getLatitude(), lastLocation.getLongitude(), latitude, longitude);
        
    }
        
    /**
     * Sum of both session intervals, 5000 + 20000 = 25000 ms with the defaults, or whatever
     * loadSettings has read.
     */
    public Long getTotalInterval()
    {
        
        return networkIntervalMs + gpsIntervalMs;
        
    }
    
    /**
     * Pulls the network and GPS providers' cached fixes into updateLocation, so a fix obtained
     * earlier, by another session or app, can be used without a new request.
     */
    public void refreshLastKnownLocation()
    {
        
        // Any failure here, such as a SecurityException when location permission is missing, is
        // swallowed and leaves lastLocation in whatever state the staleness check left it.
        try
        {
        
            // Throttle example: with checkIntervalMs 10000, a call at 1,000,000 after a check at
            // 995,000 does nothing, since 995,000 is not below 990,000.
            if (lastCheckTime < Clock.getCurrentTime() - checkIntervalMs)
            {
                
                // Stamped before the provider reads, so a read that throws still counts as a check
                // and is not retried for another 10 s.
                lastCheckTime = Clock.getCurrentTime();
                
                // Drops a held fix older than staleLocationMs before new ones are considered;
                // otherwise updateLocation would compare incoming fixes against the outdated one
                // and the getters would keep reporting it.
                if (lastLocation != null)
                    if (lastLocation.getTime() < Clock.getCurrentTime() - staleLocationMs)
                        lastLocation = null;
                
                LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                
                // Network is offered first and GPS second; with no held fix the network fix is
                // taken outright, and the GPS fix then replaces it only if it passes
                // updateLocation's time and accuracy rules.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                
                // Only fixes younger than staleLocationMs are offered, so an old cached fix cannot
                // bring back a location that was just dropped.
                if (location != null)
                    if (location.getTime() > Clock.getCurrentTime() - staleLocationMs)
                        updateLocation("LAST NETWORK", location);
                
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                
                if (location != null)
                    if (location.getTime() > Clock.getCurrentTime() - staleLocationMs)
                        updateLocation("LAST GPS", location);
                
            }
        
        }
        catch (Exception ex)
        {
            // ignore
        }
        
    }
    
    /**
     * Only explicit network or GPS sessions count here; the passive listener, which stays
     * registered, does not.
     */
    public Boolean isListening()
    {
        
        if ((networkListener == null) && (gpsListener == null))
            return false;
        
        return true;
        
    }
    
    /**
     * Opens one explicit location session for those requested providers that are switched on. The
     * LOCATION_UPDATE lock is taken before any check and released in the finally block on every
     * early return as well.
     */
    public void startUpdates(Boolean useNetwork, Boolean useGps)
    {
                    
        try
        {
            
            LockManager.acquire(LockKind.LOCATION_UPDATE);
            
            // Nothing was requested: return without touching listeners or timers.
            if ((!useNetwork) && (!useGps))
                return;
            
            // A session is already open; its listeners and timers are left as they are until
            // stopUpdates has cleared them.
            if ((networkListener != null) || (gpsListener != null))
                return;
            
            // Checked against the live preference, so disabling location in settings stops new
            // sessions even when loadSettings has not run.
            if (!isLocationAllowed())
                return;
            
            // Retries the passive registration in case it failed earlier, for example before
            // permission was granted; it does nothing while passiveListener is set.
            startPassiveListener();
            
            try
            {
                            
                LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                // Seeds lastLocation from cached provider fixes before the session starts, so a
                // recent fix is available even if the session itself yields nothing.
                refreshLastKnownLocation();
                
                if (useNetwork)
                    if (isNetworkEnabled())
                    {
                        // This method only creates the listener object and posts
                        // networkTimeoutTask with no delay on the main looper; removeCallbacks
                        // first keeps at most one copy of the task queued.
                        networkListener = new NetworkLocationListener(this);
                        handler.removeCallbacks(networkTimeoutTask); 
                        handler.postDelayed(networkTimeoutTask, 0);
                    }
                    else
                    {
                        // Clearing the flag matters twice below: it lets the GPS branch post its
                        // own task, and it makes the session timeout use the GPS interval.
                        useNetwork = false;
                        Logger.log("Unable to get NETWORK location, provider is disabled");
                    }
                
                if (useGps)
                    if (isGpsEnabled())
                    {
                        gpsListener = new GpsLocationListener(this);
                        // The GPS task is posted immediately only when no network listener was set
                        // up; when both providers are used, this method posts only the network
                        // task.
                        if (!useNetwork)
                        {
                            handler.removeCallbacks(gpsTimeoutTask); 
                            handler.postDelayed(gpsTimeoutTask, 0);
                        }
                    }
                    else 
                    {
                        useGps = false;
                        Logger.log("Unable to get GPS location, provider is disabled");
                    }
                
                // If every requested provider was disabled, no timeout is posted and
                // lastUpdateTime keeps its old value; both listener fields stay null, so
                // isListening reports false.
                if ((useNetwork) || (useGps))
                {
                    lastUpdateTime = Clock.getCurrentTime();
                    handler.removeCallbacks(updateTimeoutTask);
                    // Session timeout: the network interval when a network listener exists, else
                    // the GPS interval. With the defaults, network with or without GPS gives 5000
                    // ms and GPS alone gives 20000 ms.
                    handler.postDelayed(updateTimeoutTask, (useNetwork ? networkIntervalMs : gpsIntervalMs));
                }
            
            }
            catch (Exception ex)
            {
                // A failure here is only logged; a listener field assigned before the failure
                // stays set, so stopUpdates is still needed before another session can start.
                Logger.logException(ex);
            }
            
        }
        finally
        {
            
            LockManager.release(LockKind.LOCATION_UPDATE);
            
        }
        
    }
    
    /**
     * Closes the explicit session under the same lock that startUpdates takes. Pending timeout
     * tasks are removed first, so none of them runs after the listeners have been removed.
     */
    public void stopUpdates()
    {
                
        try
        {
            
            LockManager.acquire(LockKind.LOCATION_UPDATE);
            
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(gpsTimeoutTask);
            handler.removeCallbacks(updateTimeoutTask);
            
            LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            
            // Each provider is removed in its own try, so a failure while removing the network
            // listener still lets the GPS listener be removed.
            try
            {
                
                if (networkListener != null)
                {
                    locationManager.removeUpdates(networkListener);
                    // Logs the accuracy of the fix held at stop time; getAccuracy refreshes first,
                    // so this call may itself replace or drop the fix.
                    Logger.log("Stop getting NETWORK location: " + getAccuracy().toString() + " meters");
                }
            
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
            
            try
            {
            
                if (gpsListener != null)
                {
                    locationManager.removeUpdates(gpsListener);
                    Logger.log("Stop getting GPS location: " + getAccuracy().toString()  + " meters");
                }
            
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
            
            // Cleared even when removeUpdates threw, so isListening turns false and the next
            // startUpdates can open a new session; the passive listener is left registered.
            networkListener = null;
            gpsListener = null;
            
        }
        finally
        {
            
            LockManager.release(LockKind.LOCATION_UPDATE);
            
        }

    }
    
    /**
     * Decides whether an offered fix replaces lastLocation, first by time and then by accuracy and
     * provider. Every accepted fix records the current zone offset and triggers the throttled
     * background fetch, and the source text only labels the log line.
     */
    void updateLocation(String source, Location location)
    {
        
        // Taken before any check, so every accepting branch records the zone and daylight-saving
        // offsets of the same instant.
        Calendar cal = Calendar.getInstance();
        
        Location existing = lastLocation;
    
        if (location == null)
            return;
        
        // No usable fix is held (null or the 0,0 marker), so any non-null fix is taken without
        // comparison.
        if ((existing == null) || ((existing.getLatitude() == 0) && (existing.getLongitude() == 0)))
        {
            lastLocation = location;
            // ZONE_OFFSET plus DST_OFFSET is the full offset from UTC in ms at this instant, for
            // example 3600000 + 3600000 = 7200000 for a zone one hour ahead during daylight
            // saving.
            lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            Logger.log("Update " + source + " location: " + Logger.highlight(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
            startBackgroundFetch();
            return;
        }
        
        // An altitude of exactly 0 is treated as missing and copied from the held fix; this
        // changes the incoming Location object itself, before it is known whether it will be kept.
        if (location.getAltitude() == 0)
            location.setAltitude(existing.getAltitude());
        
        Long difference = location.getTime() - existing.getTime(); // positive when location is newer
        
        // Two minutes is 120000 ms. Example: held fix at t=0 and a new fix at t=150000 is
        // significantly newer; one at t=-150000 is significantly older and dropped; anything in
        // between goes on to the accuracy rules.
        Boolean isSignificantlyNewer = difference > 1000 * 60 * 2;
        Boolean isSignificantlyOlder = difference < -1000 * 60 * 2;
        Boolean isNewer = difference > 0;
        
        // if it's a significantly newer location update, always take it
        if (isSignificantlyNewer)
        {
            // Taken without looking at accuracy; unlike the other accepting branches, this one
            // writes no log line.
            lastLocation = location;
            lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            startBackgroundFetch();
            return;
        }
        
        // Older by more than two minutes: dropped even if it is more accurate.
        if (isSignificantlyOlder)
            return;
        
        // Accuracy values are radii, so a smaller number is better; the float difference is
        // truncated toward zero. Example: 25.5 against 25.0 gives (int)0.5 = 0, which counts as
        // neither more nor less accurate.
        Integer delta = (int)(location.getAccuracy() - existing.getAccuracy()) ;
        Boolean isLessAccurate = delta > 0;
        Boolean isMoreAccurate = delta < 0;
        // Worse by more than 100 m. Example: a new 150 m fix against a held 30 m fix gives 120, so
        // the same-provider rule below refuses it.
        Boolean isSignificantlyLessAccurate = delta > 100;
        
        // Provider names compare case-insensitively, and two nulls count as the same provider.
        Boolean isFromSameProvider = providersEqual(location.getProvider(), existing.getProvider());
        
        // more accurate, so take it
        if (isMoreAccurate)
        {
            // A more accurate fix is taken even when it is up to two minutes older than the held
            // one.
            lastLocation = location;
            lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            Logger.log("Update " + source + " location: " + Logger.highlight(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
            startBackgroundFetch();
            return;
        }
        
        // newer and not less accurate, so take it
        if (isNewer && !isLessAccurate)
        {
            // Newer and equally or more accurate; a difference that truncates to 0 still
            // qualifies.
            lastLocation = location;
            lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            Logger.log("Update " + source + " location: " + Logger.highlight(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
            startBackgroundFetch();
            return;
        }
        
        // newer and less accurate, but not significantly and from the same provider, so take it 
        if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
            // Example: a new 80 m fix against a held 30 m fix gives 50, so a newer fix is kept
            // when both come from the same provider and dropped when they differ. A fix that
            // reaches the end of the method leaves lastLocation unchanged.
            lastLocation = location;
            lastLocationOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
            Logger.log("Update " + source + " location: " + Logger.highlight(getLatitude().toString() + "," + getLongitude().toString() + " " + getAccuracy().toString() + "m") + " (" + FormatUtil.formatClock(getLocationTime()) + ")");
            startBackgroundFetch();
            return;
        }
        
    }
    
    /**
     * equalsIgnoreCase returns false for a null argument, so a null and a non-null provider never
     * match.
     */
    private boolean providersEqual(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equalsIgnoreCase(provider2);
    }
        
    /**
     * Field initialisers run before the constructor body, so this task object already exists when
     * the constructor calls startPassiveListener.
     */
    Runnable passiveCheckTask = new PassiveCheckTask(this);
        
    /**
     * Registers the passive listener once, asking for fixes at most every 120000 ms (1000 × 60 ×
     * 2) with no minimum distance. It is final because the constructor calls it, so a subclass
     * cannot change what runs during construction. If registration throws, for instance when
     * permission is missing, the field goes back to null so a later call, such as the one in
     * startUpdates, tries again.
     */
    final void startPassiveListener()
    {
        
        try
        {
            
            if (passiveListener == null)
            {
                passiveListener = new PassiveLocationListener(this);
                LocationManager locationManager = (LocationManager)AppManager.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000l * 60l * 2l, 0f, passiveListener);
                Logger.log("Start getting PASSIVE location");
            }
        
        }
        catch (Exception ex)
        {
            passiveListener = null;
        }
        
    }
        
    /**
     * One task object per kind, kept in fields: removeCallbacks matches by object identity, so
     * startUpdates and stopUpdates can cancel a pending copy only because the same objects are
     * reused.
     */
    private Runnable networkTimeoutTask = new NetworkTimeoutTask(this);
    
    Runnable gpsTimeoutTask = new GpsTimeoutTask(this);
    
    Runnable updateTimeoutTask = new UpdateTimeoutTask(this);
    
    /**
     * Reverse-geocodes a point with the platform Geocoder, asking for one result and joining its
     * address lines with newlines; the call blocks while the lookup runs. It returns an empty
     * string when nothing is found or the lookup fails.
     */
    public String getAddressName(Double latitude, Double longitude)
    {
        
        String res = "";
        
        try
        {
            
            Geocoder geo = new Geocoder(AppManager.getAppContext());
            List<Address> list = geo.getFromLocation(latitude, longitude, 1);
            
            // An empty list leaves res empty; a null list throws here and is logged by the catch.
            if (list.size() > 0)
            {
                
                res = "";
                
                // getMaxAddressLineIndex is -1 for an address without lines, so the loop then adds
                // nothing. Example: lines A and B give "A\nB"; the first line gets no separator
                // because res is still empty.
                for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++)
                    res = res + ((res.length() > 0) ? "\n" : "") + list.get(0).getAddressLine(i);
                
            }
            
        }
        catch (Exception ex)
        {
            Logger.log("Get name by coordinates: " + ex.toString());
        }
        
        return res;
        
    }
    
    /**
     * Forward-geocodes a name into at most 10 LocationResult entries, optionally biased toward a
     * point. If the Geocoder path throws at any stage, the whole answer is replaced by the web
     * lookup.
     */
    public ArrayList getCoordinatesByName(String address, Boolean useCurrentLocation, Double biasLatitude, Double biasLongitude)
    {
        
        ArrayList locations = new ArrayList();
        
        try
        {
            
            Geocoder geo = new Geocoder(AppManager.getAppContext());
            List<Address> list;
            
            try
            {
            
                // The current fix replaces the caller's bias only when a non-zero fix exists;
                // otherwise the passed values stay in use.
                if (useCurrentLocation)
                    if (this.hasCoordinates())
                    {
                        biasLatitude = getLatitude();
                        biasLongitude = getLongitude();
                    }
                
                // A 0,0 bias counts as no bias and gives an unbounded search.
                if ((biasLatitude == 0) && (biasLongitude == 0))
                    list = geo.getFromLocationName(address, 10);
                else
                {
                    // Bias box of ±20 degrees: a bias of 40,-74 searches latitudes 20..60 and
                    // longitudes -94..-54. The box is not clamped, so a bias beyond ±70 latitude
                    // or within 20 degrees of ±180 longitude gives an out-of-range corner, which
                    // Geocoder rejects with an IllegalArgumentException; the inner catch then runs
                    // an unbounded search.
                    list = geo.getFromLocationName(address, 10, biasLatitude - 20, biasLongitude - 20, biasLatitude + 20, biasLongitude + 20);
                                
                    // An empty biased answer is retried without bounds.
                    if ((list == null) || (list.size() == 0))
                        list = geo.getFromLocationName(address, 10);
                }
                
            }
            catch (Exception ex)
            {
                // Unbounded fallback; if this also throws, the exception reaches the outer catch
                // and the web lookup.
                list = geo.getFromLocationName(address, 10);
            }
            
            // The platform documents null as a possible no-match answer; a null list throws here
            // and also leads to the web lookup.
            for (Address a : list)
            {
                
                LocationResult location = new LocationResult(this);
                
                location.latitude = a.getLatitude();
                location.longitude = a.getLongitude();
                
                // Address lines are joined with single spaces and appended to whatever address the
                // new LocationResult starts with.
                for (int i = 0; i <= a.getMaxAddressLineIndex(); i++)
                    location.address = location.address + ((location.address.length() > 0) ? " " : "") + a.getAddressLine(i);
                
                locations.add(location);
                
            }
            
        }
        catch (Exception ex)
        {
            
            Logger.log("Get coordinates by name: " + ex.toString());
            
            try
            {
                
                // Entries already collected are discarded and replaced by the web answer, which
                // uses the bias values as they stand now and so may hold the current fix.
                locations = this.getCoordinatesFromWeb(address, biasLatitude, biasLongitude);
                
            }
            catch (Exception webException)
            {
                Logger.log("Get coordinates from web: " + webException.toString());
            }
            
        }
        
        return locations;
        
    }
    
    /**
     * Queries a web geocoding service through the app's cache store and reads its JSON: a results
     * array whose items carry geometry.location.lat, lng and formatted_address. Encoding and JSON
     * errors are swallowed, so a malformed reply yields the entries parsed before the error,
     * possibly none; other exceptions, such as a null bias failing to unbox, go back to
     * getCoordinatesByName.
     */
    private ArrayList getCoordinatesFromWeb(String address, Double biasLatitude, Double biasLongitude)
    {
        
        Logger.log("Getting coordinates from web");
        
        ArrayList locations = new ArrayList();
        
        try
        {
            
            // The address is UTF-8 URL-encoded; bounds uses the same ±20 degree box as the
            // Geocoder path, written as lowLat,lowLng|highLat,highLng. With a 0,0 bias it becomes
            // -20.0,-20.0|20.0,20.0 rather than being left out.
            String url = "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&ka&sensor=true" +
                    "&bounds=" + Double.toString(biasLatitude - 20) + "," + Double.toString(biasLongitude - 20) + 
                    "|" + Double.toString(biasLatitude + 20) + "," + Double.toString(biasLongitude + 20);
            
            String content = app.getCacheStore().fetch(url);
            
            JSONObject object;
            object = new JSONObject(content);
            // A reply without a results key throws JSONException, which is swallowed and gives an
            // empty list.
            JSONArray jsonResults = (JSONArray) object.get("results");
            
            if (jsonResults != null)
            {
                
                // Caps parsing at 10 entries, the same maximum the Geocoder path asks for.
                int count = Math.min(jsonResults.length(), 10);
            
                for (int i = 0; i < count; i++)
                {

                    JSONObject jsonResult = jsonResults.getJSONObject(i);

                    LocationResult location = new LocationResult(this);

                    // An item missing these keys throws JSONException, which ends the loop and
                    // returns the entries collected so far.
                    location.latitude = jsonResult.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                    location.longitude = jsonResult.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                    location.address = jsonResult.getString("formatted_address");

                    locations.add(location);

                }
                
            }
            
        }
        catch (UnsupportedEncodingException ex) { }
        catch (JSONException ex) { }
        
        return locations;
        
    }
        
    /**
     * Called after every accepted fix. The timestamp is set before the task is launched, so even a
     * failed launch blocks another attempt for 10 s. Example: after a fetch at time T, fixes
     * accepted at T+4000 and T+11000 start exactly one more fetch, at T+11000.
     */
    private void startBackgroundFetch()
    {
            
        if (lastWebRequestTime < Clock.getCurrentTime() - webRequestIntervalMs)
        {
            
            lastWebRequestTime = Clock.getCurrentTime();

            try
            {
                new BackgroundFetchTask(this).execute();
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
            
        }
        
    }
    
    /**
     * Finds the most specific region for the point and compares each required code with its level,
     * case-insensitively; an empty required code matches anything. Example: EU, DE, empty, empty
     * matches any region whose regionId is EU and regionName is DE, whatever its district or city.
     */
    public Boolean matchesRegion(String requiredCountryCode, String requiredAdmin1Code, String requiredAdmin2Code, String requiredAdmin3Code, Double latitude, Double longitude)
    {
        
        // null here covers a point outside every known region, a coordinate of exactly 0, and a
        // table that is not built yet; all of them give false.
        Region region = findRegion(latitude, longitude);

        if (region == null)
            return false;
        
        if (
                ((requiredCountryCode.length() == 0) || requiredCountryCode.equalsIgnoreCase(region.regionId)) &&
                ((requiredAdmin1Code.length() == 0) || requiredAdmin1Code.equalsIgnoreCase(region.regionName)) &&
                ((requiredAdmin2Code.length() == 0) || requiredAdmin2Code.equalsIgnoreCase(region.districtName)) &&
                ((requiredAdmin3Code.length() == 0) || requiredAdmin3Code.equalsIgnoreCase(region.cityName)) 
           )
            return true;
        
        return false;
        
    }
    
    /**
     * x is tested against minY..maxY and y against minX..maxX, both inclusive. isInRegions passes
     * west, south, east, north as minX, minY, maxX, maxY and the latitude as x, so latitude is
     * checked against south..north and longitude against west..east. A box whose west is greater
     * than east matches nothing.
     */
    public Boolean isWithinBounds(Double minX, Double minY, Double maxX, Double maxY, Double x, Double y)
    {
        
        if ((x >= minY) && (x <= maxY) && (y >= minX) && (y <= maxX))
            return true;
        
        return false;
        
    }
    
    /**
     * Whether the phone is inside one of the region filters (SettingsRegistry.parseLocationFilters) of
     * a pass, an action or a policy; false without a location, true when no filter could be read
     */
    public Boolean isInRegions(String regions)
    {
        
        Double lat = getLatitude();
        Double lng = getLongitude();
        
        // Without a fix no filter can match, so the answer is false even when the filter text is
        // empty.
        if ((lat == 0) && (lng == 0))
            return false;
        
        ArrayList filters = app.getAlarmScheduler().parseLocationFilters(regions);
        
        if (filters.size() == 0)
            return true;
        
        for (Object item : filters)
        {
            LocationFilter filter = (LocationFilter)item;
            // A filter with a continent code is matched by named region, one without by its
            // coordinate box; the first filter that matches ends the loop with true.
            if (filter.continent.length() > 0 ? matchesRegion(filter.continent, filter.country, filter.state, filter.city, lat, lng)
                    : isWithinBounds(filter.west, filter.south, filter.east, filter.north, lat, lng))
                return true;
        }
        
        return false;
        
    }
    
    /**
     * Returns the most specific region containing the point, or null. The LOCATION_REGION lock is
     * held throughout and released in finally on every return path, so no search runs while
     * initRegions holds it. Search order: a second-level entry (regionName set, no district or
     * city) containing the point; else an enabled second-level entry near its bounds; else a
     * top-level entry containing the point, narrowed to its nearest nearby second-level child. The
     * match is then refined to a district or city inside it.
     */
    public Region findRegion(Double latitude, Double longitude)
    {
        
        Region countryMatch = null;
        
        try
        {
        
            try
            {
                
                LockManager.acquire(LockKind.LOCATION_REGION);

                // A coordinate of exactly 0 is treated as no location, which also excludes points
                // on the equator or the prime meridian.
                if ((latitude == 0) || (longitude == 0))
                    return null;

                // The table is not built yet.
                if (regionsByCode == null)
                    return null;

                // First pass: exact containment among second-level entries, in table order, so
                // when outlines overlap the first containing entry wins.
                for (Object item : regionsByCode.values())
                {

                    Region region = (Region)item;

                    if (region.regionName.length() == 0)
                        continue;
                    if (region.districtName.length() != 0)
                        continue;
                    if (region.cityName.length() != 0)
                        continue;

                    if (region.containsPoint(latitude, longitude))
                    {
                        countryMatch = region;
                        break;
                    }

                }

                // Second pass, run only when nothing contains the point: an entry whose bounds the
                // point is merely near; entries with enabled false are skipped in this pass only.
                if (countryMatch == null)
                {

                    for (Object item : regionsByCode.values())
                    {

                        Region region = (Region)item;

                        if (region.regionName.length() == 0)
                            continue;
                        if (region.districtName.length() != 0)
                            continue;
                        if (region.cityName.length() != 0)
                            continue;

                        if (!region.enabled)
                            continue;

                        if (region.isNearBounds(latitude, longitude))
                        {
                            countryMatch = region;
                            break;
                        }

                    }

                }

                // Third pass: a top-level entry, one without regionName, that contains the point.
                if (countryMatch == null)
                {

                    Region wordMatch = null;

                    for (Object item : regionsByCode.values())
                    {

                        Region region = (Region)item;

                        if (region.regionName.length() > 0)
                            continue;

                        if (region.containsPoint(latitude, longitude))
                        {
                            wordMatch = region;
                            break;
                        }

                    }

                    if (wordMatch != null)
                    {

                        // Among that entry's second-level children near the point, the one with
                        // the smallest distanceTo wins; when none is near, the top-level entry
                        // itself becomes the match.
                        Region nearestRegion = null;
                        Double nearestDistance = 0d;

                        for (Object item : regionsByCode.values())
                        {

                            Region region = (Region)item;

                            if (region.regionId.equals(wordMatch.regionId) && (region.regionName.length() > 0) && (region.districtName.length() == 0) && (region.cityName.length() == 0) && region.isNearBounds(latitude, longitude))
                            {
                                Double distance = region.distanceTo(latitude, longitude);
                                if ((nearestRegion == null) || (distance < nearestDistance))
                                {
                                    nearestRegion = region;
                                    nearestDistance = distance;
                                }
                            }

                        }

                        if (nearestRegion == null)
                            nearestRegion = wordMatch;

                        if (nearestRegion != null)
                        {

                            countryMatch = nearestRegion;

                        }

                    }

                }

                if (countryMatch != null)
                {

                    Region result = null;

                    // Refinement runs only for a second-level match; a top-level match is returned
                    // as it is.
                    if (countryMatch.regionName.length() > 0)
                    {

                        for (Object item : regionsByCode.values())
                        {

                            Region region = (Region)item;

                            // Only entries sharing the match's regionName are examined.
                            if (!region.regionName.equals(countryMatch.regionName))
                                continue;

                            if ((result != null) && !region.regionName.equals(result.regionName))
                                continue;

                            // A district entry containing the point becomes the result, and a
                            // later containing district replaces it.
                            if ((region.districtName.length() > 0) && (region.cityName.length() == 0))
                            {

                                if (region.containsPoint(latitude, longitude))
                                    result = region;

                            }
                            else
                            {

                                if (region.cityName.length() > 0)
                                {

                                    // A city entry qualifies when no district has been found yet
                                    // or it lies in the found district; the first containing one
                                    // ends the search.
                                    if ((result == null) || (region.districtName.equals(result.districtName)))
                                    {

                                        if (region.containsPoint(latitude, longitude))
                                        {
                                            result = region;
                                            break;
                                        }

                                    }

                                }

                            }

                        }

                        if (result != null)
                            return result;

                    }

                    // Nothing more specific contains the point, so the second-level match itself
                    // is returned.
                    if (result == null)
                        result = countryMatch;

                    return result;

                }

                return null;
            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
        
        }
        finally
        {
            
            LockManager.release(LockKind.LOCATION_REGION);
            
        }
    
        // Reached only after an exception was logged; it returns whatever countryMatch held when
        // the exception was thrown, possibly null.
        return countryMatch;
        
    }
    
    /**
     * Builds the region table: built-in regions first, then up to 1001 entries from the alarm
     * scheduler's string settings that add regions or override built-in ones, then a re-sort into
     * RegionSorter order. The build runs under the LOCATION_REGION lock, so findRegion does not
     * run in the middle of it. An exception outside the per-entry loop is only logged, and
     * regionsByCode keeps whatever state the build had reached.
     */
    public void initRegions()
    {
        
        try
        {
        
            try
            {
                
                LockManager.acquire(LockKind.LOCATION_REGION);
                    
                Integer i;

                // Holders of the built-in outline and bounds arrays; each Region below takes its
                // arrays from these objects.
                OutlineDataTables shapes = new OutlineDataTables();
                LookupTables lookupTable = new LookupTables();
                EncodedTables encodedTable = new EncodedTables();
                GlyphOutlineTable coastlines = new GlyphOutlineTable();
                IntTableHolder squareTable = new IntTableHolder();
                GlyphDataTables pathLines = new GlyphDataTables();
                RegionShapes smallShapes = new RegionShapes();
                IconPathData giantPaths = new IconPathData();
                RegionBoundsTable countryLookup = new RegionBoundsTable();
                RegionBoundsExtraTable countryExtra = new RegionBoundsExtraTable();
                CoordinateSpanTables polyLookup = new CoordinateSpanTables();
                LabelHitBoxes tinyBoxes = new LabelHitBoxes();
                MarkerRectTables mapFrames = new MarkerRectTables();
                MarkerHitBoxes markerLookup = new MarkerHitBoxes();

                ArrayList data = new ArrayList();

                // Entries with three codes and two arrays; in each pair the higher-numbered array
                // is passed first, the same order the coastlines entries spell out by name as
                // bounds then outline.
                data.add(new Region(this, "NA", "US", "HI", giantPaths.pathPoints02, giantPaths.pathPoints01, false));
                data.add(new Region(this, "NA", "US", "CA", giantPaths.pathPoints04, giantPaths.pathPoints03, false));
                data.add(new Region(this, "NA", "US", "OR", giantPaths.pathPoints06, giantPaths.pathPoints05, false));
                data.add(new Region(this, "NA", "US", "WA", giantPaths.pathPoints08, giantPaths.pathPoints07, false));
                data.add(new Region(this, "NA", "US", "ID", giantPaths.pathPoints10, giantPaths.pathPoints09, false));
                data.add(new Region(this, "NA", "US", "KS", giantPaths.pathPoints12, giantPaths.pathPoints11, false));
                data.add(new Region(this, "NA", "US", "MO", giantPaths.pathPoints14, giantPaths.pathPoints13, false));
                data.add(new Region(this, "NA", "US", "IL", giantPaths.pathPoints16, giantPaths.pathPoints15, false));
                data.add(new Region(this, "NA", "US", "NJ", giantPaths.pathPoints18, giantPaths.pathPoints17, false));
                data.add(new Region(this, "NA", "US", "NY", giantPaths.pathPoints20, giantPaths.pathPoints19, false));
                data.add(new Region(this, "NA", "US", "CT", giantPaths.pathPoints22, giantPaths.pathPoints21, false));
                data.add(new Region(this, "NA", "US", "RI", giantPaths.pathPoints24, giantPaths.pathPoints23, false));
                data.add(new Region(this, "NA", "US", "MA", giantPaths.pathPoints26, giantPaths.pathPoints25, false));
                data.add(new Region(this, "NA", "US", "VT", giantPaths.pathPoints28, giantPaths.pathPoints27, false));
                data.add(new Region(this, "NA", "US", "NH", giantPaths.pathPoints30, giantPaths.pathPoints29, false));
                data.add(new Region(this, "NA", "US", "ME", giantPaths.pathPoints32, giantPaths.pathPoints31, false));
                data.add(new Region(this, "NA", "US", "PA", giantPaths.pathPoints34, giantPaths.pathPoints33, false));
                data.add(new Region(this, "NA", "US", "DE", giantPaths.pathPoints36, giantPaths.pathPoints35, false));
                data.add(new Region(this, "NA", "US", "MD", giantPaths.pathPoints38, giantPaths.pathPoints37, false));
                data.add(new Region(this, "NA", "US", "DC", giantPaths.pathPoints40, giantPaths.pathPoints39, false));
                data.add(new Region(this, "NA", "US", "VA", giantPaths.pathPoints42, giantPaths.pathPoints41, false));
                data.add(new Region(this, "NA", "US", "WV", giantPaths.pathPoints44, giantPaths.pathPoints43, false));
                data.add(new Region(this, "NA", "US", "NC", giantPaths.pathPoints46, giantPaths.pathPoints45, false));
                data.add(new Region(this, "NA", "US", "SC", giantPaths.pathPoints48, giantPaths.pathPoints47, false));
                data.add(new Region(this, "NA", "US", "GA", giantPaths.pathPoints50, giantPaths.pathPoints49, false));
                data.add(new Region(this, "NA", "US", "FL", giantPaths.pathPoints52, giantPaths.pathPoints51, false));
                data.add(new Region(this, "NA", "US", "AL", giantPaths.pathPoints54, giantPaths.pathPoints53, false));
                data.add(new Region(this, "NA", "US", "TN", giantPaths.pathPoints56, giantPaths.pathPoints55, false));
                data.add(new Region(this, "NA", "US", "KY", giantPaths.pathPoints58, giantPaths.pathPoints57, false));
                data.add(new Region(this, "NA", "US", "OH", giantPaths.pathPoints60, giantPaths.pathPoints59, false));
                data.add(new Region(this, "NA", "US", "IN", giantPaths.pathPoints62, giantPaths.pathPoints61, false));
                data.add(new Region(this, "NA", "US", "MI", giantPaths.pathPoints64, giantPaths.pathPoints63, false));
                data.add(new Region(this, "NA", "US", "WI", giantPaths.pathPoints66, giantPaths.pathPoints65, false));
                data.add(new Region(this, "NA", "US", "MN", giantPaths.pathPoints68, giantPaths.pathPoints67, false));
                data.add(new Region(this, "NA", "US", "ND", giantPaths.pathPoints70, giantPaths.pathPoints69, false));
                data.add(new Region(this, "NA", "US", "SD", giantPaths.pathPoints72, giantPaths.pathPoints71, false));
                data.add(new Region(this, "NA", "US", "NE", giantPaths.pathPoints74, giantPaths.pathPoints73, false));
                data.add(new Region(this, "NA", "US", "IA", giantPaths.pathPoints76, giantPaths.pathPoints75, false));
                data.add(new Region(this, "NA", "US", "MT", giantPaths.pathPoints78, giantPaths.pathPoints77, false));
                data.add(new Region(this, "NA", "US", "WY", giantPaths.pathPoints80, giantPaths.pathPoints79, false));
                data.add(new Region(this, "NA", "US", "UT", giantPaths.pathPoints82, giantPaths.pathPoints81, false));
                data.add(new Region(this, "NA", "US", "CO", giantPaths.pathPoints84, giantPaths.pathPoints83, false));
                data.add(new Region(this, "NA", "US", "NM", giantPaths.pathPoints86, giantPaths.pathPoints85, false));
                data.add(new Region(this, "NA", "US", "AZ", giantPaths.pathPoints88, giantPaths.pathPoints87, false));
                data.add(new Region(this, "NA", "US", "NV", giantPaths.pathPoints90, giantPaths.pathPoints89, false));
                data.add(new Region(this, "NA", "US", "MS", giantPaths.pathPoints92, giantPaths.pathPoints91, false));
                data.add(new Region(this, "NA", "US", "AR", giantPaths.pathPoints94, giantPaths.pathPoints93, false));
                data.add(new Region(this, "NA", "US", "LA", giantPaths.pathPoints96, giantPaths.pathPoints95, false));
                data.add(new Region(this, "NA", "US", "OK", giantPaths.pathPoints98, giantPaths.pathPoints97, false));
                data.add(new Region(this, "NA", "US", "TX", giantPaths.pathPoints100, giantPaths.pathPoints99, false));
                data.add(new Region(this, "NA", "US", "AK", giantPaths.pathPoints102, giantPaths.pathPoints101, false));
                
                // Entries with four codes and one array each, built with the constructor that
                // takes a single array.
                data.add(new Region(this, "NA", "US", "CA", "LAX", countryLookup.boundsSet01, false));
                data.add(new Region(this, "NA", "US", "CA", "SMF", countryLookup.boundsSet02, false));
                data.add(new Region(this, "NA", "US", "CA", "SAN", countryLookup.boundsSet03, false));
                data.add(new Region(this, "NA", "US", "CA", "SFO", countryLookup.boundsSet05, false));
                data.add(new Region(this, "NA", "US", "OR", "PDX", countryLookup.boundsSet06, false));
                data.add(new Region(this, "NA", "US", "WA", "SEA", countryLookup.boundsSet07, false));
                data.add(new Region(this, "NA", "US", "NV", "LAS", countryLookup.boundsSet08, false));
                data.add(new Region(this, "NA", "US", "AZ", "PHX", countryLookup.boundsSet09, false));
                data.add(new Region(this, "NA", "US", "AZ", "TUS", countryLookup.boundsSet10, false));
                data.add(new Region(this, "NA", "US", "UT", "SLC", countryLookup.boundsSet11, false));
                data.add(new Region(this, "NA", "US", "CO", "DEN", countryLookup.boundsSet12, false));
                data.add(new Region(this, "NA", "US", "NM", "ABQ", countryLookup.boundsSet13, false));
                data.add(new Region(this, "NA", "US", "TX", "ELP", countryLookup.boundsSet14, false));
                data.add(new Region(this, "NA", "US", "TX", "SAT", countryLookup.boundsSet15, false));
                data.add(new Region(this, "NA", "US", "TX", "AUS", countryLookup.boundsSet16, false));
                data.add(new Region(this, "NA", "US", "TX", "IAH", countryLookup.boundsSet17, false));
                data.add(new Region(this, "NA", "US", "TX", "DFW", countryLookup.boundsSet18, false));
                data.add(new Region(this, "NA", "US", "OK", "OKC", countryLookup.boundsSet19, false));
                // boundsSet20 is passed to two entries that differ only in their third code, so
                // the same area is found under either one; boundsSet24 below is shared the same
                // way.
                data.add(new Region(this, "NA", "US", "KS", "MCI", countryLookup.boundsSet20, false));
                data.add(new Region(this, "NA", "US", "MO", "MCI", countryLookup.boundsSet20, false));
                data.add(new Region(this, "NA", "US", "IA", "DSM", countryLookup.boundsSet21, false));
                data.add(new Region(this, "NA", "US", "MN", "MSP", countryLookup.boundsSet22, false));
                data.add(new Region(this, "NA", "US", "IL", "ORD", countryLookup.boundsSet23, false));
                data.add(new Region(this, "NA", "US", "MO", "STL", countryLookup.boundsSet24, false));
                data.add(new Region(this, "NA", "US", "IL", "STL", countryLookup.boundsSet24, false));
                data.add(new Region(this, "NA", "US", "TN", "MEM", countryLookup.boundsSet25, false));
                data.add(new Region(this, "NA", "US", "TN", "BNA", countryLookup.boundsSet26, false));
                data.add(new Region(this, "NA", "US", "LA", "MSY", countryLookup.boundsSet27, false));
                data.add(new Region(this, "NA", "US", "AL", "BHM", countryLookup.boundsSet28, false));
                data.add(new Region(this, "NA", "US", "KY", "SDF", countryLookup.boundsSet29, false));
                data.add(new Region(this, "NA", "US", "IN", "IND", countryLookup.boundsSet30, false));
                data.add(new Region(this, "NA", "US", "WI", "MKE", countryLookup.boundsSet31, false));
                data.add(new Region(this, "NA", "US", "MI", "DTT", countryLookup.boundsSet32, false));
                data.add(new Region(this, "NA", "US", "OH", "CLE", countryLookup.boundsSet33, false));
                data.add(new Region(this, "NA", "US", "OH", "CMH", countryLookup.boundsSet34, false));
                data.add(new Region(this, "NA", "US", "OH", "CVG", countryLookup.boundsSet35, false));
                data.add(new Region(this, "NA", "US", "GA", "ATL", countryLookup.boundsSet36, false));
                data.add(new Region(this, "NA", "US", "FL", "JAX", countryLookup.boundsSet37, false));
                data.add(new Region(this, "NA", "US", "FL", "ORL", countryLookup.boundsSet38, false));
                data.add(new Region(this, "NA", "US", "FL", "TPA", countryLookup.boundsSet39, false));
                data.add(new Region(this, "NA", "US", "FL", "MIA", countryLookup.boundsSet40, false));
                data.add(new Region(this, "NA", "US", "NC", "CLT", countryLookup.boundsSet41, false));
                data.add(new Region(this, "NA", "US", "DC", "DCA", countryLookup.boundsSet42, false));
                data.add(new Region(this, "NA", "US", "MD", "BWI", countryLookup.boundsSet43, false));
                data.add(new Region(this, "NA", "US", "PA", "PIT", countryLookup.boundsSet44, false));
                data.add(new Region(this, "NA", "US", "PA", "PHL", countryLookup.boundsSet45, false));
                data.add(new Region(this, "NA", "US", "NY", "BUF", countryLookup.boundsSet46, false));
                data.add(new Region(this, "NA", "US", "NY", "JFK", countryLookup.boundsSet47, false));
                data.add(new Region(this, "NA", "US", "RI", "PVD", countryLookup.boundsSet48, false));
                data.add(new Region(this, "NA", "US", "MA", "BOS", countryLookup.boundsSet49, false));
                data.add(new Region(this, "NA", "US", "AK", "ANC", countryLookup.boundsSet50, false));
                data.add(new Region(this, "NA", "US", "HI", "HNL", countryLookup.boundsSet51, false));

                data.add(new Region(this, "NA", "CA", "BC", "YVR", countryLookup.boundsSet52, false));
                data.add(new Region(this, "NA", "CA", "AB", "YYC", countryLookup.boundsSet53, false));
                data.add(new Region(this, "NA", "CA", "AB", "YEG", countryLookup.boundsSet54, false));
                data.add(new Region(this, "NA", "CA", "MB", "YWG", countryLookup.boundsSet55, false));
                data.add(new Region(this, "NA", "CA", "ON", "YYZ", countryLookup.boundsSet56, false));
                data.add(new Region(this, "NA", "CA", "ON", "YOW", countryLookup.boundsSet57, false));
                data.add(new Region(this, "NA", "CA", "QC", "YMC", countryLookup.boundsSet58, false));
                data.add(new Region(this, "NA", "CA", "QC", "YQB", countryLookup.boundsSet59, false));

                data.add(new Region(this, "NA", "MX", "NL", "MTY", countryLookup.boundsSet60, false));
                data.add(new Region(this, "NA", "MX", "JA", "GDL", countryLookup.boundsSet61, false));
                data.add(new Region(this, "NA", "MX", "DF", "MEX", countryLookup.boundsSet62, false));
                data.add(new Region(this, "NA", "MX", "GR", "ACA", countryLookup.boundsSet63, false));
                data.add(new Region(this, "NA", "MX", "QR", "CUN", countryLookup.boundsSet64, false));
                data.add(new Region(this, "NA", "MX", "VE", "VER", countryLookup.boundsSet65, false));
                data.add(new Region(this, "NA", "MX", "YU", "MID", countryLookup.boundsSet66, false));
                data.add(new Region(this, "NA", "MX", "BC", "TIJ", countryLookup.boundsSet67, false));
                data.add(new Region(this, "NA", "MX", "SO", "HMO", countryLookup.boundsSet68, false));
                data.add(new Region(this, "NA", "MX", "SL", "SLP", countryLookup.boundsSet69, false));
                data.add(new Region(this, "NA", "MX", "GT", "BJX", countryLookup.boundsSet70, false));
                data.add(new Region(this, "NA", "MX", "CO", "TRC", countryLookup.boundsSet71, false));
                data.add(new Region(this, "NA", "MX", "SI", "MZT", countryLookup.boundsSet72, false));
                data.add(new Region(this, "NA", "MX", "BC", "SJD", countryLookup.boundsSet73, false));
                data.add(new Region(this, "NA", "MX", "CH", "CUU", countryLookup.boundsSet74, false));
                data.add(new Region(this, "NA", "MX", "DG", "DGO", countryLookup.boundsSet75, false));
                data.add(new Region(this, "NA", "MX", "MI", "MLM", countryLookup.boundsSet76, false));
                data.add(new Region(this, "NA", "MX", "JA", "PVR", countryLookup.boundsSet77, false));
                data.add(new Region(this, "NA", "MX", "OA", "OAX", countryLookup.boundsSet78, false));
                data.add(new Region(this, "NA", "MX", "TB", "VSA", countryLookup.boundsSet79, false));
                
                // These entries pass an empty third code, which leaves an empty segment in their
                // map key.
                data.add(new Region(this, "NA", "BZ", "", "BZE", countryLookup.boundsSet80, false));
                data.add(new Region(this, "NA", "GT", "", "GUA", countryLookup.boundsSet81, false));
                data.add(new Region(this, "NA", "SV", "", "SAL", countryLookup.boundsSet82, false));
                data.add(new Region(this, "NA", "HN", "", "TGU", countryLookup.boundsSet83, false));
                data.add(new Region(this, "NA", "HN", "", "SAP", countryLookup.boundsSet84, false));
                data.add(new Region(this, "NA", "NI", "", "MGA", countryLookup.boundsSet85, false));
                data.add(new Region(this, "NA", "CR", "", "SJO", countryLookup.boundsSet86, false));
                data.add(new Region(this, "NA", "PA", "", "PTY", countryLookup.boundsSet87, false));
                data.add(new Region(this, "NA", "BS", "", "NAS", countryLookup.boundsSet88, false));
                data.add(new Region(this, "NA", "JM", "", "KIN", countryLookup.boundsSet89, false));
                data.add(new Region(this, "NA", "HT", "", "PAP", countryLookup.boundsSet90, false));
                data.add(new Region(this, "NA", "DO", "", "SDQ", countryLookup.boundsSet91, false));
                data.add(new Region(this, "NA", "PR", "", "SIG", countryLookup.boundsSet92, false));
                
                data.add(new Region(this, "SA", "CO", "", "BOG", countryExtra.boundsSet01, false));
                data.add(new Region(this, "SA", "CO", "", "BAQ", countryExtra.boundsSet02, false));
                data.add(new Region(this, "SA", "CO", "", "EOH", countryExtra.boundsSet03, false));
                data.add(new Region(this, "SA", "CO", "", "CLO", countryExtra.boundsSet04, false));
                
                data.add(new Region(this, "SA", "VE", "", "CCS", countryExtra.boundsSet05, false));
                data.add(new Region(this, "SA", "VE", "", "MAR", countryExtra.boundsSet06, false));
                data.add(new Region(this, "SA", "VE", "", "BRM", countryExtra.boundsSet07, false));
                data.add(new Region(this, "SA", "VE", "", "VLN", countryExtra.boundsSet08, false));
                
                data.add(new Region(this, "SA", "GY", "", "GEO", countryExtra.boundsSet09, false));
                data.add(new Region(this, "SA", "SR", "", "ORG", countryExtra.boundsSet10, false));
                
                data.add(new Region(this, "SA", "EC", "", "UIO", countryExtra.boundsSet11, false));
                data.add(new Region(this, "SA", "EC", "", "GYE", countryExtra.boundsSet12, false));
                
                data.add(new Region(this, "SA", "PE", "", "LIM", countryExtra.boundsSet13, false));
                data.add(new Region(this, "SA", "BO", "", "LPB", countryExtra.boundsSet14, false));
                data.add(new Region(this, "SA", "BO", "", "CBB", countryExtra.boundsSet15, false));
                data.add(new Region(this, "SA", "BO", "", "VVI", countryExtra.boundsSet16, false));
                data.add(new Region(this, "SA", "CL", "", "SCL", countryExtra.boundsSet17, false));
                data.add(new Region(this, "SA", "CL", "", "CCP", countryExtra.boundsSet18, false));
                data.add(new Region(this, "SA", "CL", "", "PUQ", countryExtra.boundsSet19, false));
                
                data.add(new Region(this, "SA", "AR", "", "EZE", countryExtra.boundsSet20, false));
                data.add(new Region(this, "SA", "AR", "", "RGL", countryExtra.boundsSet21, false));
                data.add(new Region(this, "SA", "AR", "", "CRD", countryExtra.boundsSet22, false));
                data.add(new Region(this, "SA", "AR", "", "BRC", countryExtra.boundsSet23, false));
                data.add(new Region(this, "SA", "AR", "", "AFA", countryExtra.boundsSet24, false));
                data.add(new Region(this, "SA", "AR", "", "RSA", countryExtra.boundsSet25, false));
                data.add(new Region(this, "SA", "AR", "", "BHI", countryExtra.boundsSet26, false));
                data.add(new Region(this, "SA", "AR", "", "MDQ", countryExtra.boundsSet27, false));
                data.add(new Region(this, "SA", "AR", "", "ROS", countryExtra.boundsSet28, false));
                data.add(new Region(this, "SA", "AR", "", "SFN", countryExtra.boundsSet29, false));
                data.add(new Region(this, "SA", "AR", "", "COR", countryExtra.boundsSet30, false));
                data.add(new Region(this, "SA", "AR", "", "MDZ", countryExtra.boundsSet31, false));
                data.add(new Region(this, "SA", "AR", "", "SLA", countryExtra.boundsSet32, false));
                data.add(new Region(this, "SA", "AR", "", "TUC", countryExtra.boundsSet33, false));
                
                data.add(new Region(this, "SA", "UY", "", "MVD", countryExtra.boundsSet34, false));
                
                data.add(new Region(this, "SA", "PY", "", "ASU", countryExtra.boundsSet35, false));
                
                data.add(new Region(this, "SA", "BR", "", "GRU", countryExtra.boundsSet36, false));
                data.add(new Region(this, "SA", "BR", "", "GIG", countryExtra.boundsSet37, false));
                data.add(new Region(this, "SA", "BR", "", "BSB", countryExtra.boundsSet38, false));
                data.add(new Region(this, "SA", "BR", "", "POA", countryExtra.boundsSet39, false));
                data.add(new Region(this, "SA", "BR", "", "FLN", countryExtra.boundsSet40, false));
                data.add(new Region(this, "SA", "BR", "", "BFH", countryExtra.boundsSet41, false));
                data.add(new Region(this, "SA", "BR", "", "CGR", countryExtra.boundsSet42, false));
                data.add(new Region(this, "SA", "BR", "", "VCP", countryExtra.boundsSet43, false));
                data.add(new Region(this, "SA", "BR", "", "RAO", countryExtra.boundsSet44, false));
                data.add(new Region(this, "SA", "BR", "", "PLU", countryExtra.boundsSet45, false));
                data.add(new Region(this, "SA", "BR", "", "SSA", countryExtra.boundsSet46, false));
                data.add(new Region(this, "SA", "BR", "", "AJU", countryExtra.boundsSet47, false));
                data.add(new Region(this, "SA", "BR", "", "REC", countryExtra.boundsSet48, false));
                data.add(new Region(this, "SA", "BR", "", "JPA", countryExtra.boundsSet49, false));
                data.add(new Region(this, "SA", "BR", "", "NAT", countryExtra.boundsSet50, false));
                data.add(new Region(this, "SA", "BR", "", "FOR", countryExtra.boundsSet51, false));
                data.add(new Region(this, "SA", "BR", "", "THE", countryExtra.boundsSet52, false));
                data.add(new Region(this, "SA", "BR", "", "SLZ", countryExtra.boundsSet53, false));
                data.add(new Region(this, "SA", "BR", "", "BEL", countryExtra.boundsSet54, false));
                data.add(new Region(this, "SA", "BR", "", "MCP", countryExtra.boundsSet55, false));
                data.add(new Region(this, "SA", "BR", "", "MAO", countryExtra.boundsSet56, false));
                data.add(new Region(this, "SA", "BR", "", "BVB", countryExtra.boundsSet57, false));
                
                data.add(new Region(this, "EU", "IE", "", "DUB", polyLookup.span1, false));
                data.add(new Region(this, "EU", "IE", "", "GWY", polyLookup.span2, false));
                data.add(new Region(this, "EU", "IE", "", "SNN", polyLookup.span3, false));
                data.add(new Region(this, "EU", "IE", "", "ORK", polyLookup.span4, false));
                
                data.add(new Region(this, "EU", "GB", "", "BFS", polyLookup.span5, false));
                data.add(new Region(this, "EU", "GB", "", "INV", polyLookup.span6, false));
                data.add(new Region(this, "EU", "GB", "", "ABZ", polyLookup.span7, false));
                data.add(new Region(this, "EU", "GB", "", "DND", polyLookup.span8, false));
                data.add(new Region(this, "EU", "GB", "", "EDI", polyLookup.span9, false));
                data.add(new Region(this, "EU", "GB", "", "GLA", polyLookup.span10, false));
                data.add(new Region(this, "EU", "GB", "", "NCL", polyLookup.span11, false));
                data.add(new Region(this, "EU", "GB", "", "MAN", polyLookup.span12, false));
                data.add(new Region(this, "EU", "GB", "", "LPL", polyLookup.span13, false));
                data.add(new Region(this, "EU", "GB", "", "PLH", polyLookup.span14, false));
                data.add(new Region(this, "EU", "GB", "", "CWL", polyLookup.span15, false));
                data.add(new Region(this, "EU", "GB", "", "BRS", polyLookup.span16, false));
                data.add(new Region(this, "EU", "GB", "", "SOU", polyLookup.span17, false));
                data.add(new Region(this, "EU", "GB", "", "ESH", polyLookup.span18, false));
                data.add(new Region(this, "EU", "GB", "", "OXF", polyLookup.span19, false));
                data.add(new Region(this, "EU", "GB", "", "CBG", polyLookup.span20, false));
                data.add(new Region(this, "EU", "GB", "", "LHR", polyLookup.span21, false));
                
                data.add(new Region(this, "EU", "NL", "", "AMS", polyLookup.span22, false));
                data.add(new Region(this, "EU", "NL", "", "RTM", polyLookup.span23, false));
                
                data.add(new Region(this, "EU", "BE", "", "BRU", polyLookup.span24, false));
                data.add(new Region(this, "EU", "BE", "", "ANR", polyLookup.span25, false));
                
                data.add(new Region(this, "EU", "LU", "", "LUX", polyLookup.span26, false));
                
                data.add(new Region(this, "EU", "FR", "", "BES", polyLookup.span27, false));
                data.add(new Region(this, "EU", "FR", "", "RNS", polyLookup.span28, false));
                data.add(new Region(this, "EU", "FR", "", "CDG", polyLookup.span29, false));
                data.add(new Region(this, "EU", "FR", "", "NTE", polyLookup.span30, false));
                data.add(new Region(this, "EU", "FR", "", "TUF", polyLookup.span31, false));
                data.add(new Region(this, "EU", "FR", "", "LRH", polyLookup.span32, false));
                data.add(new Region(this, "EU", "FR", "", "BOD", polyLookup.span33, false));
                data.add(new Region(this, "EU", "FR", "", "LIG", polyLookup.span34, false));
                data.add(new Region(this, "EU", "FR", "", "CFE", polyLookup.span35, false));
                data.add(new Region(this, "EU", "FR", "", "TLS", polyLookup.span36, false));
                data.add(new Region(this, "EU", "FR", "", "MPL", polyLookup.span37, false));
                data.add(new Region(this, "EU", "FR", "", "FNI", polyLookup.span38, false));
                data.add(new Region(this, "EU", "FR", "", "MRS", polyLookup.span39, false));
                data.add(new Region(this, "EU", "FR", "", "NCE", polyLookup.span40, false));
                data.add(new Region(this, "EU", "FR", "", "GNB", polyLookup.span41, false));
                data.add(new Region(this, "EU", "FR", "", "LYS", polyLookup.span42, false));
                data.add(new Region(this, "EU", "FR", "", "SXB", polyLookup.span43, false));
                data.add(new Region(this, "EU", "FR", "", "LIL", polyLookup.span44, false));
                
                data.add(new Region(this, "EU", "ES", "", "BIO", polyLookup.span45, false));
                data.add(new Region(this, "EU", "ES", "", "ZAZ", polyLookup.span46, false));
                data.add(new Region(this, "EU", "ES", "", "BCN", polyLookup.span47, false));
                data.add(new Region(this, "EU", "ES", "", "MAD", polyLookup.span48, false));
                data.add(new Region(this, "EU", "ES", "", "VLC", polyLookup.span49, false));
                data.add(new Region(this, "EU", "ES", "", "MJV", polyLookup.span50, false));
                data.add(new Region(this, "EU", "ES", "", "AGP", polyLookup.span51, false));
                data.add(new Region(this, "EU", "ES", "", "SVQ", polyLookup.span52, false));
                data.add(new Region(this, "EU", "ES", "", "GRX", polyLookup.span53, false));
                
                data.add(new Region(this, "EU", "PT", "", "OPO", polyLookup.span54, false));
                data.add(new Region(this, "EU", "PT", "", "LIS", polyLookup.span55, false));
                
                data.add(new Region(this, "EU", "CH", "", "GVA", polyLookup.span56, false));
                data.add(new Region(this, "EU", "CH", "", "BRN", polyLookup.span57, false));
                data.add(new Region(this, "EU", "CH", "", "BSL", polyLookup.span58, false));
                data.add(new Region(this, "EU", "CH", "", "ZRH", polyLookup.span59, false));
                
                data.add(new Region(this, "EU", "DE", "", "MUC", polyLookup.span60, false));
                data.add(new Region(this, "EU", "DE", "", "AGB", polyLookup.span61, false));
                data.add(new Region(this, "EU", "DE", "", "STR", polyLookup.span62, false));
                data.add(new Region(this, "EU", "DE", "", "FKB", polyLookup.span63, false));
                data.add(new Region(this, "EU", "DE", "", "NUE", polyLookup.span64, false));
                data.add(new Region(this, "EU", "DE", "", "MHG", polyLookup.span65, false));
                data.add(new Region(this, "EU", "DE", "", "FRA", polyLookup.span66, false));
                data.add(new Region(this, "EU", "DE", "", "CGN", polyLookup.span67, false));
                data.add(new Region(this, "EU", "DE", "", "QDU", polyLookup.span68, false));
                data.add(new Region(this, "EU", "DE", "", "ESS", polyLookup.span69, false));
                data.add(new Region(this, "EU", "DE", "", "DTM", polyLookup.span70, false));
                data.add(new Region(this, "EU", "DE", "", "BRE", polyLookup.span71, false));
                data.add(new Region(this, "EU", "DE", "", "HAM", polyLookup.span72, false));
                data.add(new Region(this, "EU", "DE", "", "HAJ", polyLookup.span73, false));
                data.add(new Region(this, "EU", "DE", "", "LEJ", polyLookup.span74, false));
                data.add(new Region(this, "EU", "DE", "", "DRS", polyLookup.span75, false));
                data.add(new Region(this, "EU", "DE", "", "BER", polyLookup.span76, false));
                
                data.add(new Region(this, "EU", "CZ", "", "PRG", polyLookup.span77, false));
                data.add(new Region(this, "EU", "CZ", "", "BRQ", polyLookup.span78, false));
                data.add(new Region(this, "EU", "CZ", "", "OSR", polyLookup.span79, false));
                
                data.add(new Region(this, "EU", "AT", "", "VIE", polyLookup.span80, false));
                data.add(new Region(this, "EU", "AT", "", "GRZ", polyLookup.span81, false));
                data.add(new Region(this, "EU", "AT", "", "SZG", polyLookup.span82, false));
                data.add(new Region(this, "EU", "AT", "", "INN", polyLookup.span83, false));
                
                data.add(new Region(this, "EU", "IT", "", "TRN", polyLookup.span84, false));
                data.add(new Region(this, "EU", "IT", "", "LIN", polyLookup.span85, false));
                data.add(new Region(this, "EU", "IT", "", "GOA", polyLookup.span86, false));
                data.add(new Region(this, "EU", "IT", "", "VCE", polyLookup.span87, false));
                data.add(new Region(this, "EU", "IT", "", "BLQ", polyLookup.span88, false));
                data.add(new Region(this, "EU", "IT", "", "FLR", polyLookup.span89, false));
                data.add(new Region(this, "EU", "IT", "", "ROM", polyLookup.span90, false));
                data.add(new Region(this, "EU", "IT", "", "NAP", polyLookup.span91, false));
                data.add(new Region(this, "EU", "IT", "", "BRI", polyLookup.span92, false));
                data.add(new Region(this, "EU", "IT", "", "CTA", polyLookup.span93, false));
                data.add(new Region(this, "EU", "IT", "", "PMO", polyLookup.span94, false));
                
                data.add(new Region(this, "EU", "DK", "", "CPH", polyLookup.span95, false));
                
                data.add(new Region(this, "EU", "SE", "", "MMX", polyLookup.span96, false));
                data.add(new Region(this, "EU", "SE", "", "GOT", polyLookup.span97, false));
                data.add(new Region(this, "EU", "SE", "", "STO", polyLookup.span98, false));
                
                data.add(new Region(this, "EU", "NO", "", "BGO", polyLookup.span99, false));
                data.add(new Region(this, "EU", "NO", "", "OSL", polyLookup.span100, false));
                
                data.add(new Region(this, "EU", "FI", "", "OUL", polyLookup.span101, false));
                data.add(new Region(this, "EU", "FI", "", "TMP", polyLookup.span102, false));
                data.add(new Region(this, "EU", "FI", "", "TKU", polyLookup.span103, false));
                data.add(new Region(this, "EU", "FI", "", "HEM", polyLookup.span104, false));
                
                data.add(new Region(this, "EU", "EE", "", "TLL", polyLookup.span105, false));
                
                data.add(new Region(this, "EU", "LV", "", "RIX", polyLookup.span106, false));
                
                data.add(new Region(this, "EU", "LT", "", "VNO", polyLookup.span107, false));
                data.add(new Region(this, "EU", "LT", "", "KUN", polyLookup.span108, false));
                data.add(new Region(this, "EU", "LT", "", "PLQ", polyLookup.span109, false));
                
                data.add(new Region(this, "EU", "PL", "", "SZZ", polyLookup.span110, false));
                data.add(new Region(this, "EU", "PL", "", "QYD", polyLookup.span111, false));
                data.add(new Region(this, "EU", "PL", "", "BZG", polyLookup.span112, false));
                data.add(new Region(this, "EU", "PL", "", "WAW", polyLookup.span113, false));
                data.add(new Region(this, "EU", "PL", "", "POZ", polyLookup.span114, false));
                data.add(new Region(this, "EU", "PL", "", "LCJ", polyLookup.span115, false));
                data.add(new Region(this, "EU", "PL", "", "LUZ", polyLookup.span116, false));
                data.add(new Region(this, "EU", "PL", "", "WRO", polyLookup.span117, false));
                data.add(new Region(this, "EU", "PL", "", "KTW", polyLookup.span118, false));
                data.add(new Region(this, "EU", "PL", "", "KRK", polyLookup.span119, false));
                
                data.add(new Region(this, "EU", "SK", "", "KSC", polyLookup.span120, false));
                data.add(new Region(this, "EU", "SK", "", "BTS", polyLookup.span121, false));
                
                data.add(new Region(this, "EU", "HU", "", "BUD", polyLookup.span122, false));
                
                data.add(new Region(this, "EU", "HR", "", "ZAG", polyLookup.span123, false));
                
                data.add(new Region(this, "EU", "AL", "", "TIA", polyLookup.span124, false));
                
                data.add(new Region(this, "EU", "GR", "", "SKG", polyLookup.span125, false));
                data.add(new Region(this, "EU", "GR", "", "ATH", polyLookup.span126, false));
                
                data.add(new Region(this, "EU", "BG", "", "SOF", polyLookup.span127, false));
                data.add(new Region(this, "EU", "BG", "", "PDV", polyLookup.span128, false));
                data.add(new Region(this, "EU", "BG", "", "VAR", polyLookup.span129, false));
                
                data.add(new Region(this, "EU", "RO", "", "BBU", polyLookup.span130, false));
                data.add(new Region(this, "EU", "RO", "", "IAS", polyLookup.span131, false));
                data.add(new Region(this, "EU", "RO", "", "CLJ", polyLookup.span132, false));
                data.add(new Region(this, "EU", "RO", "", "TSR", polyLookup.span133, false));
                
                data.add(new Region(this, "EU", "MD", "", "KIV", polyLookup.span134, false));
                
                data.add(new Region(this, "EU", "UA", "", "KBP", polyLookup.span135, false));
                data.add(new Region(this, "EU", "UA", "", "ODS", polyLookup.span136, false));
                data.add(new Region(this, "EU", "UA", "", "HRK", polyLookup.span137, false));
                
                data.add(new Region(this, "EU", "BY", "", "MHP", polyLookup.span138, false));
                
                data.add(new Region(this, "EU", "IS", "", "RKV", polyLookup.span139, false));
                
                data.add(new Region(this, "AS", "IL", "", "TLV", tinyBoxes.labelBox1, false));
                data.add(new Region(this, "AS", "SA", "", "RUH", tinyBoxes.labelBox2, false));
                data.add(new Region(this, "AS", "IN", "", "DEL", tinyBoxes.labelBox3, false));
                data.add(new Region(this, "AS", "IN", "", "AMD", tinyBoxes.labelBox4, false));
                data.add(new Region(this, "AS", "IN", "", "BOM", tinyBoxes.labelBox5, false));
                data.add(new Region(this, "AS", "IN", "", "PNQ", tinyBoxes.labelBox6, false));
                data.add(new Region(this, "AS", "IN", "", "LKO", tinyBoxes.labelBox7, false));
                data.add(new Region(this, "AS", "IN", "", "STV", tinyBoxes.labelBox8, false));
                data.add(new Region(this, "AS", "IN", "", "JAI", tinyBoxes.labelBox9, false));
                data.add(new Region(this, "AS", "IN", "", "CCU", tinyBoxes.labelBox10, false));
                data.add(new Region(this, "AS", "IN", "", "HYD", tinyBoxes.labelBox11, false));
                data.add(new Region(this, "AS", "IN", "", "MAA", tinyBoxes.labelBox12, false));
                data.add(new Region(this, "AS", "IN", "", "BLR", tinyBoxes.labelBox13, false));
                data.add(new Region(this, "AS", "IN", "", "MYQ", tinyBoxes.labelBox14, false));
                data.add(new Region(this, "AS", "IN", "", "IXM", tinyBoxes.labelBox15, false));
                data.add(new Region(this, "AS", "LK", "", "CMB", tinyBoxes.labelBox16, false));
                data.add(new Region(this, "AS", "TH", "", "DMK", tinyBoxes.labelBox17, false));
                data.add(new Region(this, "AS", "MY", "", "KUL", tinyBoxes.labelBox18, false));
                data.add(new Region(this, "AS", "BD", "", "DAC", tinyBoxes.labelBox19, false));
                data.add(new Region(this, "AS", "SG", "", "XSP", tinyBoxes.labelBox20, false));
                data.add(new Region(this, "AS", "ID", "", "MES", tinyBoxes.labelBox21, false));
                data.add(new Region(this, "AS", "ID", "", "CGK", tinyBoxes.labelBox22, false));
                data.add(new Region(this, "AS", "PH", "", "MNL", tinyBoxes.labelBox23, false));
                data.add(new Region(this, "AS", "PH", "", "CEB", tinyBoxes.labelBox24, false));
                data.add(new Region(this, "AS", "PH", "", "DVO", tinyBoxes.labelBox25, false));
                data.add(new Region(this, "AS", "VN", "", "SGN", tinyBoxes.labelBox26, false));
                data.add(new Region(this, "AS", "VN", "", "HAN", tinyBoxes.labelBox27, false));
                data.add(new Region(this, "AS", "TW", "", "TSA", tinyBoxes.labelBox28, false));
                data.add(new Region(this, "AS", "CN", "", "HKG", tinyBoxes.labelBox29, false));
                data.add(new Region(this, "AS", "CN", "", "CAN", tinyBoxes.labelBox30, false));
                data.add(new Region(this, "AS", "CN", "", "CKG", tinyBoxes.labelBox31, false));
                data.add(new Region(this, "AS", "CN", "", "CTU", tinyBoxes.labelBox32, false));
                data.add(new Region(this, "AS", "CN", "", "XIY", tinyBoxes.labelBox33, false));
                data.add(new Region(this, "AS", "CN", "", "HGH", tinyBoxes.labelBox34, false));
                data.add(new Region(this, "AS", "CN", "", "SHA", tinyBoxes.labelBox35, false));
                data.add(new Region(this, "AS", "CN", "", "TSN", tinyBoxes.labelBox36, false));
                data.add(new Region(this, "AS", "CN", "", "PEK", tinyBoxes.labelBox37, false));
                data.add(new Region(this, "AS", "KR", "", "GMP", tinyBoxes.labelBox38, false));
                data.add(new Region(this, "AS", "KR", "", "PUS", tinyBoxes.labelBox39, false));
                data.add(new Region(this, "AS", "JP", "", "FUK", tinyBoxes.labelBox40, false));
                data.add(new Region(this, "AS", "JP", "", "HIJ", tinyBoxes.labelBox41, false));
                data.add(new Region(this, "AS", "JP", "", "ITM", tinyBoxes.labelBox42, false));
                data.add(new Region(this, "AS", "JP", "", "NGO", tinyBoxes.labelBox43, false));
                data.add(new Region(this, "AS", "JP", "", "NRT", tinyBoxes.labelBox44, false));
                data.add(new Region(this, "AS", "JP", "", "SDJ", tinyBoxes.labelBox45, false));
                data.add(new Region(this, "AS", "JP", "", "CTS", tinyBoxes.labelBox46, false));
                data.add(new Region(this, "AS", "RU", "", "SVO", tinyBoxes.labelBox47, false));
                data.add(new Region(this, "AS", "RU", "", "LED", tinyBoxes.labelBox48, false));
                data.add(new Region(this, "AS", "TR", "", "IST", tinyBoxes.labelBox49, false));
                data.add(new Region(this, "AS", "TR", "", "ANK", tinyBoxes.labelBox50, false));
                data.add(new Region(this, "AS", "TR", "", "BTZ", tinyBoxes.labelBox51, false));
                data.add(new Region(this, "AS", "TR", "", "ADB", tinyBoxes.labelBox52, false));
                data.add(new Region(this, "AS", "TR", "", "AYT", tinyBoxes.labelBox53, false));
                data.add(new Region(this, "AS", "TR", "", "ADA", tinyBoxes.labelBox54, false));
                data.add(new Region(this, "AS", "PK", "", "KHI", tinyBoxes.labelBox55, false));
                data.add(new Region(this, "AS", "PK", "", "LHE", tinyBoxes.labelBox56, false));
                data.add(new Region(this, "AS", "PK", "", "ISB", tinyBoxes.labelBox57, false));
                data.add(new Region(this, "AS", "KW", "", "KWI", tinyBoxes.labelBox58, false));
                data.add(new Region(this, "AS", "AE", "", "AUH", tinyBoxes.labelBox59, false));
                data.add(new Region(this, "AS", "AE", "", "DXB", tinyBoxes.labelBox60, false));
                data.add(new Region(this, "AS", "QA", "", "DOH", tinyBoxes.labelBox61, false));

                data.add(new Region(this, "AU", "PG", "", "POM", mapFrames.marker1, false));
                data.add(new Region(this, "AU", "AU", "", "JAD", mapFrames.marker2, false));
                data.add(new Region(this, "AU", "AU", "", "ADL", mapFrames.marker3, false));
                data.add(new Region(this, "AU", "AU", "", "MEB", mapFrames.marker4, false));
                data.add(new Region(this, "AU", "AU", "", "BWU", mapFrames.marker5, false));
                data.add(new Region(this, "AU", "AU", "", "BNE", mapFrames.marker6, false));
                data.add(new Region(this, "AU", "NZ", "", "AKL", mapFrames.marker7, false));
                data.add(new Region(this, "AU", "NZ", "", "WLG", mapFrames.marker8, false));
                data.add(new Region(this, "AU", "NZ", "", "CHC", mapFrames.marker9, false));

                data.add(new Region(this, "AF", "MA", "", "AGA", markerLookup.markerBox1, false));
                data.add(new Region(this, "AF", "MA", "", "RAK", markerLookup.markerBox2, false));
                data.add(new Region(this, "AF", "MA", "", "CMN", markerLookup.markerBox3, false));
                data.add(new Region(this, "AF", "MA", "", "RBA", markerLookup.markerBox4, false));
                data.add(new Region(this, "AF", "DZ", "", "ALG", markerLookup.markerBox5, false));
                data.add(new Region(this, "AF", "TN", "", "TUN", markerLookup.markerBox6, false));
                data.add(new Region(this, "AF", "LY", "", "TIP", markerLookup.markerBox7, false));
                data.add(new Region(this, "AF", "EG", "", "CAI", markerLookup.markerBox8, false));
                data.add(new Region(this, "AF", "ZA", "", "GCJ", markerLookup.markerBox9, false));
                data.add(new Region(this, "AF", "ZA", "", "PRY", markerLookup.markerBox10, false));
                data.add(new Region(this, "AF", "ZA", "", "BFN", markerLookup.markerBox11, false));
                data.add(new Region(this, "AF", "ZA", "", "CPT", markerLookup.markerBox12, false));
                data.add(new Region(this, "AF", "ZA", "", "PLZ", markerLookup.markerBox13, false));
                data.add(new Region(this, "AF", "ZA", "", "DUR", markerLookup.markerBox14, false));
                data.add(new Region(this, "AF", "MG", "", "TNR", markerLookup.markerBox15, false));

                // These six entries pass true as the last argument; every other built-in entry
                // passes false.
                data.add(new Region(this, "NA", "BS", lookupTable.dataTableTwo, lookupTable.dataTableOne, true));
                data.add(new Region(this, "NA", "PR", lookupTable.dataTableThirty, lookupTable.dataTableTwentyNine, true));
                data.add(new Region(this, "NA", "CU", lookupTable.dataTableTen, lookupTable.dataTableNine, true));
                data.add(new Region(this, "NA", "DO", lookupTable.dataTableTwelve, lookupTable.dataTableEleven, true));
                data.add(new Region(this, "NA", "HT", lookupTable.dataTableEighteen, lookupTable.dataTableSeventeen, true));
                data.add(new Region(this, "NA", "JM", lookupTable.dataTableTwentyTwo, lookupTable.dataTableTwentyOne, true));

                data.add(new Region(this, "NA", "BZ", lookupTable.dataTableFour, lookupTable.dataTableThree, false));
                data.add(new Region(this, "NA", "CR", lookupTable.dataTableEight, lookupTable.dataTableSeven, false));
                data.add(new Region(this, "NA", "SV", lookupTable.dataTableFourteen, lookupTable.dataTableThirteen, false));
                data.add(new Region(this, "NA", "GT", lookupTable.dataTableSixteen, lookupTable.dataTableFifteen, false));
                data.add(new Region(this, "NA", "HN", lookupTable.dataTableTwenty, lookupTable.dataTableNineteen, false));
                data.add(new Region(this, "NA", "NI", lookupTable.dataTableTwentySix, lookupTable.dataTableTwentyFive, false));
                data.add(new Region(this, "NA", "PA", lookupTable.dataTableTwentyEight, lookupTable.dataTableTwentySeven, false));
                data.add(new Region(this, "NA", "US", lookupTable.dataTableThirtyTwo, lookupTable.dataTableThirtyOne, false));
                data.add(new Region(this, "NA", "MX", lookupTable.dataTableTwentyFour, lookupTable.dataTableTwentyThree, false));
                data.add(new Region(this, "NA", "CA", lookupTable.dataTableSix, lookupTable.dataTableFive, false));

                data.add(new Region(this, "SA", "AR", encodedTable.encodedTable2, encodedTable.encodedTable1, false));
                data.add(new Region(this, "SA", "CL", encodedTable.encodedTable6, encodedTable.encodedTable5, false));
                data.add(new Region(this, "SA", "CO", encodedTable.encodedTable8, encodedTable.encodedTable7, false));
                data.add(new Region(this, "SA", "EC", encodedTable.encodedTable13, encodedTable.encodedTable12, false));
                data.add(new Region(this, "SA", "GF", encodedTable.encodedTable15, encodedTable.encodedTable14, false));
                data.add(new Region(this, "SA", "GY", encodedTable.encodedTable16, encodedTable.encodedTable11, false));
                data.add(new Region(this, "SA", "PY", encodedTable.encodedTable18, encodedTable.encodedTable17, false));
                data.add(new Region(this, "SA", "PE", encodedTable.encodedTable20, encodedTable.encodedTable19, false));
                data.add(new Region(this, "SA", "SR", encodedTable.encodedTable22, encodedTable.encodedTable21, false));
                data.add(new Region(this, "SA", "UY", encodedTable.encodedTable24, encodedTable.encodedTable23, false));
                data.add(new Region(this, "SA", "VE", encodedTable.encodedTable26, encodedTable.encodedTable25, false));

                data.add(new Region(this, "SA", "BO", encodedTable.encodedTable10, encodedTable.encodedTable9, false));
                data.add(new Region(this, "SA", "BR", encodedTable.encodedTable4, encodedTable.encodedTable3, false));

                data.add(new Region(this, "EU", "CH", coastlines.bounds37, coastlines.outline37, false));
                data.add(new Region(this, "EU", "LU", coastlines.bounds35, coastlines.outline35, false));
                data.add(new Region(this, "EU", "LI", coastlines.bounds36, coastlines.outline36, false));

                data.add(new Region(this, "EU", "DE", coastlines.bounds01, coastlines.outline01, false));
                data.add(new Region(this, "EU", "ES", coastlines.bounds02, coastlines.outline02, false));
                data.add(new Region(this, "EU", "SE", coastlines.bounds03, coastlines.outline03, false));
                data.add(new Region(this, "EU", "GB", coastlines.bounds04, coastlines.outline04, false));
                data.add(new Region(this, "EU", "IS", coastlines.bounds05, coastlines.outline05, false));
                data.add(new Region(this, "EU", "IE", coastlines.bounds06, coastlines.outline06, false));
                data.add(new Region(this, "EU", "PT", coastlines.bounds07, coastlines.outline07, false));
                data.add(new Region(this, "EU", "FR", coastlines.bounds08, coastlines.outline08, false));
                data.add(new Region(this, "EU", "BE", coastlines.bounds09, coastlines.outline09, false));
                data.add(new Region(this, "EU", "NL", coastlines.bounds10, coastlines.outline10, false));
                data.add(new Region(this, "EU", "DK", coastlines.bounds11, coastlines.outline11, false));
                data.add(new Region(this, "EU", "NO", coastlines.bounds12, coastlines.outline12, false));
                data.add(new Region(this, "EU", "FI", coastlines.bounds13, coastlines.outline13, false));
                data.add(new Region(this, "EU", "EE", coastlines.bounds14, coastlines.outline14, false));
                data.add(new Region(this, "EU", "LV", coastlines.bounds15, coastlines.outline15, false));
                data.add(new Region(this, "EU", "LT", coastlines.bounds16, coastlines.outline16, false));
                data.add(new Region(this, "EU", "BY", coastlines.bounds17, coastlines.outline17, false));
                data.add(new Region(this, "EU", "PL", coastlines.bounds18, coastlines.outline18, false));
                data.add(new Region(this, "EU", "UA", coastlines.bounds19, coastlines.outline19, false));
                data.add(new Region(this, "EU", "CZ", coastlines.bounds21, coastlines.outline21, false));
                data.add(new Region(this, "EU", "SK", coastlines.bounds22, coastlines.outline22, false));
                data.add(new Region(this, "EU", "AT", coastlines.bounds23, coastlines.outline23, false));
                data.add(new Region(this, "EU", "HU", coastlines.bounds24, coastlines.outline24, false));
                data.add(new Region(this, "EU", "RO", coastlines.bounds25, coastlines.outline25, false));
                data.add(new Region(this, "EU", "BG", coastlines.bounds26, coastlines.outline26, false));
                data.add(new Region(this, "EU", "GR", coastlines.bounds27, coastlines.outline27, false));
                
                data.add(new Region(this, "EU", "RS", coastlines.bounds28, coastlines.outline28, false));
                data.add(new Region(this, "EU", "MK", coastlines.bounds29, coastlines.outline29, false));
                data.add(new Region(this, "EU", "ME", coastlines.bounds30, coastlines.outline30, false));
                data.add(new Region(this, "EU", "BA", coastlines.bounds31, coastlines.outline31, false));
                data.add(new Region(this, "EU", "HR", coastlines.bounds32, coastlines.outline32, false));
                data.add(new Region(this, "EU", "IT", coastlines.bounds33, coastlines.outline33, false));
                data.add(new Region(this, "EU", "AL", coastlines.bounds34, coastlines.outline34, false));
                data.add(new Region(this, "EU", "MD", coastlines.bounds20, coastlines.outline20, false));

                data.add(new Region(this, "AS", "CN", squareTable.secondTable, squareTable.firstTable, false));
                data.add(new Region(this, "AS", "IN", squareTable.fourthTable, squareTable.thirdTable, false));
                data.add(new Region(this, "AS", "MY", squareTable.sixthTable, squareTable.fifthTable, false));
                data.add(new Region(this, "AS", "VN", squareTable.eighthTable, squareTable.seventhTable, false));
                data.add(new Region(this, "AS", "TH", squareTable.tenthTable, squareTable.ninthTable, false));
                data.add(new Region(this, "AS", "BD", squareTable.twelfthTable, squareTable.eleventhTable, false));
                data.add(new Region(this, "AS", "RU", squareTable.fourteenthTable, squareTable.thirteenthTable, false));
                data.add(new Region(this, "AS", "KR", squareTable.sixteenthTable, squareTable.fifteenthTable, false));
                data.add(new Region(this, "AS", "JP", squareTable.eighteenthTable, squareTable.seventeenthTable, false));
                data.add(new Region(this, "AS", "TW", squareTable.twentiethTable, squareTable.nineteenthTable, false));
                data.add(new Region(this, "AS", "PH", squareTable.twentySecondTable, squareTable.twentyFirstTable, false));
                data.add(new Region(this, "AS", "SG", squareTable.twentyFourthTable, squareTable.twentyThirdTable, false));
                data.add(new Region(this, "AS", "ID", squareTable.twentySixthTable, squareTable.twentyFifthTable, false));
                data.add(new Region(this, "AS", "PK", squareTable.twentyEighthTable, squareTable.twentySeventhTable, false));
                data.add(new Region(this, "AS", "IL", squareTable.thirtiethTable, squareTable.twentyNinthTable, false));
                data.add(new Region(this, "AS", "TR", squareTable.thirtySecondTable, squareTable.thirtyFirstTable, false));
                data.add(new Region(this, "AS", "AM", squareTable.thirtyFourthTable, squareTable.thirtyThirdTable, false));
                data.add(new Region(this, "AS", "GE", squareTable.thirtySixthTable, squareTable.thirtyFifthTable, false));
                data.add(new Region(this, "AS", "KW", squareTable.thirtyEighthTable, squareTable.thirtySeventhTable, false));
                data.add(new Region(this, "AS", "SA", squareTable.fortiethTable, squareTable.thirtyNinthTable, false));
                data.add(new Region(this, "AS", "BH", squareTable.fortySecondTable, squareTable.fortyFirstTable, false));
                data.add(new Region(this, "AS", "QA", squareTable.fortyFourthTable, squareTable.fortyThirdTable, false));
                data.add(new Region(this, "AS", "AE", squareTable.fortySixthTable, squareTable.fortyFifthTable, false));
                data.add(new Region(this, "AS", "LK", squareTable.fortyEighthTable, squareTable.fortySeventhTable, false));

                data.add(new Region(this, "AU", "PG", pathLines.table2, pathLines.table1, false));
                data.add(new Region(this, "AU", "AU", pathLines.table4, pathLines.table3, false));
                data.add(new Region(this, "AU", "NZ", pathLines.table6, pathLines.table5, false));
                data.add(new Region(this, "AF", "MA", smallShapes.shape2, smallShapes.shape1, false));
                data.add(new Region(this, "AF", "TN", smallShapes.shape4, smallShapes.shape3, false));
                data.add(new Region(this, "AF", "DZ", smallShapes.shape6, smallShapes.shape5, false));
                data.add(new Region(this, "AF", "LY", smallShapes.shape8, smallShapes.shape7, false));
                data.add(new Region(this, "AF", "EG", smallShapes.shape10, smallShapes.shape9, false));
                data.add(new Region(this, "AF", "ZA", smallShapes.shape12, smallShapes.shape11, false));
                data.add(new Region(this, "AF", "MG", smallShapes.shape14, smallShapes.shape13, false));

                // Entries with a single code and two arrays, one for each first-level code used
                // above.
                data.add(new Region(this, "NA", shapes.shape3, shapes.shape2, false));
                data.add(new Region(this, "SA", shapes.shape5, shapes.shape4, false));
                data.add(new Region(this, "EU", shapes.shape7, shapes.shape6, false));
                data.add(new Region(this, "AF", shapes.shape9, shapes.shape8, false));
                data.add(new Region(this, "AU", shapes.shape11, shapes.shape10, false));
                data.add(new Region(this, "AS", shapes.shape13, shapes.shape12, false));

                // Keys are upper-cased here, so lookups for configured entries must be upper case
                // too, which the parsing below ensures. A later entry with an equal key replaces
                // the earlier value but keeps the earlier position in the LinkedHashMap.
                regionsByCode = new LinkedHashMap();

                for (Object itemObject : data)
                {

                    Region item = (Region)itemObject;

                    String regionKey = item.regionId + "-" + item.regionName + "-" + item.districtName + "-" + item.cityName;
                    regionsByCode.put(regionKey.toUpperCase(), item);

                }

                // Configured regions come from consecutive string settings starting at key 2000,
                // at most 1001 of them, and the first empty string ends the list. The try sits
                // inside the loop, so a malformed entry is logged and skipped while later ones are
                // still read.
                for (i = 0; i <= 1000; i++)
                try
                {

                    String item = app.getAlarmScheduler().getString(i + 2000);

                    if (item.length() == 0)
                        break;

                    // Entry format: codes|bounds with an optional third part of indices, for
                    // example EU-DE-MUC|a,b,c,d; an entry without a bounds part throws and is
                    // skipped.
                    String[] parts = item.split("\\|");

                    String regionId = "";
                    String regionName = "";
                    String districtName = "";
                    String cityName = "";

                    // Codes are upper-cased to match the built-in keys; one to four dash-separated
                    // codes fill the levels from the top, and with five or more every level stays
                    // empty, giving the key ---.
                    String[] ids = parts[0].toUpperCase().split("-");

                    if (ids.length == 1)
                    {
                        regionId = ids[0];
                    }

                    else if (ids.length == 2)
                    {
                        regionId = ids[0];
                        regionName = ids[1];
                    }

                    else if (ids.length == 3)
                    {
                        regionId = ids[0];
                        regionName = ids[1];
                        // With three codes the last one is a district if it has exactly two
                        // characters, otherwise a city: EU-DE-BY sets district BY, while EU-DE-MUC
                        // sets city MUC.
                        if (ids[2].length() == 2)
                            districtName = ids[2];
                        else
                            cityName = ids[2];
                    }

                    else if (ids.length == 4)
                    {
                        regionId = ids[0];
                        regionName = ids[1];
                        districtName = ids[2];
                        cityName = ids[3];
                    }

                    // Built from the already upper-cased codes, so it matches the upper-cased
                    // built-in keys.
                    String regionKey = regionId + "-" + regionName + "-" + districtName + "-" + cityName;

                    String[] polygonParts = parts[1].split(",");

                    // Only a list of exactly four numbers is filled in; any other count leaves an
                    // array of zeros of that length. Example: 10,20,30,40 becomes [10,40,30,20].
                    int[] values = new int[polygonParts.length];

                    if (values.length == 4)
                    {
                        // the four bounds values are stored in the order 0, 3, 2, 1
                        values[0] = Integer.parseInt(polygonParts[0].trim());
                        values[1] = Integer.parseInt(polygonParts[3].trim());
                        values[2] = Integer.parseInt(polygonParts[2].trim());
                        values[3] = Integer.parseInt(polygonParts[1].trim());
                    }

                    // Indices stay null without a third part; for an existing region that clears
                    // its polygonIndices below.
                    int[] indices = null;

                    if (parts.length == 3)
                    {

                        // Each index is trimmed and parsed as an integer; a non-number throws
                        // before the table is touched, so the whole entry is skipped.
                        String[] indexParts = parts[2].split(",");
                        indices = new int[indexParts.length];
                        for (int l = 0; l < indexParts.length; l++)
                            indices[l] = Integer.parseInt(indexParts[l].trim());

                    }

                    // Uses the same key layout as the built-in entries, so a configured entry with
                    // the same codes overrides the built-in one instead of adding a duplicate.
                    Region region = (Region)regionsByCode.get(regionKey);

                    if (region == null)
                    {

                        // Without indices the constructor taking four codes and one array is used;
                        // with indices, the constructor taking bounds and indices, which receives
                        // no city code.
                        if (indices == null)
                            region = new Region(this, regionId, regionName, districtName, cityName, values, false);
                        else
                            region = new Region(this, regionId, regionName, districtName, values, indices, false);

                        // A new configured region is stored under its key; its final position is
                        // set by the sort below.
                        regionsByCode.put(regionKey, region);

                    }
                    else
                    {
                        // Existing region: its bounds and indices are replaced in place.
                        region.setBounds(values);
                        region.polygonIndices = indices;
                    }

                }
                catch (Exception ex)
                {
                    Logger.logException(ex);
                }

                // Sorts all entries with RegionSorter and copies them into a new LinkedHashMap in
                // that order, which the first-match passes of findRegion depend on. The field is
                // then swapped for the new map in a single assignment.
                RegionSorter sorter = new RegionSorter(this);
                List sortedRegions = new ArrayList(regionsByCode.entrySet());
                Collections.sort(sortedRegions, sorter);

                LinkedHashMap orderedRegionsByCode = new LinkedHashMap();

                for (Iterator j = sortedRegions.iterator(); j.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)j.next();
                    orderedRegionsByCode.put(entry.getKey(), entry.getValue());
                }

                regionsByCode = orderedRegionsByCode;

                Logger.log("Regions initialized");

            }
            catch (Exception ex)
            {
                Logger.logException(ex);
            }
        
        }
        finally
        {
            
            // Released in finally, so the lock is freed even when the build throws.
            LockManager.release(LockKind.LOCATION_REGION);
            
        }
        
    }
    
}
