package com.ralrivo.simplemobilewifi2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Looks up string, raw and drawable resources */
public class ResourceLookup {

	// private fields
    private static AppManager app = null;
    /**
     * Both fields are static, so every instance shares one app and package name, and the last
     * constructor call wins.
     */
    private static String packageName = "";
    
    // constructor
    public ResourceLookup(AppManager appContext) {
        try {
            // initialize
            app = appContext;
        }
        catch (Exception ex) {
            Logger.logException(ex); 
        }  
    }

	/** Loads package name from preferences */
	public void loadPackageName() {
		// get values from preferences
		packageName = app.getPreferences().getString("PackageName", packageName);
	}

	/** Saves package name */
	public void setPackageName(String value) {
		// set value
		packageName = value;
		// save preference
		app.getPreferences().putString("PackageName", packageName);
		app.getPreferences().commit();
	}

	/** Gets package name */
	public String getPackageName() {
		// load value
		this.loadPackageName();
		// get package name
		packageName = app.getPreferences().getString("PackageName",packageName);
		// The stored preference always wins over the cached value.
		return packageName;
	}
	 

	/** Reads text resource string id */
	public Integer getStringResourceId(String resourceName) {
		// set default
		if (packageName.length() == 0) {
			// An empty package name is filled from the app info helper and persisted before the
			// lookup.
			this.setPackageName(AppInfoHelper.getPackageName2());
		}
		// return id
		return app.getAppContext().getResources().getIdentifier(resourceName,"string", this.packageName);
	}


	/** Reads overriding text string from resource string id */
	public String getString(String id) {
		String output = "";

		// get string
		int strId = getStringResourceId(id);
		// getIdentifier returns 0 for an unknown name, which leaves the output empty.
		if (strId != 0) {
			output = app.getAppContext().getResources().getString(strId);
		}

		return output;
	}


	/** Reads overriding text string from resource string id or returns default */
	public String getString(String id, String defaultString) {
		String output = defaultString;

		// Any failure, including a missing string, falls back to the default.
		try {
			// get string
			int strId = getStringResourceId(id);
			if (strId != 0) {
				output = app.getAppContext().getResources().getString(strId);
			}
		}
		catch (Exception ex) {
			// ignore errors
		}

		return output;
	}


	/** Reads overriding text string from resource string id or returns default if not found or empty */
	public String getNonEmptyString(String id, String defaultString) {
		String output = defaultString;

		try {
			// get string
			int strId = getStringResourceId(id);
			if (strId != 0) {
				String value = app.getAppContext().getResources().getString(strId);
				// An empty resource string also falls back to the default.
				if (value.length() > 0) {
					output = value;
				}
			}
		}
		catch (Exception ex) {
			// ignore errors
		}

		return output;
	}


	/** Reads overriding resource text file */
	public String readRawResource(Integer resourceId) {

		// Returned when the resource cannot be opened or read.
		String output = "Unable to load text.";

		InputStream stream = null;
		InputStreamReader reader = null;
		BufferedReader text = null;

		try {
			// Open from resource
	        InputStream inputStream = stream = app.getAppContext().getResources().openRawResource(resourceId);  
	        reader = new InputStreamReader(inputStream);  
	        text = new BufferedReader(reader);  
        
	        // Read line by line
	        String line;  
	        StringBuffer resource = new StringBuffer();  
	        while ((line = text.readLine()) != null) {  
	        	// Every line, including the last, ends with a carriage return; the original line
	        	// endings are not kept.
	        	resource.append(line).append('\r');  
	        }
	        text.close();
	        
	        // Set output
	        output = resource.toString();
		}
		catch(Exception ex) {
			Logger.logException(ex); 
		}
		finally {
			// close text file 
			if (text != null) {					 
				try {
					text.close();
				}
				catch(Exception ex) {
					// do nothing
				}
			}

			// close reader 
			if (reader != null) {					 
				try {
					reader.close();
				}
				catch(Exception ex) {
					// do nothing
				}
			}

			// close stream 
			if (stream != null) {					 
				try {
					stream.close();
				}
				catch(Exception ex) {
					// do nothing
				}
			}
		}
 
		// Return resource text
	    return output; 
	}


	/** Reads overriding graphic id */
	public Integer getDrawableResourceId(String drawableName) {
		// set default
		if (packageName.length() == 0) {
			// An empty package name is filled from the app info helper and persisted before the
			// lookup.
			this.setPackageName(AppInfoHelper.getPackageName2());
		}
		// return id
		return app.getAppContext().getResources().getIdentifier(drawableName,"drawable", this.packageName);
	}
}
