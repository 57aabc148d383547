/*
 * Works out which location and phone-state runtime permissions are still ungranted on API 23 and
 * later, and asks the user for them through a rationale dialog followed by the system permission
 * prompt. The same Activity is the target of a status-bar notification: checkPermissions posts
 * that notification, and tapping it launches this Activity, whose onCreate runs the request flow
 * and then finishes. Static fields hold process-wide state: a one-minute request throttle, a
 * cached preference flag recording an earlier request, and a cached answer on whether fine
 * location is declared. After the dialog is confirmed, a main-thread Runnable rechecks every three
 * seconds, for up to three minutes, and cancels the notification once it is no longer needed.
 */
package com.ralrivo.simplemobilewifi2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * Requests and tracks the runtime permissions the library needs.
 */
public class BxPermissions extends Activity
{
  /**
   * Bound to the main looper, so the recheck Runnable always runs on the UI thread, whichever
   * thread calls dismissNotification.
   */
  static Handler _handler = new Handler(Looper.getMainLooper());

	private static Boolean _permissionsRequested = false;
	/**
	 * Time of the last request that passed the throttle; 0 lets the first call through. Example:
	 * after a request at 100000 ms, a call at 150000 tests 100000 < 90000, which fails and is
	 * skipped, while a call at 170000 passes.
	 */
	private static Long _requestTicks = 0L;
	private static Long _requestInterval = 60000L; // how often to display the Activity
	/**
	 * Context, start time and window length for the recheck loop; 180000 ms gives the loop three
	 * minutes.
	 */
	static Context _dismissNotificationContext = null;
	static Long _dismissNotificationTicks = 0L;
	static Long _dismissNotificationDuration = 180000L;
	/**
	 * Null means not yet computed, and it stays null when the package lookup throws, so a later
	 * call tries again.
	 */
	private static Boolean _needsFineLocation = null;
	/**
	 * In-memory copy of the "PermissionsPreviouslyRequested" preference, loaded lazily on first
	 * use.
	 */
	static Boolean _previouslyRequested = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Clearing the throttle means that opening the Activity from the notification always
			// shows the request, even when one was made less than a minute ago.
			_requestTicks = 0L;
      // finishWhenDone is true so this Activity closes after handing off to the system prompt, or
      // at once when nothing is needed.
      requestPermissions(this, true);
    }
    catch (Throwable e)
    {
      Logger.logError(e);
    }
  }

	/**
	 * Returns true if permissions have been requested during this process
	 * @return True if permissions have been requested during this process
	 */
  public static Boolean haveRequestedPermissions()
  {
  	// Set once a call passes the throttle, even when nothing is missing or the device is below API
  	// 23.
  	return _permissionsRequested;
  }

	/**
	 * Displays an activity which requests any required permissions
	 * @param activity Required Activity instance
	 */
	public static void requestPermissions(Activity activity)
	{
	  // Public callers keep their own Activity open after the request.
	  requestPermissions(activity, false);
		return;
	}

	/**
	 * Displays an activity which requests any required permissions
	 * @param activity Required Activity instance
	 * @param finishWhenDone Indicates whether the activity should terminate immediately after requesting permissions
	 */
  private static void requestPermissions(Activity activity, Boolean finishWhenDone)
  {
		try
		{
			// Throttle: silently does nothing when the last accepted request was within
			// _requestInterval.
			if (_requestTicks < Clock.getCurrentTime() - _requestInterval)
			{
				_requestTicks = Clock.getCurrentTime();
				_permissionsRequested = true;

  			if (Build.VERSION.SDK_INT >= 23)
  			{
					// Removes any pending notification, because the user is now being asked
					// directly.
					cancelNotification();
					ArrayList neededPermissions = getNeededPermissions(activity);
					if (neededPermissions.size() > 0)
					{
						if (_previouslyRequested == null)
							_previouslyRequested = AppManager.getCurrent().getPreferences().getBoolean("PermissionsPreviouslyRequested", false);

						Logger.logInfo("Request permissions " + (_previouslyRequested ? "again" : "first time"));

						String productName = AppManager.getCurrent().getStrings().getString(Strings.PRODUCT_NAME);
						// The label of the running package replaces the string-table product name;
						// any failure keeps the default.
						try
						{
							AppManager.getCurrent().getSystemInfo();
							productName = AppInfoHelper.getAppLabel(AppInfoHelper.getPackageName2());
						}
						catch (Exception ex)
						{
						}

						// Title and rationale each come from the string table, and the config
						// store may override them; a config failure keeps the default.
						CharSequence titleMessageId = AppManager.getCurrent().getStrings().getString(Strings.PERMISSIONS_TITLE);
						try
						{
							titleMessageId = AppManager.getCurrent().getConfigStore().getString("bx_permissions_title", titleMessageId.toString());
						}
						catch (Exception ex)
						{
						}

						CharSequence rationaleId = productName + " " + AppManager.getCurrent().getStrings().getString(Strings.PERMISSIONS_RATIONALE);
						try
						{
							rationaleId = AppManager.getCurrent().getConfigStore().getString("bx_permissions_rationale", rationaleId.toString());
						}
						catch (Exception ex)
						{
						}

						// Html.fromHtml lets the configured texts carry simple markup.
						Spanned title = Html.fromHtml(titleMessageId.toString());
						Spanned rationale = Html.fromHtml(rationaleId.toString());

						try
						{
							// Passing null as the cancel handler leaves only the OK button, and
							// showMessage makes the dialog non-cancelable, so OK is the only way
							// out and it always leads to the system prompt.
							showMessage(activity, title, rationale, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									try
									{
										// The flag is persisted only once; after that
										// checkPermissions cancels the notification instead of
										// posting it.
										if (BxPermissions._previouslyRequested == false)
										{
											BxPermissions._previouslyRequested = true;
											AppManager.getCurrent().getPreferences().putBoolean("PermissionsPreviouslyRequested", BxPermissions._previouslyRequested);
											AppManager.getCurrent().getPreferences().commit();
										}

										// Starts the three-second recheck loop before the system
										// prompt appears.
										BxPermissions.dismissNotification(activity);

										//noinspection ResourceType,ResourceType,ResourceType,ResourceType,ResourceType,ResourceType,ResourceType
										activity.requestPermissions((String[]) neededPermissions.toArray(new String[neededPermissions.size()]), 0);
										// Finishing right after the call only closes this
										// Activity; the system prompt is shown on its own.
										if (finishWhenDone)
											activity.finish();
									}
									catch (Throwable e)
									{
										Logger.logError(e);
									}
								}
							}, null);
						}
						catch (WindowManager.BadTokenException ex)
						{
							// In case we cannot bring up our activity-style dialog
							dismissNotification(activity);

							//noinspection ResourceType,ResourceType,ResourceType,ResourceType,ResourceType,ResourceType,ResourceType
							activity.requestPermissions((String[]) neededPermissions.toArray(new String[neededPermissions.size()]), 0);
							// Mirrors the OK handler, except that the preference flag is not
							// updated.
							if (finishWhenDone)
								activity.finish();
						}
					}
					else if (finishWhenDone)
						activity.finish();
  			}
			}
		}
		catch (Exception ex)
		{
			// Any other failure is logged, and no request is made.
			Logger.logError(ex);
		}

		return;
	}

	/**
	 * Displays an activity-style dialog box
	 * @param activity Required Activity instance
	 * @param title Dialog box title text
	 * @param message Dialog box message text
	 * @param okButtonHandler A required OnClickListener instance or null
	 * @param cancelButtonHandler A required OnClickListener instance or null
	 */
	private static void showMessage(Activity activity, CharSequence title, CharSequence message, DialogInterface.OnClickListener okButtonHandler, DialogInterface.OnClickListener cancelButtonHandler)
	{
		String suspendMessage = AppManager.getCurrent().getStrings().getString(Strings.PERMISSIONS_OK);
		String resumeMessage = AppManager.getCurrent().getStrings().getString(Strings.PERMISSIONS_CANCEL);

		try
		{
			suspendMessage = AppManager.getCurrent().getConfigStore().getString("bx_permissions_rationale_ok", suspendMessage);
		}
		catch (Exception ex)
		{
		}

		try
		{
			resumeMessage = AppManager.getCurrent().getConfigStore().getString("bx_permissions_rationale_cancel", resumeMessage);
		}
		catch (Exception ex)
		{
		}

		// On API 23 and later the device-default light alert theme is used; on older versions a
		// fixed numeric theme id is passed.
		Integer theme = Build.VERSION.SDK_INT >= 23 ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : 5;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme).setMessage(message).setPositiveButton(suspendMessage, okButtonHandler).setCancelable(false);
		// An empty title is left out, so the dialog shows no title bar.
		if (title.toString().length() > 0)
			builder.setTitle(title);

		if (cancelButtonHandler != null)
			builder.setNegativeButton(resumeMessage, cancelButtonHandler);

		AlertDialog dialog = builder.create();
		dialog.show();

		return;
	}

	/**
	 * True when getNeededPermissions finds nothing missing; below API 23 that list is always
	 * empty, so the result is true.
	 */
	public static Boolean hasPermissions(Context context)
	{
		ArrayList permissions = getNeededPermissions(context);
		return (permissions.size() == 0);
	}

	/**
	 * Checks the manifest's requested permissions, not grant state, by substring match; returns
	 * false when the package lookup fails.
	 */
	public static Boolean hasPermission(Context context, String permission)
	{
		Boolean retVal = false;

		try
		{
			PackageInfo packageInfo =
							context.getPackageManager()
											.getPackageInfo(AppInfoHelper.getPackageName2(), PackageManager.GET_PERMISSIONS);
			if (packageInfo != null)
			{
				for (String declaredPermission : packageInfo.requestedPermissions)
				{
					if (declaredPermission.contains(permission))
						return true;
				}
			}
		}
		catch (Exception ex)
		{
			Logger.logError(ex);
		}

		return retVal;
	}

	/**
	 * Returns true if this app declared Manifest.permission.ACCESS_FINE_LOCATION
	 * @param context Required context
	 * @return True if this app declared Manifest.permission.ACCESS_FINE_LOCATION
	 */
	private static Boolean needsFineLocation(Context context)
	{
		// Computed at most once per process after a successful lookup; later calls return the
		// cached value.
		if (_needsFineLocation == null)
		{
			try
			{
				PackageInfo packageInfo =
								context.getPackageManager()
												.getPackageInfo(AppInfoHelper.getPackageName2(), PackageManager.GET_PERMISSIONS);
				if (packageInfo != null)
				{
					for (String declaredPermission : packageInfo.requestedPermissions)
					{
						if (declaredPermission.contains(Manifest.permission.ACCESS_FINE_LOCATION))
						{
							_needsFineLocation = true;
							break;
						}
					}
				}

				if (_needsFineLocation == null)
					_needsFineLocation = false;
			}
			catch (Exception ex)
			{
				Logger.logError(ex);
			}
		}

		// Falls back to false when the lookup failed and the cache is still null.
		return _needsFineLocation != null ? _needsFineLocation : false;
	}

  /**
   * Lists missing permissions in a fixed order: fine location (only if declared), coarse location,
   * phone state. Example: with fine declared and only coarse granted, the result is
   * [ACCESS_FINE_LOCATION, READ_PHONE_STATE].
   */
  static ArrayList getNeededPermissions(Context context)
	{
  	ArrayList retVal = new ArrayList();

  	if (Build.VERSION.SDK_INT >= 23)
  	{
  		if (needsFineLocation(context))
  			if  (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
  				retVal.add(Manifest.permission.ACCESS_FINE_LOCATION);

  		if  (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
  			retVal.add(Manifest.permission.ACCESS_COARSE_LOCATION);
  		if  (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
  			retVal.add(Manifest.permission.READ_PHONE_STATE);
		}

		return retVal;
	}

	/**
	 * Same checks as getNeededPermissions, but keeps only those for which the system says a
	 * rationale should be shown.
	 */
	private static ArrayList getRationalePermissions(Activity activity)
	{
		ArrayList retVal = new ArrayList();

		if (Build.VERSION.SDK_INT >= 23)
		{
			if (BxPermissions.needsFineLocation(activity))
				if  (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
						retVal.add(Manifest.permission.ACCESS_FINE_LOCATION);

			if  (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
					retVal.add(Manifest.permission.ACCESS_COARSE_LOCATION);

			if  (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
				if (activity.shouldShowRequestPermissionRationale((Manifest.permission.READ_PHONE_STATE)))
					retVal.add(Manifest.permission.READ_PHONE_STATE);
		}

		return retVal;
	}

	public static void checkPermissions(Context context)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= 23)
			{
				if (_previouslyRequested == null)
					_previouslyRequested = AppManager.getCurrent().getPreferences().getBoolean("PermissionsPreviouslyRequested", false);

				ArrayList neededPermissions = getNeededPermissions(context);
				// The notification is posted only if no request was ever made, something is
				// missing and scheduler flag 116 is set; in every other case it is cancelled.
				if (!_previouslyRequested && neededPermissions.size() > 0 && AppManager.getCurrent().getAlarmScheduler().getBoolean(116))
					BxPermissions.showNotification(context, neededPermissions);
				else
					BxPermissions.cancelNotification();
			}
		}
		catch (Exception ex)
		{
			Logger.logError(ex);
		}
	}

	/**
	 * Tests displaying or canceling a permissions notification
	 * @param test True to display a permissions notification, false to cancel it
	 */
	public static void testNotification(Boolean test)
	{
		// Uses the application context, so it can be called without an Activity.
		if (test)
			BxPermissions.showNotification(AppManager.getAppContext(), getNeededPermissions(AppManager.getAppContext()));
		else
			cancelNotification();
	}

	/**
	 * Cancel the check permissions notification
	 */
	static void cancelNotification()
	{
		try
		{
			// The id must match the one used in showNotification for the cancel to take effect.
			AppManager.getCurrent().getBluetoothCollector().cancelNotification(18040);
		}
		catch (Exception ex)
		{
			Logger.logError(ex);
		}
	}

	static void dismissNotification(Context context)
	{
		// the dismissNotification handler checks again in three seconds whether the notification is still needed
		_dismissNotificationContext = context;
		// Each call restarts the three-minute window from now.
		_dismissNotificationTicks = Clock.getCurrentTime();
		// Removing first keeps at most one pending recheck, even when this method is called
		// several times.
		_handler.removeCallbacks(dismissNotification);
		_handler.postDelayed(dismissNotification, 3000);
	}

	/**
	 * Displays the check permissions notification
	 * @param context required context instance
	 * @param neededPermissions A required ArrayList
	 */
	private static void showNotification(Context context, ArrayList neededPermissions)
	{
		try
		{
			Logger.logInfo("Notify permissions");

			String productName = AppManager.getCurrent().getStrings().getString(Strings.PRODUCT_NAME);
			try
			{
				AppManager.getCurrent().getSystemInfo();
				productName = AppInfoHelper.getAppLabel(AppInfoHelper.getPackageName2());
			}
			catch (Exception ex)
			{
			}

			CharSequence titleMessageId = AppManager.getCurrent().getStrings().getString(Strings.PERMISSIONS_TITLE);
			CharSequence tickerMessageId = productName + " " + AppManager.getCurrent().getStrings().getString(Strings.PERMISSIONS_TICKER);

			try
			{
				titleMessageId = AppManager.getCurrent().getConfigStore().getString("bx_permissions_title", titleMessageId.toString());
			}
			catch (Exception ex)
			{
			}

			try
			{
				tickerMessageId = AppManager.getCurrent().getConfigStore().getString("bx_permissions_ticker", tickerMessageId.toString());
			}
			catch (Exception ex)
			{
			}

			Spanned title = Html.fromHtml(titleMessageId.toString());
			Spanned ticker = Html.fromHtml(tickerMessageId.toString());

			Integer resourceId = 0;
			try
			{
				resourceId = AppManager.getCurrent().getConfigStore().getDrawableResourceId("bx_permissions_icon");
			}
			catch (Exception ex)
			{
			}

			// Zero means no icon was configured or the lookup failed.
			if (resourceId == 0)
				// use the default icon
				resourceId = android.R.drawable.ic_dialog_alert;

			// Points at this Activity, so tapping the notification runs the onCreate request flow.
			Intent intent = new Intent(context, BxPermissions.class);

			AppManager.getCurrent().getBluetoothCollector().postNotification(18040, title, ticker, resourceId, true, false, intent);
		}
		catch (NoSuchMethodError ex)
		{
		}
		catch (Exception ex)
		{
			Logger.logError(ex, false);
		}

		return;
	}

	/**
	 * DismissNotification handler
	 */
	static Runnable dismissNotification = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				Logger.logInfo("Check permissions notification");
				// Rechecks only inside the window. Example: dismissed at t=0, a run at 181000
				// tests 0 > 1000, which fails, so the loop stops without cancelling the
				// notification.
				if (BxPermissions._dismissNotificationTicks > Clock.getCurrentTime() - BxPermissions._dismissNotificationDuration)
				{
					// permissions are still needed, so check again later
					if ( BxPermissions.getNeededPermissions(BxPermissions._dismissNotificationContext).size() > 0 && AppManager.getCurrent().getAlarmScheduler().getBoolean(116))
					{
						// Reschedules itself while permissions are still missing and flag 116 is
						// set.
						BxPermissions._handler.removeCallbacks(BxPermissions.dismissNotification);
						BxPermissions._handler.postDelayed(BxPermissions.dismissNotification, 3000); // wait three seconds
					}
					else
					{
						Logger.logInfo("Dismiss permissions notification");
						// Permissions are now granted or flag 116 is off, so the notification goes
						// away.
						BxPermissions.cancelNotification();
					}
				}
			}
			catch (Throwable e)
			{
			}
			finally
			{
				// Runs after every tick, including ticks that throw.
				LockManager.abandonLocks();
			}

			return;
		}
	};
}
