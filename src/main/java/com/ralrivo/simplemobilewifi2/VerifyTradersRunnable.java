package com.ralrivo.simplemobilewifi2;

class VerifyTradersRunnable implements Runnable
{
	final PreapprovalManager manager;

	VerifyTradersRunnable(PreapprovalManager manager) { this.manager = manager; }

	public void run()
	{
		try { new VerifyTradersTask(this).execute(new Void[0]); }
		catch (Throwable t) { Logger.logError(t); }
		finally { LockManager.abandonLocks(); }
	}
}
