/*
 * Click handler for the contact form. It reads the email, name, message and send-log checkbox, and
 * checks that email and name are filled in. It then records the feedback and starts a
 * SendFeedbackTask in the background; the task later hides the progress hint shown here and
 * reports success or failure.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class ContactUsSendListener implements View.OnClickListener {
    final SpotWiFi activity;

    ContactUsSendListener(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.debug(">>> Contact us send");

            String email = "";
            String name = "";
            String message = "";
            EditText emailEditText = (EditText)activity.findViewById(R.id.contact_us_email);
            EditText nameEditText = (EditText)activity.findViewById(R.id.contact_us_name);
            EditText messageEditText = (EditText)activity.findViewById(R.id.contact_us_message);
            CheckBox sendLogCheckBox = (CheckBox)activity.findViewById(R.id.send_log_checkbox);

            // The send-log checkbox is not required at this point; only the three text fields must
            // exist.
            if (emailEditText == null || nameEditText == null || messageEditText == null)
                return;

            email = emailEditText.getText() == null ? "" : emailEditText.getText().toString();
            name = nameEditText.getText() == null ? "" : nameEditText.getText().toString();
            message = messageEditText.getText() == null ? "" : messageEditText.getText().toString();

            // Email is checked before name, so when both are empty only the email prompt appears;
            // an empty message is allowed.
            if (email.length() == 0)
                activity.showAlert(R.string.enter_email);
            else if (name.length() == 0)
                activity.showAlert(R.string.enter_name);
            else {
                // The recorded text combines the fields as name (email) - message, so name N,
                // email E and message M give "N (E) - M".
                SpotWiFi.app.getTrafficSamples().addFeedback("", "", 0.0, 0.0, 0L, name, email, 100, "", name + " (" + email + ") - " + message);

                activity.showHint();

                AsyncTask<Void, Void, Integer> sendTask = new SendFeedbackTask(this, sendLogCheckBox, name, email, message, v);

                // Thread pool execution keeps this task from queueing behind other AsyncTasks on
                // Honeycomb and later.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    sendTask.execute();

                activity.hideKeyboard();
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
