package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.content.Intent;

/**
 * GCM service
 *
 */
public class GCMIntentService extends com.google.android.a.a
{
	/**
	 * GCM library instance
	 */
	private static BxLibrary library = null;

	/**
	 * GCM device id
	 */
	private static String deviceId = "";

	/**
	 * Handler to register
	 * @param context
	 * @param library
	 */
	public static void register(Context context, BxLibrary library) {
		// Try to sign in
		try {
			// Handle GCM
			GCMIntentService.library = library;
			GCMIntentService.deviceId = GCMIntentService.library.getGcmDeviceId();

			// Check that everything is in place
		    com.google.android.a.d.a(context);
		    com.google.android.a.d.b(context);
		    String gcmDeviceRegId = com.google.android.a.d.f(context);

		    // If device ID is empty, then we need to register
		    if (gcmDeviceRegId.equals("")) {
		    	// Register with GCM
		    	Logger.logInfo("GCM registering");
		    	com.google.android.a.d.a(context, "YOUR_GCM_SENDER_ID");
		    } else {
		    	Logger.logInfo("GCM already registered");
		    }
		} catch (Exception e) {
			Logger.logInfo("Unable to register GCM: " + e.toString());
		}
	}

	/**
	 * Preset sender id
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * GCM registered event handler
	 * @param context
	 * @param registrationId
	 */
    @Override
    protected void c(Context context, String registrationId) {
		try {
			// Make sure library present and running
			ensureLibrary(context);

			// Save off id
			Logger.logInfo("GCM device registered");
			deviceId = registrationId;

			// Handle event
			if (library != null) {
				library.setGcmDeviceId(deviceId);
			}

			// Reset not registered error
			ListenerDispatcher.notifyGcmRegistered();

			// Registered successfully
		    com.google.android.a.d.c(context);
		} catch (Throwable e) {
			Logger.logError(e);
		}
    }

	/**
	 * GCM unregistered event handler
	 * @param context
	 * @param registrationId
	 */
    @Override
    protected void d(Context context, String registrationId) {
		try {
			// Make sure library present and running
			ensureLibrary(context);

			// Clear id
			Logger.logInfo("GCM device unregistered");
			deviceId = "";

			// Handle event
			if (library != null) {
				library.setGcmDeviceId(deviceId);
			}
		} catch (Throwable e) {
			Logger.logError(e);
		}
    }

	/**
	 * GCM message event handler
	 * @param context
	 * @param intent
	 */
    @Override
    protected void a(Context context, Intent intent) {
		try {
			// Make sure library present and running
			ensureLibrary(context);

			// Log
			String function = (intent != null) ? intent.getAction() : "no intent";
	        Logger.logInfo("GCM received message: " + function);

	        // Pass to client
	        if (library != null) {
	        	library.onGcmMessage(intent);
	        }
		} catch (Throwable e) {
			Logger.logError(e);
		}
    }

	/**
	 * GCM deleted messages event handler
	 * @param context
	 * @param total
	 */
    @Override
    protected void a(Context context, int total) {
		try {
			// Make sure library present and running
			ensureLibrary(context);

	        // Log
	        Logger.logInfo("GCM received deleted messages notification: " + Integer.toString(total));
		} catch (Throwable e) {
			Logger.logError(e);
		}
    }

	/**
	 * GCM error event handler
	 * @param context
	 * @param errorId
	 */
	@Override
	public void b(Context context, String errorId) {
		try {
			// Make sure library present and running
			ensureLibrary(context);

			// Log the error
	        Logger.logInfo("GCM received error: " + errorId);
		} catch (Throwable e) {
			Logger.logError(e);
		}
	}

	/**
	 * GCM recoverable error event handler
	 * @param context
	 * @param errorId
	 */
    @Override
    protected boolean a(Context context, String errorId) {
		try {
			// Make sure library present and running
			ensureLibrary(context);

			// Log the error
	        Logger.logInfo("GCM received recoverable error: " + errorId);
		} catch (Throwable e) {
			Logger.logError(e);
		}

		// Handle recoverable
        return super.a(context, errorId);
    }

    /**
     * Make sure library running
     */
    private void ensureLibrary(Context context) {
    	try {
			if (library == null) {
				library = BxLibrary.getLibrary();
				deviceId = library.getGcmDeviceId();
			}
    	} catch (Exception e) {
    	}
    }
}
