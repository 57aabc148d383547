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
            int id = dataUsageIds[i];
            switch (id) {
                case 2131099804:
                    owner.btnDataUsageTotal(view);
                    break;
                case 2131099805:
                    owner.btnDataUsageOverTime(view);
                    break;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

}
