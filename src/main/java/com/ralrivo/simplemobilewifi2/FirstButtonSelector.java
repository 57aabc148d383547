/*
 * Sets the identification_required button to the string resource at the picked index of the array
 * given at construction; a bad index or a missing button is logged.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.Button;

class FirstButtonSelector extends IndexedClickListener {

    private final SpotWiFi activity;
    private final Integer[] identRequired;

    FirstButtonSelector(SpotWiFi activity, Integer[] identRequired) {
        super(activity);
        this.activity = activity;
        this.identRequired = identRequired;
    }

    @Override
    public void onSelected(Integer i) {
        try {
            Button identRequired = activity.findViewById(R.id.identification_required);
            identRequired.setText(activity.getString(this.identRequired[i]));
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
