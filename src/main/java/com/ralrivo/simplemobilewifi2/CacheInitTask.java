/*
 * Inflates and caches views and drawables on a background thread after startup, so later screens
 * can take them from the activity's caches instead of building them then. It reaches the activity
 * through the StartupRunnable that created it. It registers itself with AsyncTaskMonitor for the
 * length of the work. Views are cached before drawables, so an inflation failure also skips every
 * drawable.
 */
package com.ralrivo.simplemobilewifi2;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.InflateException;
import android.view.ViewGroup;

class CacheInitTask extends AsyncTask<Void, Void, Void> {

    /**
     * Gives access to the activity whose caches, container and inflation helper every step uses.
     */
    final StartupRunnable startup;

    CacheInitTask(StartupRunnable startup) {
        this.startup = startup;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Paired with the untrack call below, which is reached on every path because every
        // Throwable is caught in between.
        AsyncTaskMonitor.trackTask(this, "InitCache");

        try {
            // Each view is inflated with a white background and wrap-content sizing against the
            // activity's container, then handed to the matching cache method.
            this.startup.activity.cacheDialog(this.startup.activity.inflateWithBackground(Color.WHITE, R.layout.dialog, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));

            this.startup.activity.cachePage(this.startup.activity.inflateWithBackground(Color.WHITE, R.layout.page, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Two page views are cached, one per call.
            this.startup.activity.cachePage(this.startup.activity.inflateWithBackground(Color.WHITE, R.layout.page, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Some other views used as dialogs or frequently used page overlays:
            //
            for (Integer viewId : new Integer[]{R.layout.dialog_message, R.layout.dialog_receive_hotspot, R.layout.page_about}) {

                // Keyed by layout id, so a layout that already has a cached view keeps it and is
                // not inflated again.
                if (this.startup.activity.dialogViewCache.get(viewId) == null) {
                    this.startup.activity.dialogViewCache.put(viewId, this.startup.activity.inflateWithBackground(Color.WHITE, viewId, this.startup.activity.container, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }

            // Preload frequently used drawables:
            //
            this.startup.activity.cacheDrawable(R.drawable.preload_e2);
            this.startup.activity.cacheDrawable(R.drawable.preload_e3);
            this.startup.activity.cacheDrawable(R.drawable.preload_e4);
            this.startup.activity.cacheDrawable(R.drawable.preload_e5);
            this.startup.activity.cacheDrawable(R.drawable.preload_e6);
            this.startup.activity.cacheDrawable(R.drawable.preload_e8);
            this.startup.activity.cacheDrawable(R.drawable.preload_e9);
            this.startup.activity.cacheDrawable(R.drawable.preload_ea);
            this.startup.activity.cacheDrawable(R.drawable.preload_eb);
            this.startup.activity.cacheDrawable(R.drawable.preload_ec);
            this.startup.activity.cacheDrawable(R.drawable.preload_ed);
            this.startup.activity.cacheDrawable(R.drawable.preload_ee);
            this.startup.activity.cacheDrawable(R.drawable.preload_ef);
            this.startup.activity.cacheDrawable(R.drawable.preload_f0);
            this.startup.activity.cacheDrawable(R.drawable.preload_f1);
            this.startup.activity.cacheDrawable(R.drawable.preload_f2);
            this.startup.activity.cacheDrawable(R.drawable.preload_f3);
            this.startup.activity.cacheDrawable(R.drawable.preload_f4);
            this.startup.activity.cacheDrawable(R.drawable.preload_f5);
            this.startup.activity.cacheDrawable(R.drawable.preload_f6);
            this.startup.activity.cacheDrawable(R.drawable.preload_f7);
            this.startup.activity.cacheDrawable(R.drawable.preload_f8);
            this.startup.activity.cacheDrawable(R.drawable.preload_f9);
            this.startup.activity.cacheDrawable(R.drawable.preload_fa);
            this.startup.activity.cacheDrawable(R.drawable.hotspot_pin);
            // Besides the fixed drawable ids, the icon id the activity returns at run time is
            // preloaded too.
            this.startup.activity.cacheDrawable(this.startup.activity.getPrimaryIconId());
            this.startup.activity.cacheDrawable(R.drawable.preload_b8);

        }
        catch (InflateException e) {
            // Ignored.
        }
        catch (Throwable ex) {
            // An InflateException ends the work silently, while any other failure is logged; in
            // both cases whatever was cached before the failure stays cached.
            Logger.logError(ex);
        }

        AsyncTaskMonitor.untrackTask(this);

        return null;
    }

}
