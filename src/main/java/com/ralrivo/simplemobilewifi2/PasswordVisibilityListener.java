/*
 * Switches a password field between readable and masked input each time the CheckBox passed as the
 * clicked view is toggled.
 */
package com.ralrivo.simplemobilewifi2;

import android.text.InputType;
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
            // Checked gives TYPE_TEXT_VARIATION_VISIBLE_PASSWORD and unchecked gives
            // TYPE_TEXT_VARIATION_PASSWORD, each combined with TYPE_CLASS_TEXT. A view that is not
            // a CheckBox throws ClassCastException, which is swallowed without logging.
            if (((CheckBox) view).isChecked())
                passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            else
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } catch (Throwable throwable) {
        }
    }
}
