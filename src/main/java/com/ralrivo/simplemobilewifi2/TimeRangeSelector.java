/*
 * Applies a chosen usage period. The picked string resource id maps to a periodType from 0 to 4,
 * and its label goes on the period button. A "since" date is shown for every period except the
 * whole period, and usage is refreshed.
 */
package com.ralrivo.simplemobilewifi2;

import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

class TimeRangeSelector extends IndexedClickListener {

    private final SpotWiFi activity;
    private final ArrayList identMethod;

    TimeRangeSelector(SpotWiFi activity, ArrayList identMethod) {
        super(activity);
        this.activity = activity;
        this.identMethod = identMethod;
    }

    @Override
    public void onSelected(Integer i) {
        try {
            // The list holds string resource ids as Integer values; an id outside the five cases
            // leaves periodType unchanged.
            switch ((Integer) identMethod.get(i)) {
                case R.string.today:
                    activity.periodType = 0;
                    break;
                case R.string.whole_week:
                    activity.periodType = 1;
                    break;
                case R.string.whole_month:
                    activity.periodType = 2;
                    break;
                case R.string.whole_year:
                    activity.periodType = 3;
                    break;
                case R.string.whole_period:
                    activity.periodType = 4;
                    break;
            }
            Button button = activity.findViewById(R.id.period_button);
            TextView input = activity.findViewById(R.id.period_start);
            button.setText(activity.getString((Integer) identMethod.get(i)));
            Long periodStart = activity.getPeriodStart(activity.periodType);
            String periodText = "";
            // The start is multiplied by 1000 to build the Date, so it is taken as seconds; a
            // start of zero or less, or type 4, leaves the text empty.
            if (periodStart > 0 && !activity.periodType.equals(4)) {
                String text = (activity.periodType.intValue() == 0) ? DateFormat.format("MMM d, yyyy", new Date(periodStart * 1000L)).toString() : DateFormat.format("MMM d, yyyy", new Date(periodStart * 1000L)).toString();
                // For the week, month and year periods, only the text before the last ", " is
                // kept, so the pattern MMM d, yyyy shows just the month and day; today keeps the
                // full date.
                if (activity.periodType.intValue() != 0) {
                    int x = text.lastIndexOf(", ");
                    text = text.substring(0, x);
                }
                periodText = activity.getString(R.string.since) + " " + text;
            }
            input.setText(periodText);
            activity.refreshUsage();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
