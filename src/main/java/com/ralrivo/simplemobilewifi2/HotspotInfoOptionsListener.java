package com.ralrivo.simplemobilewifi2;

import android.view.View;

import java.util.ArrayList;

class HotspotInfoOptionsListener extends IndexedClickListener {
	final SpotWiFi spotWiFi;
	final ArrayList optionIds;
	final View view;
	final BxLibrary.Hotspot hotspot;
	HotspotInfoOptionsListener(SpotWiFi activity, ArrayList optionIds, View view, BxLibrary.Hotspot hotspot){
		super(activity);
		this.spotWiFi = activity;
		this.optionIds = optionIds;
		this.view = view;
		this.hotspot = hotspot;
	}
	@Override
	public void onSelected(Integer position){
		try {
			switch ((Integer)optionIds.get(position)){
				case R.string.list_show_on_map:
					spotWiFi.btnListShowOnMap(view, hotspot);
					break;
				case R.string.list_info:
					spotWiFi.btnListInfo(view, hotspot);
					break;
				case R.string.list_directions:
					spotWiFi.showDirections(view, hotspot);
					break;
				case R.string.list_block:
					spotWiFi.btnListBlock(view, hotspot);
					break;
				case R.string.list_unblock:
					spotWiFi.btnListUnblock(view, hotspot);
					break;
				case R.string.list_forget:
					spotWiFi.btnListForget(view, hotspot);
					break;
				case R.string.list_edit:
					spotWiFi.editHotspot(view, hotspot);
					break;
				case R.string.list_share:
					spotWiFi.showSharePage(view, hotspot);
					break;
			}
		} catch (Throwable ex) {
			Logger.logError(ex);
		}
	}
}
