package com.ralrivo.simplemobilewifi2;

import android.content.pm.PackageManager;
import android.view.View;

class CameraCheckClickListener implements View.OnClickListener {
	final SpotWiFi activity;
	CameraCheckClickListener(SpotWiFi activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View button) {
		try {
			activity.dismissDialog(button);
			if(!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)){
				activity.showDialog(R.string.error_label, R.string.error_no_camera, new PermissionRetryClickListener(this));
			}
			else {
				activity.scanQrCode();
			}
		} catch (Throwable ex) {
			Logger.logError(ex);
		}
	}
}
