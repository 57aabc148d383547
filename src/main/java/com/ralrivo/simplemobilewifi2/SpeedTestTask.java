package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

/** Runs the server's "testspeed" load measurement off the calling thread (SpeedTest.measureLoad blocks until done) */
class SpeedTestTask extends AsyncTask<Void, Void, Void> {
    final TestCommandHandler handler;
    final Integer mode;
    final Integer repetitions;
    final String url;
    final Long durationMs;
    final Long maxBytes;
    final Long minCount;
    final Integer metric;

    SpeedTestTask(TestCommandHandler handler, Integer mode, Integer repetitions, String url, Long durationMs, Long maxBytes, Long minCount, Integer metric) {
        super();
        this.handler = handler;
        this.mode = mode;
        this.repetitions = repetitions;
        this.url = url;
        this.durationMs = durationMs;
        this.maxBytes = maxBytes;
        this.minCount = minCount;
        this.metric = metric;
    }

    @Override
    protected Void doInBackground(Void... arg) {
        AsyncTaskMonitor.trackTask(this, "SpeedTest");
        try {
            handler.controller.getAccountManager().getThroughputTester().measureLoad(mode, repetitions, url, durationMs, maxBytes, minCount, metric);
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
        AsyncTaskMonitor.untrackTask(this);
        return null;
    }
}
