package com.ralrivo.simplemobilewifi2;

import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

class DurationSelectListener extends IndexedClickListener {
	final SpotWiFi spotWiFi;
	final ArrayList optionIds;
	DurationSelectListener(SpotWiFi activity, ArrayList optionIds){
		super(activity);
		this.spotWiFi = activity;
		this.optionIds = optionIds;
	}
	@Override
	public void onSelected(Integer position){
		try {
			switch((Integer)optionIds.get(position)){
				case R.string.whole_period:
					spotWiFi.periodType = 4;
					break;
				case R.string.whole_year:
					spotWiFi.periodType = 3;
					break;
				case R.string.whole_month:
					spotWiFi.periodType = 2;
					break;
				case R.string.whole_week:
					spotWiFi.periodType = 1;
					break;
				case R.string.today:
					spotWiFi.periodType = 0;
					break;
				default:
					break;
			}
			Button button3 = ((Button)spotWiFi.findViewById(R.id.btnDurationSelect));
			TextView txtPeriodStart = (TextView)spotWiFi.findViewById(R.id.txtPeriodStart);
			button3.setText(spotWiFi.getString((Integer)optionIds.get(position)));
			Long periodStart = spotWiFi.getPeriodStart(spotWiFi.periodType);
			String periodStr = "";
			if(periodStart > 0 && !spotWiFi.periodType.equals(4)){
				periodStr = DateFormat.format("MMM d, yyyy", new Date(periodStart * 1000)).toString();
				periodStr = spotWiFi.periodType.intValue()!=0 ? periodStr.substring(0, periodStr.lastIndexOf(", ")) : periodStr;
				periodStr = spotWiFi.getString(R.string.label_from) + " " + periodStr;
			}
			txtPeriodStart.setText(periodStr);
			
			spotWiFi.refreshUsage();
		} catch (Throwable ex){
			Logger.logError(ex);
		}
	}
}
