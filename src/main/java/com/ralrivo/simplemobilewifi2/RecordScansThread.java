package com.ralrivo.simplemobilewifi2;

/** Thread that records scans periodically */
class RecordScansThread extends Thread { 

    // owner
    final ScanRecorder owner;

    // constructor
    RecordScansThread(ScanRecorder parent)
    {
        this.owner = parent;
    }

    // run
    public void run() {
        // start logger
        Logger.logStart("RecordScans");
        Logger.logInfo("Start recording scans thread");
        try {
            // save current scheduler values
            Long maxStored = ScanRecorder.app.getAlarmScheduler().getLong(53);
            // Both scheduler values are saved so they can be restored once the recording loop
            // ends.
            Long maxPending = ScanRecorder.app.getAlarmScheduler().getLong(54);

            // raise scheduler values for duration of recording
            Long freq = (long) 120 * 1000;
            // Raised to at least two minutes, or to the recording frequency if longer; e.g.
            // frequency 300000 ms gives 300000.
            if (owner.recordingFrequency > freq) {
                freq = owner.recordingFrequency;
            }
            ScanRecorder.app.getAlarmScheduler().setLong(53, freq);
            ScanRecorder.app.getAlarmScheduler().setLong(54, freq);
            owner.firstRecording = false;

            // log loop
            try {
                // init sleep time
                Long sleep = (long)3 * 1000;
                if (owner.recordingFrequency > sleep) {
                    // Scan wait is 3 s, or the frequency capped at 30 s; e.g. frequency 10000
                    // gives 10000, frequency 60000 gives 30000.
                    sleep = Math.min(owner.recordingFrequency, (long)30 * 1000);
                }

                // init recording distance
                Double recordingLatitude = (double)0;
                // Starting at 0,0 makes the first pass record unless the device is within the
                // distance limit of that point.
                Double recordingLongitude = (double)0;

                // record until end of duration
                while (owner.startTime > Clock.getCurrentTime() - owner.recordingDuration) {
                    // wait while approval is pending
                    if (ScanRecorder.app.getApprovalManager().isApprovalPending()) {
                        // While approval is pending the loop polls every 30 s without scanning;
                        // the duration check still ends it.
                        Logger.logInfo("Wait for approval grace period to finish");
                        // wait before checking again
                        this.sleep(30 * 1000);
                        continue;
                    }

                    // get location
                    ScanRecorder.app.getPerformanceMonitor().startUpdates(false, true);

                    // refresh approval state
                    ScanRecorder.app.getApprovalManager().refresh();

                    // start scan
                    if (!ScanRecorder.app.getScanCache().isScanningConnected() && !ScanRecorder.app.getScanCache().isStateConnecting() && !ScanRecorder.app.getScanCache().isAssociatingConnected()) {
                        ScanRecorder.app.getScanCache().startScan();
                    }

                    // sleep while scan is running
                    this.sleep(sleep);

                    // see how far we moved
                    if (ScanRecorder.app.getPerformanceMonitor().distanceTo(recordingLatitude, recordingLongitude) > 10) {
                        // get location
                        recordingLatitude = ScanRecorder.app.getPerformanceMonitor().getLatitude();
                        // Records only after moving more than 10 from the last recorded point,
                        // which then becomes the new reference.
                        recordingLongitude = ScanRecorder.app.getPerformanceMonitor().getLongitude();

                        // execute record task
                        owner.runRecordTask(owner.firstRecording);
                    }

                    // sleep for remainder of recording interval
                    if (owner.recordingFrequency > sleep) {
                        // Keeps the whole cycle at the frequency; e.g. frequency 60000 with a
                        // 30000 scan wait sleeps another 30000.
                        this.sleep(owner.recordingFrequency - sleep);
                    }
                }
            }
            catch (InterruptedException ie) {
                // ignore interrupt
            }
            catch (Throwable ex) {
                // log errors
                Logger.logException(ex);
            }

            // restore values
            ScanRecorder.app.getAlarmScheduler().setLong(53, maxStored);
            ScanRecorder.app.getAlarmScheduler().setLong(54, maxPending);
            // Reached after an interrupt as well, since both catches fall through to here.
            owner.firstRecording = true;

            // save thread state
            owner.recordingThread = null;
            owner.isRecording = false;
            // Persisting false keeps resumeIfNeeded from restarting the recording.
            ScanRecorder.app.getPreferences().putBoolean("RecordingScans", owner.isRecording);
            // save preferences
            ScanRecorder.app.getPreferences().commit();
        }
        catch (Throwable ex) {
            Logger.logException(ex); 
        }
        Logger.logInfo("End recording scans thread");
        // end logger
        Logger.logEnd();
    }
}
