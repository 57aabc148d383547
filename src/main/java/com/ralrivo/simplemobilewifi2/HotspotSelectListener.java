package com.ralrivo.simplemobilewifi2;

import android.view.View;

class HotspotSelectListener implements android.view.View.OnClickListener {
	
	final HotspotListDialog owner;
	final Long hotspotId;
	
	HotspotSelectListener(HotspotListDialog dialog, Long selectedHotspotId) {
		owner = dialog;
		hotspotId = selectedHotspotId;
	}
	
	@Override
	public void onClick(View v) {		
		try {
			owner.activity.dismissDialog(v);
			
			for (BxLibrary.Hotspot hotspot : (java.util.ArrayList<BxLibrary.Hotspot>) SpotWiFi.bxLibrary.getHotspots()) {
				if (hotspot.id.equals(hotspotId)) {
					owner.activity.showEditPage(owner.activity.createHotspotItem(hotspot, SpotWiFi.app.getCallStats().getPreapprovedById(hotspot.id)));
					break;
				}
			}
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}
	
}
