package com.ralrivo.simplemobilewifi2;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.InflateException;
import android.view.ViewGroup;

class CacheInitTask extends AsyncTask<Void, Void, Void> {

    final StartupRunnable startup;

    CacheInitTask(StartupRunnable startup) {
        this.startup = startup;
    }

    @Override
    protected Void doInBackground(Void... params) {

        AsyncTaskMonitor.trackTask(this, "InitCache");

        try {
            this.startup.activity.cacheDialog(this.startup.activity.createTintedIcon(Color.WHITE, 2130903040, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));

            this.startup.activity.cachePage(this.startup.activity.createTintedIcon(Color.WHITE, 2130903067, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.startup.activity.cachePage(this.startup.activity.createTintedIcon(Color.WHITE, 2130903067, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Some other views used as dialogs or frequently used page overlays:
            //
            for (Integer viewId : new Integer[]{2130903044, 2130903046, 2130903068}) {

                if (this.startup.activity.dialogViewCache.get(viewId) == null) {
                    this.startup.activity.dialogViewCache.put(viewId, this.startup.activity.createTintedIcon(Color.WHITE, viewId, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            // Preload frequently used drawables:
            //
            this.startup.activity.cacheDrawable(2130837730);
            this.startup.activity.cacheDrawable(2130837731);
            this.startup.activity.cacheDrawable(2130837732);
            this.startup.activity.cacheDrawable(2130837733);
            this.startup.activity.cacheDrawable(2130837734);
            this.startup.activity.cacheDrawable(2130837736);
            this.startup.activity.cacheDrawable(2130837737);
            this.startup.activity.cacheDrawable(2130837738);
            this.startup.activity.cacheDrawable(2130837739);
            this.startup.activity.cacheDrawable(2130837740);
            this.startup.activity.cacheDrawable(2130837741);
            this.startup.activity.cacheDrawable(2130837742);
            this.startup.activity.cacheDrawable(2130837743);
            this.startup.activity.cacheDrawable(2130837744);
            this.startup.activity.cacheDrawable(2130837745);
            this.startup.activity.cacheDrawable(2130837746);
            this.startup.activity.cacheDrawable(2130837747);
            this.startup.activity.cacheDrawable(2130837748);
            this.startup.activity.cacheDrawable(2130837749);
            this.startup.activity.cacheDrawable(2130837750);
            this.startup.activity.cacheDrawable(2130837751);
            this.startup.activity.cacheDrawable(2130837752);
            this.startup.activity.cacheDrawable(2130837753);
            this.startup.activity.cacheDrawable(2130837754);
            this.startup.activity.cacheDrawable(2130837708);
            this.startup.activity.cacheDrawable(this.startup.activity.getPrimaryIconId());
            this.startup.activity.cacheDrawable(2130837688);

        }
        catch (InflateException e) {
            // Ignored.
        }
        catch (Throwable ex) {
            Logger.logError(ex);
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }

}
