/*
 * Logs the user out in the background and then updates the UI. The background step backs up
 * settings, clears the credentials and resets several local stores. It returns an empty string on
 * success or the exception text on failure. showLogoutResult then shows that text as an error, or
 * moves to the next screen and shows a toast.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

class LogoutTask extends AsyncTask<Void, Void, String> {
    final AccountScreen parent;
    final View view;

    LogoutTask(AccountScreen parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    protected String doInBackground(Void... p) {
        return logout(p);
    }

    @Override
    protected void onPostExecute(String result) {
        showLogoutResult(result);
    }

    protected String logout(Void... p) {
        AsyncTaskMonitor.trackTask(this, "Logout");

        String result = "";

        try {
            // Log out
            SpotWiFi.app.getSettingsBackup().backup(true, true, true, true, null);
            SpotWiFi.bxLibrary.setCredentials("", "");

            SpotWiFi.app.getAppSamples().reset();

            SpotWiFi.app.getWifiDatabase().reset();

            SpotWiFi.app.getTrafficStats().removeFrequents();

            SpotWiFi.app.getWifiStats().removeAll();

            SpotWiFi.app.getCallStats().removePreapprovedsByEditable(false, true);

            SpotWiFi.app.getCalendarSamples().clearTraders();

            SpotWiFi.app.getEventBuffer().clear(0L);
        } catch (Throwable e) {
            Logger.error(e);
            result = e.toString();
        }

        AsyncTaskMonitor.untrackTask(this);

        return result;
    }

    protected void showLogoutResult(String result) {
        try {
            parent.activity.hideHint();

            if (result.length() > 0) {
                parent.activity.showErrorText(result);
            } else {
                parent.activity.showDrawerMenu();

                // Account types 2 and 3 go to registration with FirstTimeRegistration set to
                // false; every other type returns to the account page.
                if (parent.activity.accountType == 2 || parent.activity.accountType == 3) {
                    SpotWiFi.app.getPreferences().putBoolean("FirstTimeRegistration", false);
                    SpotWiFi.app.getPreferences().commit();
                    parent.activity.showRegistrationPage();
                } else
                    parent.activity.btnAccount(parent.activity.menuList);

                // The current page is popped after the next screen has been shown.
                parent.activity.popPage();

                Toast alert = Toast.makeText(view.getContext(), view.getContext().getString(R.string.have_been_logged_out), Toast.LENGTH_LONG);
                alert.show();
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
