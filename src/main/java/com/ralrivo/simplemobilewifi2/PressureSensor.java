package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class PressureSensor
{
	private AppManager app = null;

	private SensorManager sensorManager = null;
	private Sensor pressureSensor = null;

	Float pressure = 0.0F;
	Long lastReadingTime = 0L;

	private Float psiPerHpa = 0.014503774F;
	private Float inHgPerHpa = 0.029529983F;

	Boolean readingRequested = false;
	
	private Boolean listening = false;
	
	private final SensorEventListener listener = new PressureListener(this);
	
	public PressureSensor(AppManager app)
	{
		try
		{
			this.app = app;
			sensorManager = (SensorManager)AppManager.getAppContext().getSystemService(Context.SENSOR_SERVICE);
			pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		}
		catch (Exception e) { Logger.logError(e); }			
	}
	
	public Float getPressure() { return pressure; }
	public Float getPsi() { return pressure * psiPerHpa; }
	public Float getInHg() { return pressure * inHgPerHpa; }
	
	public Long getReadingAge() { return Clock.getCurrentTime() - lastReadingTime; }
	
	public Boolean isStale(Long age) 
	{ 
		return getReadingAge() >= age ? true : false; 
	}

	public void requestReading() 
	{ 
		readingRequested = true;
		startListening(); 
	}

	public Boolean isListening() { return listening; }

	public void startListening()
	{
		try
		{
			listening = sensorManager.registerListener(listener, pressureSensor, SensorManager.SENSOR_DELAY_FASTEST);

			if (!listening) readingRequested = false;

			Logger.log("Start getting pressure");
		}
		catch (Exception e) { Logger.logError(e, false); }
	}

	public void stopListening()
	{
		try
		{
			readingRequested = false;
			sensorManager.unregisterListener(listener);
			listening = false;

			Logger.log("Stop getting pressure");
		}
		catch (Exception e) { Logger.logError(e, false); }
	}
}
