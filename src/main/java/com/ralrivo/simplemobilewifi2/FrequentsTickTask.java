package com.ralrivo.simplemobilewifi2;

/**
 * Refreshes the frequents intervals and logs the current limits.
 */
class FrequentsTickTask implements Runnable {

    final FrequentsManager frequentsManager;

    FrequentsTickTask(FrequentsManager frequentsManager){
        this.frequentsManager = frequentsManager;
    }

    @Override public void run(){

        try{

            frequentsManager.refreshIntervals();

            Logger.log("Frequents interval " + FormatUtil.formatTimeSpan(frequentsManager.checkIntervalMs, false) + ", triggered with lifetime of " + 
                frequentsManager.lifetimeIntervals.toString() + " (" + frequentsManager.lifetimeLimitIntervals.toString() + ") intervals, " + 
                frequentsManager.heavyDaysRequired.toString() + " heavy days of " + frequentsManager.heavyWindowIntervals.toString() + " intervals, or " + 
                frequentsManager.lightDaysRequired.toString() + " light days of " + frequentsManager.lightWindowIntervals.toString() + " intervals");

        }catch(Throwable ex){
            Logger.logException(ex, false);
        }finally{
            LockManager.abandonLocks();
        }
    }
}
