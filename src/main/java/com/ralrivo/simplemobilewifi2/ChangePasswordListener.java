/*
 * Click handler for the change-password form. It reads the old password and the confirmation
 * field, shows the progress hint and starts a ChangePasswordTask; when that task completes, it
 * hides the hint and shows the outcome.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

class ChangePasswordListener implements View.OnClickListener {

    final SpotWiFi activity;

    ChangePasswordListener(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Logger.debug(">>> Change password ok");

            String oldPassword = "";
            String newPassword = "";
            EditText oldPasswordView = (EditText)activity.findViewById(R.id.old_password);
            // The new password is taken from the confirmation field.
            EditText newPasswordView = (EditText)activity.findViewById(R.id.confirm_password);

            // If either field is absent from the current layout, the handler does nothing and
            // shows no hint.
            if (oldPasswordView == null || newPasswordView == null)
                return;

            oldPassword = oldPasswordView.getText() == null ? "" : oldPasswordView.getText().toString();
            newPassword = newPasswordView.getText() == null ? "" : newPasswordView.getText().toString();

            activity.showHint();

            AsyncTask<Void, Void, String> task = new ChangePasswordTask(this, oldPassword, newPassword, v);

            // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor,
            // so the thread pool executor is used to keep this task from waiting behind others.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else
                task.execute();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
