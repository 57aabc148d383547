package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Records one interval of frequents access in the background: every network heard above the
 * threshold gets its interval count raised, in total and for today's time-of-day bucket.
 */
class RecordFrequentsTask extends AsyncTask<Void, Void, Void> {

    final FrequentsManager owner;

    RecordFrequentsTask(FrequentsManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {

        AsyncTaskMonitor.trackTask(this, "RecordFrequents");

        try {
            LockManager.acquire(LockKind.FREQUENTS);

            FrequentsTable table = owner.app.getTrafficStats();
            ArrayList stored = table.getFrequents();
            ArrayList updates = new ArrayList();

            Calendar now = Calendar.getInstance();
            Integer today = (int) ((Clock.getCurrentTime() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 86400000L);
            Integer hour = now.get(Calendar.HOUR_OF_DAY);

            for (RememberedNetwork network : (ArrayList<RememberedNetwork>) owner.app.getScanCache().scanNetworksAbove(false, owner.rssiThreshold)) {

                // Stored frequents keep their BSSID and SSID encoded
                FrequentEntry frequent = null;
                String bssid = table.resolveName(network.bssid);
                for (FrequentEntry entry : (ArrayList<FrequentEntry>) stored)
                    if (entry.bssid.equalsIgnoreCase(bssid)) {
                        frequent = entry;
                        break;
                    }

                if (frequent == null) {
                    frequent = table.newFrequent();
                    frequent.latitude = owner.app.getLocationTracker().getLatitude();
                    frequent.longitude = owner.app.getLocationTracker().getLongitude();
                    frequent.accuracy = owner.app.getLocationTracker().getAccuracy();
                    frequent.security = network.security;
                    frequent.channel = network.channel;
                    stored.add(frequent);
                }
                frequent.bssid = network.bssid;
                frequent.ssid = network.ssid;
                frequent.rssi = network.level;

                FrequentDay day = null;
                for (FrequentDay d : (ArrayList<FrequentDay>) frequent.stats.days)
                    if (d.timeOfDay.equals(today))
                        day = d;
                if (day == null) {
                    day = table.newDay();
                    day.timeOfDay = today;
                    day.dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
                    frequent.stats.days.add(day);

                    // Keep only the most recent days
                    while (frequent.stats.days.size() > owner.sampleCount)
                        frequent.stats.days.remove(0);
                }

                frequent.stats.count++;
                day.count++;
                if (hour >= 22 || hour < 6)
                    day.bucketFour++;
                else if (hour >= 17)
                    day.bucketThree++;
                else if (hour >= 11 && hour < 14)
                    day.bucketTwo++;
                else
                    day.bucketOne++;

                if (!updates.contains(frequent))
                    updates.add(frequent);
            }

            if (updates.size() > 0)
                table.addFrequents(updates);

        } catch (Throwable ex) {
            Logger.logException(ex);
        } finally {
            LockManager.release(LockKind.FREQUENTS);
            owner.running = false;
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }
}
