package com.ralrivo.simplemobilewifi2;

import java.util.concurrent.TimeoutException;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	final SpotWiFi activity;
	CrashHandler(SpotWiFi activity){
		this.activity = activity;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			if(!(throwable instanceof TimeoutException) && !(throwable instanceof OutOfMemoryError) && !(throwable instanceof IllegalStateException) && !(throwable instanceof InternalError))
				Logger.logError("UNCAUGHT", throwable);
		} catch (Throwable ex){
			//ignore
		}
	}
}
