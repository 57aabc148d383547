package com.ralrivo.simplemobilewifi2;

import android.view.View;

class PermissionRetryClickListener implements View.OnClickListener {
	final CameraCheckClickListener parent;
	PermissionRetryClickListener(CameraCheckClickListener parent){
		this.parent = parent;
	}
	@Override
	public void onClick(View button) {
		try {
			parent.activity.dismissDialog(button);
			parent.activity.scanQrCode();
		} catch (Throwable ex) {
			Logger.logError(ex);
		}
	}
}
