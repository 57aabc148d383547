/*
 * Switches a password field between visible and masked text when its checkbox is clicked.
 */
package com.ralrivo.simplemobilewifi2;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class PasswordToggleListener implements View.OnClickListener {

    private final SpotWiFi activity;
    private final EditText passwordField;

    PasswordToggleListener(SpotWiFi activity, EditText passwordField) {
        this.activity = activity;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(View v) {
        try {
            // Show or hide the password while keeping the cursor position
            Integer i = passwordField.getSelectionEnd();
            // The clicked view must be a CheckBox; checked selects the visible variant, and
            // unchecked selects the masked one.
            if (((CheckBox) v).isChecked()) {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            passwordField.setSelection(i);
        } catch (Throwable ignored) {
        }
    }

}
