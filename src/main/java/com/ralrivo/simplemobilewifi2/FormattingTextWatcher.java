/*
 * Phone number watcher that reformats an EditText as the user types. It uses the activity's
 * formatPhoneNumber and keeps the previous value in the activity's lastPhoneText field.
 */
package com.ralrivo.simplemobilewifi2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class FormattingTextWatcher implements TextWatcher {
    final SpotWiFi activity;
    final EditText field;

    FormattingTextWatcher(SpotWiFi activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            String value = field.getText().toString();

            // Formatting only runs when the text grew by extending the previous value, as when
            // typing at the end; deletions and edits in the middle just record the new text.
            if (!value.equals(activity.lastPhoneText) && value.startsWith(activity.lastPhoneText)) {
                if (value.length() > 0) {
                    String formattedNumber = activity.formatPhoneNumber(value);

                    if (formattedNumber.length() > 0 && !value.equals(formattedNumber)) {
                        field.setText(formattedNumber);
                        // Selects the characters the formatter added past the typed length; a
                        // typed length of 4 and a formatted length of 5 select the range 4 to 5.
                        field.setSelection(value.length(), formattedNumber.length());
                        // setText re-enters this watcher before this line runs, so the raw typed
                        // value, not the formatted text, is what stays stored.
                        activity.lastPhoneText = value;
                    } else
                        activity.lastPhoneText = field.getText().toString();
                } else
                    activity.lastPhoneText = field.getText().toString();
            } else
                activity.lastPhoneText = field.getText().toString();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
