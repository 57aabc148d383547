package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

class CheckPreapprovalTask extends AsyncTask
{
	final PreapprovalManager manager;

	CheckPreapprovalTask(PreapprovalManager manager) 
	{ 
		this.manager = manager; 
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return checkResponses((Void[])params);
	}

	protected Void checkResponses(Void... params) 
	{
		AsyncTaskMonitor.trackTask(this, "CheckPreapprovalResponses");

		try 
		{
			while (manager.processPreapprovalResponse() || manager.processTraderResponse() || manager.processSignatureResponse() ||  manager.processMarketResponse())
			{
				Thread.sleep(200);
			}

			manager.handler.removeCallbacks(manager.pollTask);
			manager.handler.postDelayed(manager.pollTask, 30000);
		} 
		catch (Throwable t) { Logger.logError(t); }
	
		AsyncTaskMonitor.untrackTask(this);

		return null;
	}
}
