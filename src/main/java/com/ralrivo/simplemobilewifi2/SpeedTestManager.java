package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

public class SpeedTestManager
{
	AppManager app = null;

	PingTester pingTester = null;
	SpeedTest throughputTester = null;
	private AlwaysPassTest captiveChecker = null;
	CaptivePortalTest latencyTester = null;

	// True until the speed recording settings have been read from preferences
	private Boolean settingsLoaded = true;
	
	Boolean testing = false;

	QualityTestThread qualityThread = null;

	Long testIntervalMs = 30000L;
	Long retryIntervalMs = 2000L;	

	private Long timeoutMs = 10000L;
	Long captiveWaitMs = 30000L;

	Long downloadBytes = 0L;
	Long uploadBytes = 0L;
	
	private Long bytesTransferred = 0L;

	private Integer downloadSamples = 0;	
	private Integer uploadSamples = 0;
	private Integer failedSamples = 0;

	Boolean speedRecording = false;

	SpeedRecordingThread recordingThread = null;

	private Long speedTicks = 0L;
	Long recordingPauseMs = 30000L;
	Long speedDurationMs = Long.MAX_VALUE;
	private Long speedFrequencyMs = 120000L;
	private Long speedLastTicks = 0L;	

	public SpeedTestManager(AppManager app)
	{
		this.app = app;

		pingTester = new PingTester(app);
		throughputTester = new SpeedTest(app);
		latencyTester = new CaptivePortalTest(app);
		captiveChecker = new AlwaysPassTest(app);

		if (isRecordingSpeed()) startRecordingThread();
	}

	public void loadSettings()
	{
		if (!settingsLoaded) return;

		speedRecording = app.getPreferences().getBoolean("SpeedRecording", speedRecording);
		speedTicks = app.getPreferences().getLong("SpeedTicks", speedTicks);
		speedDurationMs = app.getPreferences().getLong("SpeedDuration", speedDurationMs);
		speedFrequencyMs = app.getPreferences().getLong("SpeedFrequency", speedFrequencyMs);
		speedLastTicks = app.getPreferences().getLong("SpeedLastTicks", speedLastTicks);

		settingsLoaded = false;
	}

	public SpeedTest getThroughputTester() { return throughputTester; }

	public Integer getPingForHost(String host)  
	{ 
		return pingTester.pingHost(host); 
	}

	public Boolean isWalledGarden()
	{
		return latencyTester.probeConnectivity();
	}

	public Boolean isTesting() { return testing; }

	public void startTest(Long bytesDown, Long bytesUp) { beginTest(true, bytesDown, bytesUp); }

	public void startTestIfIdle(Long bytesDown, Long bytesUp) { beginTest(false, bytesDown, bytesUp); }

	private void beginTest(Boolean allowReplace, Long bytesDown, Long bytesUp)
	{
		if (qualityThread != null && !allowReplace) return;

		if (qualityThread != null) stopTest();

		app.getCellMonitor().resetAndUpdate();

		downloadBytes = bytesDown / 8L;
		uploadBytes = bytesUp / 8L;

		bytesTransferred = 0L;
		downloadSamples = 0;
		uploadSamples = 0;
		failedSamples = 0;

		try
		{
			LockManager.acquire(LockKind.QUALITY);

			testing = true;

			qualityThread = new QualityTestThread(this);

			if (qualityThread != null) qualityThread.start();
		}
		finally
		{
			LockManager.release(LockKind.QUALITY);
		}
	}

	public void stopTest()
	{
		try
		{
			LockManager.acquire(LockKind.QUALITY);

			if (qualityThread != null)
			{
				try { qualityThread.interrupt(); } 
				catch (Exception eIgnore) {}
			}
			qualityThread = null;
			testing = false;
		}
		finally
		{
			LockManager.release(LockKind.QUALITY);
		}
	}

	public Boolean isRecordingSpeed()
	{
		loadSettings();
		return speedRecording;
	}

	public void setSpeedRecording(Boolean speedRecording)
	{
		this.speedRecording = speedRecording;
		app.getPreferences().putBoolean("SpeedRecording", this.speedRecording);
		app.getPreferences().commit();
	}

	public Long getSpeedTicks()
	{
		loadSettings();
		return speedTicks;
	}

	public void setSpeedTicks(Long value)
	{
		speedTicks = value;
		app.getPreferences().putLong("SpeedTicks", this.speedTicks);
		app.getPreferences().commit();
	}

	public Long getSpeedLastTicks()
	{
		loadSettings();
		return speedLastTicks;
	}

	public void setSpeedLastTicks(Long value)
	{
		speedLastTicks = value;
		app.getPreferences().putLong("SpeedLastTicks", this.speedLastTicks);
		app.getPreferences().commit();
	}

	public void setSpeedDuration(Long value)
	{
		speedDurationMs = value;
		app.getPreferences().putLong("SpeedDuration", this.speedDurationMs);
		app.getPreferences().commit();
	}

	public Long getSpeedFrequency()
	{
		loadSettings();
		return speedFrequencyMs;
	}

	public void setSpeedFrequency(Long value)
	{
		speedFrequencyMs = value;
		app.getPreferences().putLong("SpeedFrequency", this.speedFrequencyMs);
		app.getPreferences().commit();
	}

	public void startSpeedRecording(Long durationMs, Long frequencyMs)
	{
		if (recordingThread == null)
		{
			setSpeedTicks(Clock.getCurrentTime());
			setSpeedDuration(durationMs); 
			setSpeedFrequency(frequencyMs);
			setSpeedLastTicks(0L);

			startRecordingThread();
		}
	}
	
	private void startRecordingThread()
	{
		setSpeedRecording(true);

		if (recordingThread == null)
		{
			recordingThread = new SpeedRecordingThread(this);

			if (recordingThread != null) recordingThread.start();
		}
	}

	public void stopSpeedRecording()
	{
		if (recordingThread != null)
		{
			try { recordingThread.interrupt(); } 
			catch (Exception eIgnore) {}
	
			recordingThread = null;
		}

		setSpeedRecording(false);
	}

	final void recordSpeedSample()
	{
		ArrayList rows = new ArrayList<>();

		try { throughputTester.measureDownload(); } 
		catch (Exception eIgnore) {}

		if (throughputTester.getPeakSpeed() == 0) return;

		SpeedRow row = app.getContactStats().newRow();

		row.time = Clock.getCurrentTime();
		row.cellid = app.getSensorCollector().getCellId();
		row.bssid = app.getScanCache().getConnectedBssid();
		row.ssid = app.getScanCache().getConnectedSsid();
		row.mobilerssi = app.getSensorCollector().getSignal();
		row.wifirssi = app.getScanCache().getConnectedRssi();
		row.throughput = throughputTester.getPeakSpeed() * 8L;
		row.latitude = app.getPerformanceMonitor().getLatitude();
		row.longitude = app.getPerformanceMonitor().getLongitude();
		row.accuracy = app.getPerformanceMonitor().getAccuracy();
		rows.add(row);

		app.getContactStats().addSpeeds(rows);
	}

	public void cleanupStaleSessions()
	{
		try
		{
			if (app.getContactStats().getSpeeds().size() > 1)
				app.getCacheStore().flush();
		}
		catch (Exception e) { Logger.logError(e); }
	}
}
