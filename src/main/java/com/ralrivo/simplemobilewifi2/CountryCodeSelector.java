/*
 * Handles a pick from a country list dialog: the chosen entry's last space-separated word is shown
 * on the dialog button, and focus moves to the area code input.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.TextView;

class CountryCodeSelector extends IndexedClickListener {

    private final CountryCodeDialogRunnable dialogRunnable;
    private final String[] countries;
    private final TextView textDialogButton;
    private final TextView inputAreaCode;

    CountryCodeSelector(CountryCodeDialogRunnable dialogRunnable, String[] countries, TextView textDialogButton, TextView inputAreaCode) {
        super(dialogRunnable.activity);
        this.dialogRunnable = dialogRunnable;
        this.countries = countries;
        this.textDialogButton = textDialogButton;
        this.inputAreaCode = inputAreaCode;
    }

    @Override
    public void onSelected(Integer which) {
        try {
            String code = countries[which];
            // Only the last token is kept, so an entry such as "Spain +34" yields "+34"; a bad
            // index or a null entry is swallowed by the empty catch.
            final String[] codeSubparts = code.split(" ");
            code = codeSubparts[codeSubparts.length - 1];
            textDialogButton.setText(code);
            inputAreaCode.requestFocus();
        } catch (Throwable ignored) {
        }
    }

}
