package com.ralrivo.simplemobilewifi2;

import android.view.View;

class DismissDialogListener implements View.OnClickListener { final SpotWiFi activity;
	
	DismissDialogListener(SpotWiFi act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		try {
			activity.dismissDialog(v);
		} catch (Throwable error){
			Logger.logError(error);
		}
	}
	
}
