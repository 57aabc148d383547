package com.ralrivo.simplemobilewifi2;

import android.view.View;

class DismissDialogListener2 implements View.OnClickListener {
    final SpotWiFi activity;

    DismissDialogListener2(SpotWiFi activity) {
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
