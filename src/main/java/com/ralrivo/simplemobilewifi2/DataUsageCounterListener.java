/*
 * When the dispatcher reports a counters reset, this listener resets the location collector of the
 * recorder's app, if the app is set, and logs any error instead of throwing.
 */
package com.ralrivo.simplemobilewifi2;

class DataUsageCounterListener extends NoOpServiceListener {
    final DataUsageRecorder recorder;

    DataUsageCounterListener(final DataUsageRecorder recorder) {
        super();
        this.recorder = recorder;
    }

    @Override
    public void onCountersReset(){
        try{
            if (recorder.app != null){
                recorder.app.getLocationCollector().reset();
            }
        } catch (Throwable ex){
            Logger.error(ex);
        }
    }

}
