/*
 * Starts a map search. It reads the typed text, stores it lowercased as the activity's query,
 * closes the dialog, shows the hint, and runs SearchMapTask, which later hides the hint and shows
 * the result.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

/**
 * Handles search click events.
 */
class SearchClickListener implements View.OnClickListener {

    final SpotWiFi       activity;

    SearchClickListener(SpotWiFi activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        try {

            TextView searchText = (TextView)activity.findViewById(R.id.dialog_title);

            // A missing view or text gives an empty query rather than an exception.
            if (searchText != null && searchText.getText() != null) {
                activity.mapSearchQuery = searchText.getText().toString().toLowerCase();
            }
            else {
                activity.mapSearchQuery = "";
            }

            activity.dismissDialog(view);
            activity.showHint();

            AsyncTask<Void, Void, Void> task = new SearchMapTask(this, view);

            // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
            // the search start without waiting behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            else {
                task.execute(new Void[0]);
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
