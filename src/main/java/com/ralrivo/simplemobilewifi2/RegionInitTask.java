package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

// builds the regions of the geo util in a background task
class RegionInitTask extends AsyncTask<Void, Void, Void> {
    final GeoUtil owner;

    RegionInitTask(GeoUtil owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... nothing) {
        AsyncTaskMonitor.trackTask(this, "InitRegions");
        try {this.owner.initRegions();} catch (Throwable ex) {Logger.logException(ex);}
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
