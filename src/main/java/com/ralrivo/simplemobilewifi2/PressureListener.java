package com.ralrivo.simplemobilewifi2;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class PressureListener implements SensorEventListener
{
	final PressureSensor owner;

	PressureListener(PressureSensor owner) { this.owner = owner; }
					
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public void onSensorChanged(SensorEvent event)
	{
		try
		{
			owner.pressure = event.values[0];
			owner.lastReadingTime = Clock.getCurrentTime();

			Logger.log("Pressure changed to " + 
				owner.pressure.toString() + " hPa (" + 
				owner.getPsi().toString() + " psi, " + 
				owner.getInHg().toString() + " inHg)");

			if (owner.readingRequested) owner.stopListening();
		}
		catch (Throwable t) { Logger.logError(t); }
	}
}
