/*
 * Switches both password fields between masked and visible input, following the checkbox that was
 * clicked, and keeps each field's cursor position across the switch.
 */
package com.ralrivo.simplemobilewifi2;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class ChangePasswordVisibilityListener implements View.OnClickListener {
    final SpotWiFi activity;
    final EditText passwordField;
    final EditText confirmPasswordField;

    ChangePasswordVisibilityListener(SpotWiFi activity, EditText passwordField, EditText confirmPasswordField) {
        this.activity = activity;
        this.passwordField = passwordField;
        this.confirmPasswordField = confirmPasswordField;
    }

    @Override
    public void onClick(View v) {
        try {
            // The cursor end is saved before the input type changes and restored afterwards, so
            // the caret stays where the user left it.
            Integer selectionPosition = passwordField.getSelectionEnd();

            // Checked means plain visible text; unchecked masks the characters as a password.
            if (((CheckBox)v).isChecked())
                passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            else
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.setSelection(selectionPosition);

            // The same save, switch and restore sequence is repeated for the confirmation field.
            selectionPosition = confirmPasswordField.getSelectionEnd();

            if (((CheckBox) v).isChecked())
                confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            else
                confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordField.setSelection(selectionPosition);
        } catch (Throwable e) {}
    }
}
