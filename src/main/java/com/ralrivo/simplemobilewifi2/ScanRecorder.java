package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

/** Records connections and scan results */
public class ScanRecorder { 

	// fields  
	static AppManager app = null;
	private String lastSsid = "";
	/**
	 * Caps on stored samples and pending scans; at or above a cap, new records are skipped and
	 * older ones are kept.
	 */
	private Long maxStoredScans = (long)1000;
	private Long maxPendingScans = (long)1000;

	RecordScansThread recordingThread = null;
	Long startTime = (long) 0;
	/**
	 * Long.MAX_VALUE records indefinitely; startRecording keeps the current value when given a
	 * negative duration.
	 */
	Long recordingDuration = Long.MAX_VALUE;
	/**
	 * Zero adds no wait between scans beyond the 3 s scan wait.
	 */
	Long recordingFrequency = (long) 0;
	Boolean isRecording = false;  
	Boolean firstRecording = true;
	
	/**
	 * Each retry waits one second, so waiting for pressure takes at most about 5 s.
	 */
	private Integer pressureRetries = 5;
	
    // constructor
    public ScanRecorder(AppManager appContext) {
        try {
            // initialize
            app = appContext;
        }
        catch (Exception ex) {
            Logger.logException(ex); 
        }  
    }

    /** Loads settings from preferences */
    public void loadSettings() { 
		// Only these three values persist; startTime does not, so a resumed recording counts its
		// duration from the resume moment.
		isRecording   = app.getPreferences().getBoolean("RecordingScans", isRecording); 
		recordingDuration = app.getPreferences().getLong("RecordingScansDuration", recordingDuration);
		recordingFrequency = app.getPreferences().getLong("RecordingScansFrequency", recordingFrequency);
	}
	 

    /** Records now */
    public void recordNow() { 
    	// run task
    	runRecordTask(firstRecording);
	}  

	/**
	 * Forced records bypass the new-SSID check, and the flag is passed on to the samples.
	 */
	final void runRecordTask(Boolean forceRecord) {
		// execute report task
		try {
			RecordAllTask reportTask = new RecordAllTask(this, forceRecord);
			reportTask.execute(); 
		}
		catch (Exception ex) {
			Logger.logException(ex);
		} 
	}


	/** Records new access point only */
	final void recordConnection(Boolean forceRecord) {
		// record new access point only
		if (app.getScanCache().getConnectedSsid().length() > 0 && (forceRecord || !app.getScanCache().getConnectedSsid().equals(lastSsid))) {
			// avoid memory overflow
			if (app.getSensorSamples().loadAll().size() < maxStoredScans) {
				// save state
				lastSsid = app.getScanCache().getConnectedSsid();
				// add connection to sample queue
				Double lat = app.getPerformanceMonitor().getLatitude();
				Double lon = app.getPerformanceMonitor().getLongitude();
				Long acc = app.getPerformanceMonitor().getAccuracy();
				app.getSensorSamples().addCell(app.getScanCache().getConnectedSsid(),app.getScanCache().getConnectedBssid(),
					app.getScanCache().getConnectedSecurity(),app.getScanCache().getConnectedChannel().toString(), lat, lon,
					acc, app.getScanCache().getConnectedRssi(),forceRecord);

			}
		}
	}
 

