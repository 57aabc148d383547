package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/**
 * Bookkeeping for one tracked AsyncTask. The default timeout matches AsyncTaskMonitor's 300000.
 */
public class TrackedTask
{
    AsyncTask task = null;
    String name = "";
    Long startTime = 0L;
    Long timeout = 300000L;
}
