package com.ralrivo.simplemobilewifi2;

class ClosePageIfPresentRunnable implements Runnable { final SpotWiFi activity;
	
	ClosePageIfPresentRunnable(SpotWiFi act) {
		activity = act;
	}
	
	@Override
	public void run() {
		try {
			if (activity.findViewById(R.id.page_safe) != null) {
				activity.closePage();
			}
		} catch (Throwable error){
			Logger.logError(error);
		}
	}
	
}
