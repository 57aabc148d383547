package com.ralrivo.simplemobilewifi2;

import android.view.View;

class PageCancelListener implements View.OnClickListener {
	
	final SpotWiFi activity;
	
	PageCancelListener(SpotWiFi act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		try {
			Logger.logInfo(">>> Page cancel");		
			activity.closePage();
		} catch (Throwable error){
			Logger.logError(error);
		}
	}
	
}
