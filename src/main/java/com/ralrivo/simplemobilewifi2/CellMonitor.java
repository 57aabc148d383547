/*
 * Samples the device's byte counters from TrafficStats and splits them into total, mobile and wifi
 * figures. updateCounters builds a copy of the current CounterSnapshot under the COUNTERS lock,
 * fills it with fresh readings and per-second rates, flags a counter reset when a counter drops or
 * a rate passes its ceiling, then swaps the copy in. Each sample also feeds the two shared
 * TrafficHistory objects and starts a SaveHistoryTask. Readers take copies through
 * snapshotCounters or getAndClearCounters.
 */
package com.ralrivo.simplemobilewifi2;

import android.net.TrafficStats;

import java.util.ArrayList;

public class CellMonitor
{
	/**
	 * Ceilings in bytes per second, each compared against a tx+rx sum: 100000000 / 8 gives
	 * 12,500,000 and 200000000 / 8 gives 25,000,000; a sample above them counts as a counter
	 * reset.
	 */
	private static Long mobileBpsLimit = 100000000 / 8l;
	private static Long wifiBpsLimit = 200000000 / 8l;
	/**
	 * Shared by every CellMonitor; only the first constructor loads them from preferences, later
	 * instances reuse them.
	 */
	static TrafficHistory mobileHistory = null;
	static TrafficHistory wifiHistory = null;
	private AppManager settings = null;
	/**
	 * Time of the last accepted sample in ms; 0 means none yet, so the next sample takes timeNow
	 * as its base and computes no rates.
	 */
	private Long lastTime = 0l;
	private Long prevTime = 0l;
	private Long updateIntervalMs = 1000l;
	protected CounterSnapshot counters = new CounterSnapshot(this);
	
	public CellMonitor(AppManager context)
    {
        settings = context;
			
		if (mobileHistory == null)
			mobileHistory = new TrafficHistory(this, settings, "MobileHistory");
		
		if (wifiHistory == null)
			wifiHistory = new TrafficHistory(this, settings, "WifiHistory");
		
		update();
	}
	
	public void onUpdate()
	{
	}
	
    public CounterSnapshot snapshotCounters()
    {
        return new CounterSnapshot(this, counters);
    }

	/**
	 * The copy is taken before the flag is cleared, so one caller sees countersReset true and
	 * later calls see false.
	 */
	public CounterSnapshot getAndClearCounters()
	{
		try
		{
	       LockManager.acquire(LockKind.COUNTERS);

			CounterSnapshot result = new CounterSnapshot(this, counters);

			if (counters.countersReset)
			{
				Logger.log("Clear counters reset");
				counters.countersReset = false;
			}

			return result;
        }
		finally
		{
	       LockManager.release(LockKind.COUNTERS);
		}
	}
	
	public ArrayList getMobileHistory()
	{
		return mobileHistory.getValues();
	}
	
	public ArrayList getMobileHistoryTimes()
	{
		return mobileHistory.getTimes();
	}
	
	/**
	 * markTime and restoreTime form a one-step undo of lastTime.
	 */
	public void markTime()
	{
		prevTime = lastTime;
		lastTime = Clock.getCurrentTime();
	}

	public void restoreTime()
	{
		lastTime = prevTime;
	}
	
	
	protected Long getTotalTxBytes()
	{
		return TrafficStats.getTotalTxBytes();
	}
	
	protected Long getTotalRxBytes()
	{
		return TrafficStats.getTotalRxBytes();
	}
	
	protected Long getMobileTxBytes()
	{		
		return TrafficStats.getMobileTxBytes();
	}
	
	protected Long getMobileRxBytes()
	{		
		return TrafficStats.getMobileRxBytes();
	}
		
	protected Long getUpdateInterval()
	{
		return updateIntervalMs;
	}

	public void resetAndUpdate()
	{
		updateCounters(true, true);
	}
	
	public void update()
	{
		updateCounters(false, false);
	}
	
