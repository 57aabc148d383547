/*
 * Dialog button handler that closes the dialog holding the clicked view and then starts sending
 * the log with an empty message.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;

class SendLogDialogListener implements View.OnClickListener {
    final SpotWiFi activity;

    SendLogDialogListener(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.dismissDialog(view);
            activity.sendLog(view, "");
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
