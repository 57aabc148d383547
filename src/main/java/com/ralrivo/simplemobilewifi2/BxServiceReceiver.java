package com.ralrivo.simplemobilewifi2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BxServiceReceiver extends BroadcastReceiver {

	// Intents
	public static final String INTENT_START_SERVICE = "com.bandwidthx.START_SERVICE";
	public static final String INTENT_STOP_SERVICE = "com.bandwidthx.STOP_SERVICE";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Logger.trace("UI");

			// get manager
			AppManager appContext = BxReceiver.getManager(context, intent);
			if (appContext != null) {
				// perform intent
				doIntent(appContext, context, intent);
			}
		} catch (Throwable e) {
			Logger.logError(e, false);
		}
	}

	/**
	 * Perform intent
	 * @param appContext
	 * @param context
	 * @param intent
	 */
	public static void doIntent(AppManager appContext, Context context, Intent intent) {
		try {
			// Check intent and method
			if ((intent != null) && (intent.getAction() != null)) {

				// Action
				if (intent.getAction().endsWith(INTENT_START_SERVICE)) {
					Logger.logInfo("INTENT: Start service received in " + AppInfoHelper.getPackageName2());

					// Enable
					if (!appContext.isRunning()) {
						appContext.setRunning(true);
					}

					// Start monitor
					appContext.getSignalMonitor().start();

					// Start service
					try {
						if (!BxService.isServiceRunning(context)) {
							Logger.logInfo("Start service from Receiver.onReceive");
							BxService.startService(context);
						}
					} catch (Throwable e) {
						Logger.logError(e, false);
					}

				} else if (intent.getAction().endsWith(INTENT_STOP_SERVICE)) {
					Logger.logInfo("INTENT: Stop service received in " + AppInfoHelper.getPackageName2());

					// Stop
					if (appContext.isRunning()) {
						appContext.setRunning(false);
					}

					// Stop monitor
					appContext.getSignalMonitor().setSuspension(Long.MAX_VALUE, 0);

					// Disconnect
					try {
						if (appContext.getScanCache().isConnected()) {
							ConnectionInfo current = appContext.getApprovalResult().getCurrent();
							if ((current != null) && (current.priority.intValue() == Constants.TYPE_LEARNED)) {
								appContext.getApprovalManager().sendEvent(18010, 2L);
							}
						}

						// Stop service
						if (BxService.isServiceRunning(context)) {
							Logger.logInfo("Stop service from Receiver.onReceive");
							BxService.stopService(context);
						}
					} catch (Throwable e) {
						Logger.logError(e, false);
					}
				}
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
}