	public void updateCounters(Boolean force, Boolean reset)
	{
		// Keep old reset flag 
		final Boolean wasReset = counters.countersReset;
		
		try
		{
	        LockManager.acquire(LockKind.COUNTERS);

			CounterSnapshot newCounters = new CounterSnapshot(this, counters);
			// Zeroed wifi totals force the sampling branch below, where lastTime becomes timeNow,
			// so this pass computes no rates and the fresh readings become the new base.
			if (reset)
			{
				newCounters.wifiTx = 0l;
				newCounters.wifiRx = 0l;
				newCounters.countersReset = false;
				lastTime = 0l;
			}
			
	        Long timeNow = Clock.getCurrentTime();
	        
	        // Samples when forced, when at least updateIntervalMs (1000) has passed since
	        // lastTime, or while either wifi total is zero.
	        if (force || lastTime <= timeNow - getUpdateInterval() || newCounters.wifiTx == 0l || newCounters.wifiRx == 0l) 
	        {
	    	if (lastTime == 0l)
	    		lastTime = timeNow;
	    	if (newCounters.resetTime == 0l)
	    		newCounters.resetTime = timeNow;
	    	    	
	    	try
	    	{
	    		Long mobileTxNow = getTotalTxBytes();
	    		Long mobileRxNow = getTotalRxBytes();
	    		Long mobileTxNowCellular = getMobileTxBytes();
	    		Long mobileRxNowCellular = getMobileRxBytes();
	    		Long wifiTxNowCellular = newCounters.wifiTx;
	    		Long wifiRxNowCellular = newCounters.wifiRx;
	    		
	    		// While wifi is connected, wifi bytes are total minus mobile, e.g. total tx 10,000
	    		// and mobile tx 3,000 give wifi tx 7,000; otherwise the previous wifi totals carry
	    		// over.
	    		if (settings.getScanCache().isConnected())
	    		{
		    		wifiTxNowCellular = mobileTxNow - mobileTxNowCellular;
		    		wifiRxNowCellular = mobileRxNow - mobileRxNowCellular;
	    		}	    		
	    		
	    		Boolean excessiveBps = false;
	    		// Rates are bytes per second since the previous sample: 4,000 more bytes over
	    		// 2,000 ms gives 1000 * 4000 / 2000 = 2,000. The strict check keeps the divisor
	    		// above zero, and each pair is skipped while a stored value is negative.
	    		if (lastTime < timeNow)
	    		{
	    			// Calculate mobile+wifi bps since last update
	    			
					if (newCounters.totalTx >= 0 && newCounters.totalRx >= 0)
					{
						newCounters.totalDelta = (mobileTxNow + mobileRxNow) - (newCounters.totalTx + newCounters.totalRx);
						newCounters.totalTxBps = 1000 * (mobileTxNow - newCounters.totalTx) / (timeNow - lastTime);
						newCounters.totalRxBps = 1000 * (mobileRxNow - newCounters.totalRx) / (timeNow - lastTime);
					}

					if (newCounters.mobileTx >= 0 && newCounters.mobileRx >= 0)
					{
						newCounters.mobileDelta = (mobileTxNowCellular + mobileRxNowCellular) - (newCounters.mobileTx + newCounters.mobileRx);
						newCounters.mobileTxBps = 1000 * (mobileTxNowCellular - newCounters.mobileTx) / (timeNow - lastTime);
						newCounters.mobileRxBps = 1000 * (mobileRxNowCellular - newCounters.mobileRx) / (timeNow - lastTime);
						
						if (newCounters.mobileTxBps + newCounters.mobileRxBps > mobileBpsLimit)
							excessiveBps = true;
					}

					if (newCounters.wifiTx >= 0 && newCounters.wifiRx >= 0)
					{
						newCounters.wifiDelta = (wifiTxNowCellular + wifiRxNowCellular) - (newCounters.wifiTx + newCounters.wifiRx);
						newCounters.wifiTxBps = 1000 * (wifiTxNowCellular - newCounters.wifiTx) / (timeNow - lastTime);
						newCounters.wifiRxBps = 1000 * (wifiRxNowCellular - newCounters.wifiRx) / (timeNow - lastTime);
						
						if (newCounters.wifiTxBps + newCounters.wifiRxBps > wifiBpsLimit)
							excessiveBps = true;
			    	}
	    		}	    	
	    		
	    		// Check for counters reset
	    		if (!reset && (excessiveBps
		    		|| (newCounters.wifiTx > wifiTxNowCellular && wifiTxNowCellular > 0) 
					|| (newCounters.wifiRx > wifiRxNowCellular && wifiRxNowCellular > 0) 
					|| newCounters.mobileTx > mobileTxNowCellular 
					|| newCounters.mobileRx > mobileRxNowCellular))
	    		{
	    			newCounters.countersReset = true;
	    			newCounters.resetTime = timeNow;
	    			
	    			Logger.log("Counters reset: wifi tx " 
	    				+ newCounters.wifiTx.toString() + " to " + wifiTxNowCellular.toString()
	    				+ " rx " + newCounters.wifiRx.toString() + " to " + wifiRxNowCellular.toString()
	    				+ " (" + String.valueOf(newCounters.wifiTxBps + newCounters.wifiRxBps) + ")"
	    				+ ", mobile tx " + newCounters.mobileTx.toString() + " to " + mobileTxNowCellular.toString()
	    				+ " rx " + newCounters.mobileRx.toString() + " to " + mobileRxNowCellular.toString()
	    				+ " (" + String.valueOf(newCounters.mobileTxBps + newCounters.mobileRxBps) + ")"
	    				+ (excessiveBps ? ", excessive bps" : "")
	    				);
	    		}

	    		newCounters.totalTx = mobileTxNow;
	    		newCounters.totalRx = mobileRxNow;			
	    		newCounters.mobileTx = mobileTxNowCellular;
	    		newCounters.mobileRx = mobileRxNowCellular;			
	    		newCounters.wifiTx = wifiTxNowCellular;
	    		newCounters.wifiRx = wifiRxNowCellular;
	    		
	    		Logger.log("Update counters: wifi " + Long.toString(newCounters.wifiTx + newCounters.wifiRx) + ", mobile " + Long.toString(newCounters.mobileTx + newCounters.mobileRx));
	    		
	    		mobileHistory.addSample(newCounters.mobileTxBps + newCounters.mobileRxBps);
	    		wifiHistory.addSample(newCounters.wifiTxBps + newCounters.wifiRxBps);
	    		// The histories are written to preferences by a background task rather than on the
	    		// calling thread.
	    		new SaveHistoryTask(this).execute();
	    		
	    		lastTime = timeNow;
	    	}
	   	 	catch (Exception ex)
	    	{
	   	 	}
	        }
	    		    	
	    	counters = newCounters;
		}
		finally
		{
	        LockManager.release(LockKind.COUNTERS);
		}
       	
    	// Notify
    	if (counters.countersReset && !wasReset)
    		ListenerDispatcher.notifyCountersReset();
    }
}
