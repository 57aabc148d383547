package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

class PasswordVisibilityListener implements View.OnClickListener {
    final SpotWiFi spotWiFi;
    final TextView passwordField;

    PasswordVisibilityListener(SpotWiFi pThis, TextView textview) {
        spotWiFi = pThis;
        passwordField = textview;
    }

    @Override
    public void onClick(View view) {
        try {
            Integer integer = Integer.valueOf(passwordField.getSelectionEnd());
            if (((CheckBox) view).isChecked())
                passwordField.setInputType(145);
            else
                passwordField.setInputType(129);
        } catch (Throwable throwable) {
        }
    }
}
