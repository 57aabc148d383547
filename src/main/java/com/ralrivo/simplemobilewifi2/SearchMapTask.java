/*
 * Looks up places matching the activity's search query in the background. Back on the UI thread,
 * it reports the first match in a toast and moves the map to it, or reports that nothing was
 * found. Results pass from doInBackground to onPostExecute through the results field, not the
 * return value.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

class SearchMapTask extends AsyncTask<Void,Void,Void> {

    final SearchClickListener clickListener;
    final View                anchorView;
    /**
     * Stays null if the lookup throws, which showSearchResults treats the same as an empty list.
     */
    private ArrayList         results = null;

    SearchMapTask(SearchClickListener clickListener, View anchorView) {
        this.clickListener = clickListener;
        this.anchorView = anchorView;
    }

    @Override
    protected Void doInBackground(Void... params) {

        AsyncTaskMonitor.trackTask(this, "SearchMap");

        try {

            // The query was already lowercased by SearchClickListener before this task started.
            results = SpotWiFi.app.getPerformanceMonitor().getCoordinatesByName(this.clickListener.activity.mapSearchQuery, true, 0d, 0d);
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // Runs on the UI thread, so the toasts and map changes below happen there.
        showSearchResults(result);
    }

    protected void showSearchResults(Void result) {

        // Shows the first result and centers the map on it.
        //
        try {

            this.clickListener.activity.hideHint();

            if(this.results != null && this.results.size() > 0) {

                // The loop ends with break, so only the first result is shown.
                for(Object result0 : this.results) {

                    LocationResult r = (LocationResult)result0;
                    Toast.makeText(this.anchorView.getContext(), r.address, Toast.LENGTH_LONG).show();

                    GoogleMap mapObj = this.clickListener.activity.getMap();

                    if(mapObj != null) {

                        CameraUpdate centerUpdate = CameraUpdateFactory.newLatLng(new LatLng(r.latitude, r.longitude));
                        // A second camera update is made from the fixed value 15.0F; both updates
                        // are passed to the map object in turn, with the centering one first.
                        CameraUpdate zoomUpdate = CameraUpdateFactory.a(15.0F);

                        mapObj.a(centerUpdate);
                        mapObj.b(zoomUpdate);
                    }

                    // Set once the first result is shown, even when no map object is available.
                    this.clickListener.activity.searchState = 2;

                    break;
                }
            }
            else {

                Toast.makeText(this.anchorView.getContext(), this.anchorView.getContext().getString(R.string.search_no_results), Toast.LENGTH_LONG).show();
            }
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }
    }
}
