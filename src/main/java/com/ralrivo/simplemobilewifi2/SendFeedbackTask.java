/*
 * Calls the cache store's upload in the background, also sends the app log tagged with the
 * sender's details when the send-log box is checked, then reports the outcome. The result is 0 for
 * success or the feedback_fail string resource. showFeedbackResult shows a toast for 0, or
 * otherwise an alert with that resource.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

class SendFeedbackTask extends AsyncTask<Void, Void, Integer> {

    final String name;
    final String email;
    final String message;

    final View view;
    final ContactUsSendListener listener;
    final CheckBox checkBox;

    SendFeedbackTask(ContactUsSendListener listener, CheckBox checkBox, String name, String email, String message, View view) {
        this.listener = listener;
        this.checkBox = checkBox;
        this.name = name;
        this.email = email;
        this.message = message;
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Void... p) {
        return sendFeedback(p);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showFeedbackResult(result);
    }

    protected Integer sendFeedback(Void... p) {
        AsyncTaskMonitor.trackTask(this, "SendFeedback");
        Integer result = 0;

        try {
            // Send feedback
            SpotWiFi.app.getCacheStore().upload();

            if (checkBox.isChecked()) {
                // The log text uses the same name (email) - message form as the recorded feedback.
                SpotWiFi.bxLibrary.sendLog(name + " (" + email + ") - " + message);
            }
        } catch (Throwable e) {
            // A failure in either the upload or the log send gives the same failure message.
            result = R.string.feedback_fail;
        }

        AsyncTaskMonitor.untrackTask(this);
        return result;
    }

    protected void showFeedbackResult(Integer result) {
        try {
            listener.activity.hideHint();

            if (result == 0) {
                Toast alert = Toast.makeText(view.getContext(), view.getContext().getString(R.string.feedback_sent), Toast.LENGTH_LONG);
                alert.show();
            } else {
                listener.activity.showAlert(result);
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
