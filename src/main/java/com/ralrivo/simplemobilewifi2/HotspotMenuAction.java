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
				case R.string.list_show_on_map :
					activity.btnListShowOnMap(anchorView, hotspot);
					break;
				case R.string.list_info :
					activity.btnListInfo(anchorView, hotspot);
					break;
				case R.string.list_directions :
					activity.showDirections(anchorView, hotspot);
					break;
				case R.string.list_block :
					activity.btnListBlock(anchorView, hotspot);
					break;
				case R.string.list_unblock :
					activity.btnListUnblock(anchorView, hotspot);
					break;
				case R.string.list_forget :
					activity.btnListForget(anchorView, hotspot);
					break;
				case R.string.list_edit :
					activity.editHotspot(anchorView, hotspot);
					break;
				case R.string.list_share :
					activity.showSharePage(anchorView, hotspot);
					break;
			} 
		} catch (Throwable error) {
			Logger.logError(error);
		}
	}
	
}
