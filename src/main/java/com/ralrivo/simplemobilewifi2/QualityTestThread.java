package com.ralrivo.simplemobilewifi2;

import java.util.ArrayList;

class QualityTestThread extends Thread
{
	final SpeedTestManager manager;

	QualityTestThread(SpeedTestManager manager) { this.manager = manager; }

	public void run()
	{ 
		Logger.startSection("QualityTest");
		Logger.log("Start quality test thread");
		
		try
		{
			Long lastRun = Clock.getCurrentTime();

			if
			(
				!manager.app.getScanCache().isConnected()
				||
				!manager.app.getDataUploader().isCaptiveChecked()
				||
				!manager.app.getDataUploader().isCaptive()
			)
			{
				while
				(
					lastRun > Clock.getCurrentTime() - manager.testIntervalMs
					||
					manager.app.getHistoryTracker().isBackedOff()
					||
					!manager.app.getDataUploader().isCaptiveChecked()
					||
					manager.app.getDataUploader().isCaptive()
				)
				{
					if 
					(
						manager.app.getScanCache().isConnected()
						&&
						manager.app.getCacheStore().isReady()
						&&
						manager.app.getDataUploader().isCaptiveChecked()
						&&
						!manager.app.getDataUploader().isCaptive()
					)
					{
						lastRun = Clock.getCurrentTime();

						Logger.log("Starting quality test");
						break;
					}

					sleep(manager.retryIntervalMs);
				}
			}
	
			if (lastRun <= Clock.getCurrentTime() - manager.testIntervalMs)
			{
				Logger.log("Tests abandoned due to time expired"); 
				return; 
			}
			
			if (!manager.app.getScanCache().isAssociated() || !manager.app.getScanCache().isConnected()) 
			{
				Logger.log("Tests abandoned due to not associated"); 
				return; 
			}

			if (!manager.app.getDataUploader().isCaptiveChecked())
			{
				Logger.log("Tests abandoned due to captive not checked"); 
				return; 
			}

			if (manager.app.getDataUploader().isCaptive())
			{
				Logger.log("Tests abandoned due to being captive"); 
				return; 
			}

			ArrayList<QualityCheck> checkers = new ArrayList<QualityCheck>();

			checkers.add(manager.latencyTester);
			checkers.add(manager.throughputTester);
			checkers.add(manager.pingTester);

			manager.throughputTester.setThresholds(manager.downloadBytes, manager.uploadBytes);

			Boolean testsPassed = true;

			for (QualityCheck checker: checkers)
			{
				try { if (manager.qualityThread != null && manager.qualityThread.getId() != getId()) { Logger.log("Test replaced"); return; } } 
				catch (Throwable t) {}

				try
				{
					if (!checker.runCheck()) 
						testsPassed = false;
				}
				catch (Exception e) { Logger.logError(e); }

				if (!manager.app.getScanCache().isAssociated() || !manager.app.getScanCache().isConnected()) 
				{
					Logger.log("Tests abandoned due to not associated"); 
					return; 
				}
			}

			manager.testing = false;

			Long canceled = manager.app.getAlarmScheduler().getLong(126);
			Long soonest = manager.app.getAlarmScheduler().getLong(137);
			Long interval = manager.app.getAlarmScheduler().getLong(138);
			
			Long idleTimeout = !testsPassed ? (manager.app.getHistoryTracker().isBackedOff() ? soonest : interval) : canceled;

			Logger.log("Next quality check in " + FormatUtil.formatTimeSpan(idleTimeout, false)); 

			sleep(idleTimeout);

			while (manager.app.getScanCache().isAssociated())
			{
				try { if (manager.qualityThread != null && manager.qualityThread.getId() != getId()) { Logger.log("Test replaced"); return; } } 
				catch (Throwable t) {}

				if (!manager.app.getDataUploader().isCaptive())
				{
					Boolean retryPassed = true;

					for (QualityCheck checker: checkers)
					{
						try
						{
							if (!checker.runRetryCheck(testsPassed)) 
								retryPassed = false;
						}
						catch (Exception e) { Logger.logError(e); }

						if (!manager.app.getScanCache().isAssociated() || !manager.app.getScanCache().isConnected()) 
						{
							Logger.log("Tests abandoned due to not associated"); 
							return; 
						}
					}

					testsPassed = retryPassed ? retryPassed : testsPassed;

					idleTimeout = (!testsPassed) ? (manager.app.getHistoryTracker().isBackedOff() ? soonest : interval) : canceled;

					Logger.log("Next quality check in " + FormatUtil.formatTimeSpan(idleTimeout, false)); 

					sleep(idleTimeout);

					if (!manager.app.getScanCache().isAssociated() || !manager.app.getScanCache().isConnected()) 
					{
						Logger.log("Tests abandoned due to not associated"); 
						return; 
					}
				}
				else
				{
					Logger.log("Waiting for captive portal to be signed in"); 
					sleep(manager.captiveWaitMs); 
				}
			}
		}
		catch (InterruptedException e) {}
		catch (Throwable t) { Logger.logError(t); }
		finally
		{
			try
			{
				LockManager.acquire(LockKind.QUALITY);
				
				try { if (manager.qualityThread != null && manager.qualityThread.getId() == getId()) { manager.qualityThread = null; manager.testing = false; } } 
				catch (Throwable t) {}
			}
			finally
			{
				LockManager.release(LockKind.QUALITY);
			}

			Logger.log("End quality test thread");
			Logger.endSection();
		} 
	}
}
