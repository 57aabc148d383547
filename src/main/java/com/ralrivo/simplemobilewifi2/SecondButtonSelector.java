/*
 * Sets the identification_method button to the string resource at the chosen index;
 * EditSaveClickListener later reads that text and treats the eap_phase2_none label as no method.
 */
package com.ralrivo.simplemobilewifi2;

import android.widget.Button;

class SecondButtonSelector extends IndexedClickListener {

    private final SpotWiFi activity;
    private final Integer[] identMethod;

    SecondButtonSelector(SpotWiFi activity, Integer[] identMethod) {
        super(activity);
        this.activity = activity;
        this.identMethod = identMethod;
    }

    @Override
    public void onSelected(Integer i) {
        try {
            Button identMethod = activity.findViewById(R.id.identification_method);
            identMethod.setText(activity.getString(this.identMethod[i]));
        } catch (Throwable t) {
            Logger.error(t);
        }
    }
}
