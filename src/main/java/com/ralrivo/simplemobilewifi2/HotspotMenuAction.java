package com.ralrivo.simplemobilewifi2;

import android.view.View;

import java.util.ArrayList;

class HotspotMenuAction extends IndexedClickListener {
			
	final SpotWiFi activity;
	final ArrayList menuIds;
	final View anchorView;
	final BxLibrary.Hotspot hotspot;
	
	HotspotMenuAction(SpotWiFi act, 
			ArrayList ids, View view, BxLibrary.Hotspot hotspot2) {
		super(act);
		activity = act;
		menuIds = ids;
		anchorView = view;
		hotspot = hotspot2;
	}
	
	@Override
	public void onSelected(Integer index) {
		try {			
			switch ((Integer)menuIds.get(index)) {
				case 2131099906 :
					activity.btnListShowOnMap(anchorView, hotspot);
					break;
				case 2131099907 :
					activity.btnListInfo(anchorView, hotspot);
					break;
				case 2131099908 :
					activity.showDirections(anchorView, hotspot);
					break;
				case 2131099909 :
					activity.btnListBlock(anchorView, hotspot);
					break;
				case 2131099912 :
					activity.btnListUnblock(anchorView, hotspot);
					break;
				case 2131099915 :
					activity.btnListForget(anchorView, hotspot);
					break;
				case 2131099918 :
					activity.editHotspot(anchorView, hotspot);
					break;
				case 2131099919 :
					activity.showSharePage(anchorView, hotspot);
					break;
			} 
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}
	
}
