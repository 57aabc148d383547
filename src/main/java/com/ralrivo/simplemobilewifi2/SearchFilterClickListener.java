/*
 * Applies a list filter: the dialog's text is stored lowercased, the dialog is closed, and the
 * list is marked for refresh and updated.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.TextView;

/**
 * Handles filter click events.
 */
class SearchFilterClickListener implements View.OnClickListener {

    final SpotWiFi       activity;

    SearchFilterClickListener(SpotWiFi activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        try {

            TextView filterText = (TextView)activity.findViewById(R.id.dialog_title);
            // If the view is missing, the exception is logged and the previous filter text stays
            // in place.
            activity.filterText = filterText.getText().toString().toLowerCase();

            activity.dismissDialog(view);
            activity.listNeedsRefresh = true;
            activity.updateList();
        }
        catch (Throwable ex) {

            Logger.logError(ex);
        }
    }
}
