package com.ralrivo.simplemobilewifi2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * GCM receive
 *
 */
public class GCMIntentReceiver extends BroadcastReceiver {
	static GCMIntentReceiver instance = null;

	/**
	 * Registered to receive GCM broadcasts
	 */
	private static Boolean gcmRegistered = false;

	/**
	 * Library handling GCM events
	 */
	static BxLibrary gcmReceiverEnabled = null;

	/**
	 * Constructor for GCM receiver
	 */
	public GCMIntentReceiver() {
		GCMIntentReceiver.instance = this;
	}

	/**
	 * Constructor for GCM receiver
	 * @param context
	 * @param library
	 */
	public GCMIntentReceiver(Context context, BxLibrary library) {
		GCMIntentReceiver.gcmReceiverEnabled = library;
		GCMIntentReceiver.instance = this;

		// Register the receiver
		register(context);
	}

	/**
	 * Register to receive GCM broadcasts
	 * @param context
	 */
	public void register(Context context) {
		try {
			if (!gcmRegistered) {
				Logger.logInfo("Register gcm receiver");

				// Add GCM intent receiver to listen for GCM registration broadcasts and messages
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
				intentFilter.addAction("com.google.android.c2dm.intent.RECEIVE");
				intentFilter.addCategory(context.getPackageName());
				context.getApplicationContext().registerReceiver(this, intentFilter, context.getPackageName() + ".permission.C2D_MESSAGE", null);

				// Remember we are registered
				gcmRegistered = true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Hand a GCM message to the library
	 * @param intent
	 */
	void onGcmMessage(Intent intent) {
		if (gcmReceiverEnabled != null) {
			gcmReceiverEnabled.onGcmMessage(intent);
		}
	}

	/**
	 * Handle GCM broadcasts
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// Access intent
			String function = (intent != null) ? intent.getAction() : "no intent";

			// Log
			Logger.logInfo("GCM intent received: " + function);

			// Have intent
			if (intent != null) {
				// Pass registration on to the service
				if (function.equals("com.google.android.c2dm.intent.REGISTRATION")) {
		    	    com.google.android.a.c.a(context, intent, this.getClass().getPackage().getName() + ".GCMIntentService");
				} else if (function.equals("com.google.android.c2dm.intent.RECEIVE")){
					// Acquire wake lock
					LockManager.acquireWakeLock();

					// Handle message in background
					new BackgroundTraceTask(this, intent).execute();
				}
			}
		} catch (IllegalStateException e) {
			// Harmless, so ignore it
			Logger.logInfo("GCM has illegal state");
		} catch (Throwable e) {
			// Record the error
			Logger.logError(e);
		}
	}
}
