/*
 * Turns a chosen list index into a data-usage action. The index picks a string resource id from
 * dataUsageIds, and that id decides which SpotWiFi method runs with the stored anchor view.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class DataUsageClickHandler extends IndexedClickListener {

    final SpotWiFi owner;

    final Integer[] dataUsageIds;

    final View view;

    DataUsageClickHandler(SpotWiFi fi, Integer[] dataUsageIdsNum, View anchorView) {
        super(fi);
        this.owner = fi;
        this.dataUsageIds = dataUsageIdsNum;
        this.view = anchorView;
    }

    @Override
    public void onSelected(Integer i) {
        try {
            // An out-of-range index throws here and is only logged, and ids that match neither
            // case do nothing.
            int id = dataUsageIds[i];
            switch (id) {
                case R.string.total_usage:
                    owner.btnDataUsageTotal(view);
                    break;
                case R.string.usage_over_time:
                    owner.btnDataUsageOverTime(view);
                    break;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

}
