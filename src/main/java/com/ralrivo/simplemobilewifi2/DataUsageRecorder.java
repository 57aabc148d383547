/*
 * Keeps data usage recording settings in app preferences and runs a DataUsageRecordingThread that
 * reads them back through this object. Settings are read from preferences once, on the first
 * getter call, and each setter writes its value through and commits at once. The constructor loads
 * settings, restarts the thread if recording was stored as enabled, and registers a static counter
 * listener only for the first instance. init stores a fresh schedule and starts the thread, and
 * stopRecording interrupts it and stores recording as disabled.
 */
package com.ralrivo.simplemobilewifi2;

public class DataUsageRecorder {
    AppManager app = null;
    private static NoOpServiceListener sharedListener = null;
    /**
     * Stays true until loadSettings has run once; after that the getters return the in-memory
     * fields and preferences are not read again.
     */
    private Boolean loadPending = true;
    DataUsageRecordingThread recordingThread = null;
    Boolean recordingEnabled = false;
    private Long usageTicks = 0L;
    /**
     * This default keeps the thread's window open: with usageTicks 0 and now 1,000, the test 0 >
     * 1,000 - Long.MAX_VALUE holds, and the subtraction cannot overflow for a non-negative clock.
     */
    Long usageDuration = Long.MAX_VALUE;
    private Boolean loadedSpeed = false;
    /**
     * Not persisted; it is both the thread's sleep step and the floor that the frequency setters
     * clamp to.
     */
    Long pollInterval = 30000L;
    private Long fineFrequency = 300000L;
    private Long coarseFrequency = 1500000L;
    private Long lastTicks = 0L;
    private Long lastFrequency = 0L;
    private Long initDelay = 1000L;

    public DataUsageRecorder(AppManager aApp){
        app = aApp;

        if (isRecordingEnabled()){
            startRecordingThread();
        }
        registerCounterListener();
    }

    public void loadSettings(){
        // Each key falls back to the field's current value, so the declared defaults apply to keys
        // that were never stored.
        if (loadPending){
            recordingEnabled = app.getPreferences().getBoolean("DataUsageRecording",
                    recordingEnabled);
            usageTicks = app.getPreferences().getLong("DataUsageTicks",
                    usageTicks);
            usageDuration = app.getPreferences().getLong("DataUsageDuration",
                    usageDuration);
            loadedSpeed = app.getPreferences().getBoolean("DataUsageLoadedSpeed",
                    loadedSpeed);
            fineFrequency = app.getPreferences().getLong("DataUsageFineFrequency",
                    fineFrequency);
            coarseFrequency = app.getPreferences().getLong("DataUsageCoarseFrequency",
                    coarseFrequency);
            lastTicks = app.getPreferences().getLong("DataUsageLastTicks",
                    lastTicks);
            lastFrequency = app.getPreferences().getLong("DataUsageLastFrequency",
                    lastFrequency);
            loadPending = false;
        }
    }

    private Boolean isRecordingEnabled(){
        loadSettings();
        return recordingEnabled;
    }

    void setRecordingEnabled(Boolean aValue){
        recordingEnabled = aValue;
        app.getPreferences().putBoolean("DataUsageRecording", recordingEnabled);
        app.getPreferences().commit();
    }

    final Long getUsageTicks(){
        loadSettings();
        return usageTicks;
    }

    private void setUsageTicks(Long aValue){
        usageTicks = aValue;
        app.getPreferences().putLong("DataUsageTicks", usageTicks);
        app.getPreferences().commit();
    }

    private void setUsageDuration(Long aValue){
        usageDuration = aValue;
        app.getPreferences().putLong("DataUsageDuration", usageDuration);
        app.getPreferences().commit();
    }

    final Boolean getLoadedSpeed(){
        loadSettings();
        return loadedSpeed;
    }

    private void setLoadedSpeed(Boolean aValue){
        loadedSpeed = aValue;
        app.getPreferences().putBoolean("DataUsageLoadedSpeed", loadedSpeed);
        app.getPreferences().commit();
    }

