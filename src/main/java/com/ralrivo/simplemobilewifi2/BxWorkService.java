package com.ralrivo.simplemobilewifi2;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

public class BxWorkService extends JobService {

	// Work intervals
	private Long _workMinForegroundInterval = 1000L;
	private Long _workMaxForegroundInterval = 5000L;
	private Long _workBackgroundWifiInterval = 60000L;
	private Long _workBackgroundMobileInterval = 120000L;
	private Long _workExceptionInterval = 43200000L;

	@Override
	public boolean onStartJob(final JobParameters jobParameters) {
		try {
			// Runner
			AsyncTask<JobParameters, Void, JobParameters[]> jobTask = new AsyncTask<JobParameters, Void, JobParameters[]>() {
				private Long _workInterval = 0L;

				@Override
				protected JobParameters[] doInBackground(JobParameters... params) {
					AsyncTaskMonitor.trackTask(this, "Job");

					// Perform work
					try {
						// Work now
						BxService.setWorkInProgress(AppManager.getAppContext());
						_workInterval = doWork();
					} catch (Throwable e) {
						Logger.logError(e);
					}

					AsyncTaskMonitor.untrackTask(this);

					// Mark job completed
					return params;
				}

				@Override
				protected void onPostExecute(JobParameters[] param) {
					try {
						// Finish job
						for (JobParameters job : param) {
							BxWorkService.this.jobFinished(job, false);
							Logger.logInfo("Job finished (id " + job.getJobId() + ")");
						}
					} catch (Throwable e) {
						Logger.logError(e);
					}
					try {
						// Schedule next job or stop job
						if (_workInterval != 0L) {
							BxService.scheduleWork(AppManager.getAppContext(), _workInterval);
							BxService.scheduleAlarm(AppManager.getAppContext());
						} else {
							Logger.logInfo("Do not schedule next job");
							BxService.cancelScheduledWork(AppManager.getAppContext());
						}
						if (BxReceiver.getReceiver() != null) {
							BxReceiver.getReceiver().reregister(AppManager.getAppContext());
						}
					} catch (Throwable e) {
						Logger.logError(e);
					}

					// Release locks for thread
					LockManager.abandonLocks();
				}
			};

			// Start job task
			jobTask.execute(jobParameters);
		} catch (Throwable e) {
			Logger.logError(e);
		}

		// Return true for job in progress
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		try {
			// Note job stopped
			this.jobFinished(jobParameters, true);
			Logger.logInfo("Job stopped (id " + jobParameters.getJobId() + ")");
		} catch (Throwable e) {
			Logger.logError(e);
		}

		// Return true to reschedule job
		return true;
	}

	/**
	 * Perform work
	 */
	final Long doWork() {
		// Work now
		Long interval;
		try {
			// Check if suspended
			Long suspendMS = BxService.getWorkSuspension();

			// Default interval
			interval = _workMinForegroundInterval;

			// Work now
			if ((AppManager.getCurrent() != null) && AppManager.getCurrent().isInitialized()) {
				BxApproval.ConnectedState state = AppManager.getCurrent().getApprovalManager().getConnectedState();

				// Sleep when idle and not busy connecting
				if (!AppManager.getCurrent().getHistoryTracker().isActive() && (state != BxApproval.ConnectedState.SCANNING) && (state != BxApproval.ConnectedState.CONNECTING) && (state != BxApproval.ConnectedState.VERIFYING) && (state != BxApproval.ConnectedState.TESTING_QUALITY)) {
					if (suspendMS == 0L) {
						// Record work start
						Long startTime = Clock.getCurrentTime();

						// Network work
						BxService.doWork();
						if (BxService.getService() != null) {
							interval = BxService.getService().getSleepInterval();
						} else {
							interval = 30000L;
						}

						// Record elapsed sleep
						Long delta = Clock.getCurrentTime() - startTime;
						Logger.logInfo("Sleep completed " + Long.toString(delta) + " ms (next in " + interval + " ms)");
					} else {
						// Note sleep
						Logger.logInfo("Sleep suspended " + suspendMS.toString() + " ms");
					}
				} else {
					if (suspendMS == 0L) {
						// Record work start
						Long startTime = Clock.getCurrentTime();

						// Network work
						BxService.doWork();
						interval = Math.min(_workMaxForegroundInterval, Math.max(_workMinForegroundInterval, ((Clock.getCurrentTime() - startTime) * 5)));

						// Check if hotspot
						if (!AppManager.getCurrent().getSignalMonitor().isForeground()) {
							if (!AppManager.getCurrent().getScanCache().isHotspotEnabled() && !AppManager.getCurrent().getScanCache().isConnected()) {
								// No hotspots so don't waste battery
								interval = _workBackgroundMobileInterval;
							} else {
								// Hotspots so don't waste battery
								interval = _workBackgroundWifiInterval;
							}
						}

						// Speed active recording
						if (AppManager.getCurrent().getEventRecorder().isRecording()) {
							interval = 30000L;
						}

						// Record elapsed sleep
						Long delta = Clock.getCurrentTime() - startTime;
						Logger.logInfo("Work completed " + Long.toString(delta) + " ms (next in " + interval + " ms)");
					} else {
						// Note sleep
						Logger.logInfo("Work suspended " + suspendMS.toString() + " ms");
					}
				}
			}
		} catch (Exception e) {
			Logger.logError(e);

			// Back off after an error
			interval = _workExceptionInterval;
		}

		// Return next work interval
		return interval;
	}
}
