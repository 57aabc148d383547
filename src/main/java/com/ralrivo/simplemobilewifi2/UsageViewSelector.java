/*
 * Maps the chosen option, looked up by index in buttonChoices, to the total usage view or the
 * usage over time view on the activity, passing the view given at construction; any other resource
 * id does nothing.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class UsageViewSelector extends IndexedClickListener {

    private final SpotWiFi activity;
    private final Integer[] buttonChoices;
    private final View v;

    UsageViewSelector(SpotWiFi activity, Integer[] buttonChoices, View v) {
        super(activity);
        this.activity = activity;
        this.buttonChoices = buttonChoices;
        this.v = v;
    }

    @Override
    public void onSelected(Integer i) {
        try {
            switch (buttonChoices[i]) {
                case R.string.total_usage:
                    activity.btnUsageTotal(v);
                    break;
                case R.string.usage_over_time:
                    activity.btnUsageOverTime(v);
                    break;
            }
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
