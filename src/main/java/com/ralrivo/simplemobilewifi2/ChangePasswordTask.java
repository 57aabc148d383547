/*
 * Sends a password change request in the background and reports the outcome on the UI thread. The
 * background step returns an empty string on success or the server's message on rejection.
 * showPasswordResult branches on that string: non-empty text is shown as an error, and empty text
 * closes the form and shows a confirmation toast.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePasswordTask extends AsyncTask<Void, Void, String> {
    final String oldPassword;
    final String newPassword;
    final View view;

    final ChangePasswordListener listener;

    ChangePasswordTask(ChangePasswordListener listener, String oldPassword, String newPassword, View view) {
        this.listener = listener;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.view = view;
    }

    @Override
    protected String doInBackground(Void... p) {
        return changePassword(p);
    }

    @Override
    protected void onPostExecute(String result) {
        showPasswordResult(result);
    }

    protected String changePassword(Void... p) {
        AsyncTaskMonitor.trackTask(this, "ChangePassword");
        String result = "";

        try {
            // Change the password
            String changePasswordResult = SpotWiFi.app.getCacheStore().changePassword(oldPassword, newPassword);
            JSONObject json = SpotWiFi.app.getCacheStore().parseResponse(changePasswordResult);
            // A "mid" of 1000 means success; any other value, say 1001, makes the "mes" text the
            // result shown to the user.
            if (Integer.valueOf(json.getInt("mid")) != 1000L)
                result = json.getString("mes");
            else
                SpotWiFi.bxLibrary.setCredentials(SpotWiFi.app.getReportBuilder().getUsername(), newPassword);
        } catch (JSONException e) {
            Logger.debug("Change Password: " + e.toString());
        } catch (Throwable e) {
            Logger.error(e, false);
        }

        AsyncTaskMonitor.untrackTask(this);

        return result;
    }

    protected void showPasswordResult(String result) {
        try {
            listener.activity.hideHint();

            if (result.length() > 0) {
                listener.activity.showErrorText(result);
            } else {
                // Success restores the drawer menu, clears the page stack and hides the keyboard
                // before the toast is shown.
                listener.activity.showDrawerMenu();
                listener.activity.clearPageStack();
                listener.activity.hideKeyboard();
                Toast alert = Toast.makeText(view.getContext(), view.getContext().getString(R.string.password_changed), Toast.LENGTH_LONG);
                alert.show();
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
