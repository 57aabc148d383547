package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.Collection;

class VerifyTradersTask extends AsyncTask
{
	final VerifyTradersRunnable runner;

	VerifyTradersTask(VerifyTradersRunnable runner) { this.runner = runner; }

	@Override
	protected Object doInBackground(Object[] params)
	{
		return verifyTraders((Void[])params);
	}

	protected Void verifyTraders(Void... params) 
	{
        AsyncTaskMonitor.trackTask(this, "VerifyTraders");

		try
        {
            Boolean notFound = false;

            for (ConnectionInfo settings: (Collection<ConnectionInfo>)PreapprovalManager.app.getCallStats().getPreapproveds().values())
            {
                if (settings.priority == Constants.TYPE_LEARNED && settings.extra.length() > 0 && PreapprovalManager.app.getCalendarSamples().getTrader(settings.extra) == null) 
                {
                    Logger.log("APP Preapproved trader not found: " + settings.ssidFilter + " " + settings.extra);
                    
                    if (runner.manager.traderTicks != 0L)
                    {
                        runner.manager.traderTicks = 0L;
                        PreapprovalManager.app.getPreferences().putLong("PreapprovedWifiTraderTicks", runner.manager.traderTicks);
                        PreapprovalManager.app.getPreferences().commit();
                    }

                    notFound = true;
                }
            }

            if (!notFound) Logger.log("APP Preapproved traders verified");
		}
	    catch (Throwable t) { Logger.logError(t); }

        AsyncTaskMonitor.untrackTask(this);

        return null;
	}
}
