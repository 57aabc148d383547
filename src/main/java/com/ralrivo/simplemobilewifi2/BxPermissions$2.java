package com.ralrivo.simplemobilewifi2;

final class BxPermissions$2 implements Runnable
{
	@Override
	public void run()
	{
		try
		{
			Logger.logInfo("Check permissions notification");
			if (BxPermissions._dismissNotificationTicks > ServerClock.getCurrentTime() - BxPermissions._dismissNotificationDuration)
			{
				// permissions are still needed, so check again later
				if ( BxPermissions.getNeededPermissions(BxPermissions._dismissNotificationContext).size() > 0 && AppManager.getCurrent().getAlarmScheduler().isEnabled(116))
				{
					BxPermissions._handler.removeCallbacks(BxPermissions.dismissNotification);
					BxPermissions._handler.postDelayed(BxPermissions.dismissNotification, 3000); // wait three seconds
				}
				else
				{
					Logger.logInfo("Dismiss permissions notification");
					BxPermissions.cancelNotification();
				}
			}
		}
		catch (Throwable e)
		{
		}
		finally
		{
			LockManager.abandonLocks();
		}

		return;
	}
};
