package com.ralrivo.simplemobilewifi2;

// The thread that measures and reports throughput
class MeasureThread extends Thread {

    final SpeedTest test;

    MeasureThread(SpeedTest test) {
        this.test = test;
    }

    @Override
    public void run() {

        Logger.startThread("MeasureThroughput");

        try {

            Long endTime = Clock.getCurrentTime();
            Long startTime = Clock.getCurrentTime();

            test.bytesTransferred = 0l;
            test.app.getCacheStore().resetReceivedBytes();

            while (endTime > Clock.getCurrentTime() - (test.durationMs + test.sampleTime)) {

                // Sleep the sample duration
                sleep(1000l);

                Long speed = 0l;
                if (test.mode == 0)
                    speed = (test.app.getCacheStore().getReceivedBytes() / (Clock.getCurrentTime() - startTime)) * 1000l;
                else
                    speed = (test.bytesTransferred / (Clock.getCurrentTime() - startTime)) * 1000l;

                Logger.log("Speed Sample: " + FormatUtil.formatBitrate(speed,1));

                // Start a new measurement
                startTime = Clock.getCurrentTime();
                test.bytesTransferred = 0l;
                test.app.getCacheStore().resetReceivedBytes();

                test.peakSpeed = Math.max(test.peakSpeed, speed);
                test.samples.add(speed);

                if (test.sampleCount == 0)
                    test.averageSpeed = speed;
                else
                    test.averageSpeed = ((test.averageSpeed * test.sampleCount) + speed) / (test.sampleCount + 1);

                test.sampleCount++;

            }

        } catch (InterruptedException ex) {
        } catch (Throwable ex) {
            // Catch any errors - should never reach this point
            Logger.logError(ex);
        }

        // Clear reference
        test.measureThread = null;

        Logger.endThread();

    }

}