	/** Records all scan results */
	final void recordScans(Boolean forceRecord) {
		// Nothing is recorded when there are no scan results.
		if (app.getScanCache().scanNetworks(false).size() > 0)
		{
			// avoid memory overflow
			if (app.getSmsSamples().getScans().size() < maxPendingScans) {
				// get scan results
				ArrayList<RememberedNetwork> results = app.getScanCache().scanNetworks(false);
				// get location data
				Double lat = app.getPerformanceMonitor().getLatitude();
				Double lon = app.getPerformanceMonitor().getLongitude();
				Long acc = app.getPerformanceMonitor().getAccuracy();
				Long alt = app.getPerformanceMonitor().getAltitude();
				// Zero means no reading; rows carry 0 when pressure is unavailable.
				Float hpa = (float) 0.0;

				//
				// get barometric pressure
				//
				if (app.getAlarmScheduler().getBoolean(184)) {
					// get pressure
					if (!app.getLocalStorage().isStale(app.getAlarmScheduler().getLong(185))) {
						// A stale reading is ignored so old pressure is not attached to the scan.
						hpa = app.getLocalStorage().getPressure();
					}

					// check pressure
					if (hpa == 0f) {
						// request pressure
						if (!app.getLocalStorage().isListening()) {
							app.getLocalStorage().requestReading();
						}

						// wait for reading
						Logger.logInfo("Wait for pressure update");

						try {
							// Polls once per second and stops early once the sensor is no longer
							// listening.
							for (Integer i = 0; i < pressureRetries; i = i + 1) {
								// get pressure
								if (!app.getLocalStorage().isStale(app.getAlarmScheduler().getLong(185))) {
									hpa = app.getLocalStorage().getPressure();
								}

								// check for new reading
								if (!app.getLocalStorage().isListening()) {
									break;
								}

								// sleep
								Thread.sleep(1000);
							}
						}
						catch (Exception ex) {
							// do nothing
						}
					}

					// check pressure
					if (hpa == 0f) {
						Logger.logInfo("No pressure available for scan");
					}
					else {
						Logger.logInfo("Pressure for scan "+hpa.toString()+" hPa");
					}
				}

				//
				// create rows
				//
				ArrayList<ScanRow> rows = new ArrayList<ScanRow>();
				
				// for each scan, create row
				for (RememberedNetwork r : results) {
					// skip empty bssid
					if (r.bssid.length() <= 0) {
						// Rows without a BSSID are skipped.
						continue;
					}
					// create scan row
					ScanRow row = app.getSmsSamples().newRow();
					row.bssid = r.bssid;
					row.ssid = r.ssid;
					row.latitude = lat;
					row.longitude = lon;
					row.accuracy = acc;
					row.altitude = alt;
					row.pressure = hpa;
					row.security = r.security;
					row.rssi = r.level;
					row.channel = r.channel;
					// Every row in a batch shares the same location, pressure and cell id.
					row.cellid = app.getSensorCollector().getCellId();
					// add row
					rows.add(row);
				}

				// only add rows if present
				if (rows.size() > 0) {
					// record scan rows
					app.getSmsSamples().addScans(rows, forceRecord);
					// and count each network as seen
					app.getSignalSamples().recordNetworks(rows);
				}
			}
		}
	}
    
	/** Starts recording thread */
	public void startRecording(Long duration, Long frequency) {
		// check if already recording
		if (recordingThread == null) {
			// save state
			isRecording = true;
			// Negative values keep the previous settings; resumeIfNeeded passes -1 to reuse them.
			if (duration >= 0) {
				recordingDuration = duration;
			}
			if (frequency >= 0) {
				recordingFrequency = frequency;
			}
			// save recording state in preferences
			app.getPreferences().putBoolean("RecordingScans", isRecording);
			app.getPreferences().putLong("RecordingScansDuration", recordingDuration);
			app.getPreferences().putLong("RecordingScansFrequency", recordingFrequency);
			// save preferences
			app.getPreferences().commit();
			// save start time
			startTime = Clock.getCurrentTime();
			// start recording thread
			recordingThread = new RecordScansThread(this);
			if (recordingThread != null) {
				recordingThread.start();
			}
		}
	}
	
	/** Resumes recording thread if recording state is set but no thread runs */
	public void resumeIfNeeded() {
		// check recording state
		if (isRecording && recordingThread == null) {
			// start recording
			startRecording((long)-1, (long)-1);
		}
	}
	
	/** Stops recording thread */
	public void stopRecording() {
		// check if already stopped
        if (recordingThread != null) {
        	// stop logging task
	        try {
	            // The interrupt ends the thread's sleep; the thread then restores the scheduler
	            // values and saves its stopped state.
	            recordingThread.interrupt();
	        }
            catch(Exception ex) {
                // do nothing
            }
			// empty instance as task is complete
	        recordingThread = null;
		}
    	// save state
		isRecording = false;
		// save recording state in preferences
		app.getPreferences().putBoolean("RecordingScans", isRecording);
		// save preferences
		app.getPreferences().commit();
    }
}
