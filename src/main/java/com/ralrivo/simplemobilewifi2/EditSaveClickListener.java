/*
 * Saves the edit form for one hotspot entry. It reads the title, notes and password views and
 * picks the value to store as the password from the entry's SSID and security type. It then
 * rewrites the stored preapproved record with the new title, notes and password, copying the
 * record's other fields. When the notes are blank it starts a HotspotAddressTask, which reads the
 * activity through this listener's activity field. Last, it refreshes the views, returns to the
 * home page and posts the refresh runnable.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

class EditSaveClickListener implements View.OnClickListener {

    final SpotWiFi activity;
    private final HotspotListItem entry;
    private final Boolean keepNumber;

    EditSaveClickListener(SpotWiFi activity, HotspotListItem entry, Boolean keepNumber) {
        this.activity = activity;
        this.entry = entry;
        this.keepNumber = keepNumber;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.info(">>> Edit save");

            TextView title = activity.findViewById(R.id.title);
            TextView notes = activity.findViewById(R.id.notes);
            Button identRequired = activity.findViewById(R.id.identification_required);
            Button identMethod = activity.findViewById(R.id.identification_method);
            EditText identId1 = activity.findViewById(R.id.identification_id1);
            EditText identId2 = activity.findViewById(R.id.identification_id2);
            EditText identPassword = activity.findViewById(R.id.identification_password);

            // If any of these three views is missing, the click does nothing; a missing EAP view
            // later ends in the catch and is logged.
            if (title != null && notes != null && identPassword != null) {
                String titleText = title.getText() == null ? "" : title.getText().toString();
                if (titleText.length() == 0) {
                    // A blank title falls back to the subtitle with its first letter upper-cased,
                    // so "office" becomes "Office"; an empty subtitle throws and is logged.
                    titleText = entry.subtitle.substring(0, 1).toUpperCase() + entry.subtitle.substring(1);
                }

                String ident = notes.getText() == null ? "" : notes.getText().toString();

                String password = identPassword.getText() == null ? "" : identPassword.getText().toString();

                // The stored password is chosen in this order: empty for an entry without an SSID,
                // the SSID itself when keepNumber is set, joined credentials for an EAP network,
                // and otherwise the typed text.
                if (entry.ssid.length() == 0) {
                    password = "";
                } else if (keepNumber) {

                    password = entry.ssid;
                } else if (SpotWiFi.app.getScanCache().getSecurityOf("", entry.ssid).equals("EAP")) {

                    // Unset views count as empty strings, and a method equal to the
                    // eap_phase2_none label is stored as no method.
                    String requiredText = identRequired.getText() == null ? "" : identRequired.getText().toString();
                    String methodText = identMethod.getText() == null ? "" : identMethod.getText().toString();
                    String id1Text = identId1.getText() == null ? "" : identId1.getText().toString();
                    String id2Text = identId2.getText() == null ? "" : identId2.getText().toString();
                    String methodValue = methodText.equals(activity.getString(R.string.eap_phase2_none)) ? "" : methodText;

                    // Combine the identification fields into the stored password
                    password = SpotWiFi.app.getScanCache().getEapConfigurator().joinCredentials(id1Text, password, requiredText, methodValue, id2Text);
                } else if (password.length() < 8) {
                    // A typed password shorter than eight characters shows an alert and returns
                    // before anything is saved or any page changes.
                    activity.showAlert(R.string.invalid_wlan_password);
                    return;
                }

                // Only an existing preapproved record is rewritten. Every field except the title,
                // notes, password and the value passed as 0L is copied from it, and the cell
                // filter is decrypted before it is passed back.
                ConnectionInfo priority = SpotWiFi.app.getCallStats().getPreapprovedById(entry.hotspot.id);
                if (priority != null) {

                    Long saveId = SpotWiFi.app.getCallStats().addPreapprovedWithBssids(priority.priority, titleText, ident, priority.address, priority.enabled, priority.tagList, priority.ssidFilter, password,
                            SpotWiFi.app.getDataProvider().decryptString(priority.cellFilter),
                            priority.latitude, priority.longitude, priority.startTime, 0L, priority.signalLevel, priority.endOffset, priority.minDuration, priority.maxDuration, priority.interval,
                            priority.minDistance, priority.notes, priority.createdAt, priority.maxDistance, priority.extra,
                            priority.maxBytes, priority.usedTime, priority.startOffset, true);

                    // A nonzero id means a record was saved; blank notes then start a background
                    // lookup that fills them with an address.
                    if (saveId != 0L && ident.trim().length() == 0) {
                        HotspotAddressTask task = new HotspotAddressTask(this, saveId, password);
                        task.execute();
                    }
                }

                activity.updateConnectedView();
                if (activity.getSelectedId() == entry.hotspot.id) {
                    activity.refreshHotspot(entry.hotspot.id);
                }
                activity.markChanged(true);
                activity.activeTabId = R.id.page_home;
                activity.showHomeScreen(true);
                activity.reloadHotspots();
                activity.clearFilter();
                activity.closePages();

                // Removing before posting leaves at most one pending refreshRunnable, and the zero
                // delay runs it on the handler's next pass.
                activity.handler.removeCallbacks(activity.refreshRunnable);
                activity.handler.postDelayed(activity.refreshRunnable, 0);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

}
