package com.ralrivo.simplemobilewifi2;

class SpeedRecordingThread extends Thread
{
	final SpeedTestManager manager;

	SpeedRecordingThread(SpeedTestManager manager) { this.manager = manager; }

	public void run()
	{
		Logger.startSection("RecordSpeed");
		Logger.log("Start recording speed thread");

		try
		{
			while (manager.app == null)
				Thread.sleep(1000);

			while 
			(
				manager.app.getSensorCollector() == null
				||
				manager.app.getScanCache() == null
				||
				manager.app.getPerformanceMonitor() == null
				||
				manager.app.getDataProvider() == null
			)
				Thread.sleep(1000);

			while (manager.speedRecording && manager.getSpeedTicks() > Clock.getCurrentTime() - manager.speedDurationMs)
			{
				if (manager.getSpeedLastTicks() <= Clock.getCurrentTime() - (manager.getSpeedFrequency() - manager.recordingPauseMs))
				{
					if (!manager.app.getApprovalManager().isApprovalPending())
					{
						manager.app.getPerformanceMonitor().startUpdates(true, true);

						Thread.sleep(manager.recordingPauseMs);

						manager.recordSpeedSample();

						manager.setSpeedLastTicks(Clock.getCurrentTime());

						Logger.log("Next speed recording in " + FormatUtil.formatTimeSpan(manager.getSpeedFrequency()));
					}
					else
					{
						Logger.log("Waiting for approval to finish initializing");
						Thread.sleep(30000L);
					}
				}
				
				Long sleeptime = manager.getSpeedFrequency() - manager.recordingPauseMs - (Clock.getCurrentTime() - manager.getSpeedLastTicks());

				if (sleeptime > 0)
				{
					Thread.sleep(sleeptime);
				}
			}
		}
		catch (InterruptedException e) {} 
		catch (Throwable t) { Logger.logError(t); }

		manager.recordingThread = null;
		manager.setSpeedRecording(false);

		Logger.log("End recording speed thread");
		Logger.endSection();
	}
}
