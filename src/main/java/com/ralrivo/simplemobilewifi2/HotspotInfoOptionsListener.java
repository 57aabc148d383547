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
				case 2131099906:
					spotWiFi.btnListShowOnMap(view, hotspot);
					break;
				case 2131099907:
					spotWiFi.btnListInfo(view, hotspot);
					break;
				case 2131099908:
					spotWiFi.showDirections(view, hotspot);
					break;
				case 2131099909:
					spotWiFi.btnListBlock(view, hotspot);
					break;
				case 2131099912:
					spotWiFi.btnListUnblock(view, hotspot);
					break;
				case 2131099915:
					spotWiFi.btnListForget(view, hotspot);
					break;
				case 2131099918:
					spotWiFi.editHotspot(view, hotspot);
					break;
				case 2131099919:
					spotWiFi.showSharePage(view, hotspot);
					break;
			}
		} catch (Throwable ex) {
			Logger.logError(ex);
		}
	}
}
