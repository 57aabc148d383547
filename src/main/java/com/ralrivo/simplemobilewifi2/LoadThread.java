package com.ralrivo.simplemobilewifi2;

// The thread that applies network load
class LoadThread extends Thread {

    final SpeedTest test;

    LoadThread(SpeedTest test) {
        this.test = test;
    }

    @Override
    public void run() {

        Logger.startThread("LoadThroughput");

        try {

            test.runLoad();

        } catch (Throwable ex) {
            // Catch any errors - should never reach this point
            Logger.logError(ex);
        }

        // Clear reference
        test.measureThread = null;

        Logger.endThread();

    }

}
