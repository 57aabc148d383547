package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	final SpotWiFi activity;
	final ArrayList items;
	final IndexedAction callback;
	ListItemClickListener(SpotWiFi activity, ArrayList items, IndexedAction callback){
		this.activity = activity;
		this.items = items;
		this.callback = callback;
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		try {
			Logger.log(">>> Dialog item clicked: \"" + ((DetailRowItem)items.get(position)).title + "\"");
			activity.closeDialog();
			callback.onSelected(position);
		} catch (Throwable ex) {
			Logger.logError(ex);
		}
	}
}
