package com.ralrivo.simplemobilewifi2;

public abstract class QualityCheck
{
	protected AppManager app = null;

	public QualityCheck(AppManager app)
	{
		this.app = app;
	}
	
	public abstract Boolean runCheck() throws InterruptedException;

	public abstract Boolean runRetryCheck(Boolean lastResult) throws InterruptedException;
}