    public Long getFineFrequency(){
        loadSettings();
        return fineFrequency;
    }

    private void setFineFrequency(Long aValue){
        fineFrequency = aValue;
        // A value below one poll is raised to it, so 10,000 is stored as 30,000; the coarse and
        // last frequencies use the same floor.
        if (fineFrequency < pollInterval){
            fineFrequency = pollInterval;
        }
        app.getPreferences().putLong("DataUsageFineFrequency", fineFrequency);
        app.getPreferences().commit();
    }

    public Long getCoarseFrequency(){
        loadSettings();
        return coarseFrequency;
    }

    private void setCoarseFrequency(Long aValue){
        coarseFrequency = aValue;
        if (coarseFrequency < pollInterval){
            coarseFrequency = pollInterval;
        }
        app.getPreferences().putLong("DataUsageCoarseFrequency", coarseFrequency);
        app.getPreferences().commit();
    }

    final Long getLastTicks(){
        loadSettings();
        return lastTicks;
    }

    final void setLastTicks(Long aValue){
        lastTicks = aValue;
        app.getPreferences().putLong("DataUsageLastTicks", lastTicks);
        app.getPreferences().commit();
    }

    final Long getLastFrequency(){
        loadSettings();
        return lastFrequency;
    }

    final void setLastFrequency(Long aValue){
        lastFrequency = aValue;
        // The floor keeps lastFrequency - pollInterval in the thread's due test at zero or more.
        if (lastFrequency < pollInterval){
            lastFrequency = pollInterval;
        }
        app.getPreferences().putLong("DataUsageLastFrequency", lastFrequency);
        app.getPreferences().commit();
    }

    private void registerCounterListener(){
        // Only the first recorder registers, and the static listener keeps its reference to that
        // instance and its app.
        if (sharedListener == null){
            sharedListener = new DataUsageCounterListener(this);
            app.getNotifier();
            ListenerDispatcher.addListener(sharedListener);
        }
    }

    public void reset(){
    }

    public void init(Long aUsageDuration, Long aCoarseFrequency, Long aFineFrequency, Boolean aLoadedSpeed){
        // While a thread is running this call does nothing, so a schedule cannot be replaced
        // during recording; stopRecording clears the reference and allows it again.
        if (recordingThread == null){
            // The current time opens the duration window that the thread measures against
            // usageDuration.
            setUsageTicks(Clock.now());
            setUsageDuration(aUsageDuration);
            setCoarseFrequency(aCoarseFrequency);
            setFineFrequency(aFineFrequency);
            setLoadedSpeed(aLoadedSpeed);
            // Zero makes the thread's first due test pass, so it records on its first pass.
            setLastTicks(0L);
            startRecordingThread();
        }
    }

    private void startRecordingThread(){
        // Nothing starts when OptOutManager reports opt-out for this flag. Enabled is stored
        // before the thread starts because the loop ends as soon as recordingEnabled is false.
        if (OptOutManager.isOptedOut(65536L) == false){
            setRecordingEnabled(true);
            if (recordingThread == null){
                recordingThread = new DataUsageRecordingThread(this);
                if (recordingThread != null){
                    recordingThread.start();
                }
            }
        }
    }

    public void start(){
        if (isRecordingEnabled()){
            startRecordingThread();
        }
    }

    public void stopRecording(){
        // Interrupting makes the thread's sleep throw, which ends its run; on its way out the
        // thread also clears this reference and stores disabled.
        if (recordingThread != null){
            try{
                recordingThread.interrupt();
            } catch (Exception ex){}
            recordingThread = null;
        }
        setRecordingEnabled(false);
    }

    public void checkSessions(){
    	try{
            // An update runs only when there are at least two signal samples, using the
            // scheduler's long value for key 109; failures are logged, not thrown.
            if (app.getSignalSamples().getEntries().size() > 1){
                app.getSignalSamples().update(app.getAlarmScheduler().getLong(Integer.valueOf(109)));
            }
    	}catch (Exception ex){
    		Logger.error(ex);
    	}
    }

    public void onEnabledChanged(Boolean aValue){

    }
}
