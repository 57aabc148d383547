/*
 * Background loop that records battery stats on alternating intervals while recording is enabled
 * and the duration window is open. It first polls each second until the app and four of its
 * components exist. When a recording is due and approval is not initializing, it records, stamps
 * the time and swaps the next interval. Any exit clears the recorder's thread reference and stores
 * recording as disabled.
 */
package com.ralrivo.simplemobilewifi2;

class DataUsageRecordingThread extends Thread{
    final DataUsageRecorder recorder;

    DataUsageRecordingThread(final DataUsageRecorder recorder) {
        super();
        this.recorder = recorder;
    }

    @Override
    public void run(){

        Logger.beginThread("RecordDataUsage");
        Logger.log("Start recording data usage thread");
        try{
            while (recorder.app == null){
                sleep(1000);
            }
            while (recorder.app.getSensorCollector() == null ||
                    recorder.app.getScanCache() == null ||
                    recorder.app.getPerformanceMonitor() == null ||
                    recorder.app.getDataProvider() == null){
                sleep(1000);
            }
            while (recorder.recordingEnabled &&
                    recorder.getUsageTicks() > Clock.now() - recorder.usageDuration){

                // The record is followed by a poll-long sleep before lastTicks is stamped, so
                // subtracting pollInterval keeps records lastFrequency apart: a record at
                // 1,000,000 is stamped at 1,030,000, and with 300,000 the next one is due at
                // 1,300,000.
                if (recorder.getLastTicks() <= Clock.now() -
                        (recorder.getLastFrequency() - recorder.pollInterval)){

                    if (recorder.app.getApprovalManager().isInitializing() == false){
                        recorder.app.getBatteryStats().record(true, true);
                        sleep(recorder.pollInterval);
                        recorder.onEnabledChanged(recorder.getLoadedSpeed());
                        recorder.setLastTicks(Clock.now());
                        // Intervals alternate: from the default 0 the first choice is coarse, then
                        // fine, then coarse again.
                        if (recorder.getLastFrequency().equals(recorder.getCoarseFrequency())){
                            recorder.setLastFrequency(recorder.getFineFrequency());
                        } else {
                            recorder.setLastFrequency(recorder.getCoarseFrequency());
                        }
                        Logger.log("Next data usage recording in " + FormatUtil.formatTimeSpan(recorder.getLastFrequency()));
                    } else {
                        Logger.log("Waiting for approval to finish initializing");
                        sleep(30000L);
                    }
                }
                sleep(recorder.pollInterval);
            }
        } catch (java.lang.InterruptedException ex){
        }catch (Throwable ex){
            Logger.error(ex);
        }
        // This runs on every exit path, including an interrupt from stopRecording, which is caught
        // silently.
        recorder.recordingThread = null;
        recorder.setRecordingEnabled(false);
        Logger.log("End recording data usage thread");
        Logger.endThread();
    }

}
