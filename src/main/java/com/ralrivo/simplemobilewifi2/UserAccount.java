/*
 * Holds the user's name, email, developer flag and credentials in the app's preference store,
 * reached through a static AppManager. Each getter calls load, which reads every value once per
 * instance and moves the legacy Username and Password entries to X-prefixed keys written with the
 * extra true flag. Setters update the field and commit the store at once.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

public class UserAccount {

	private Boolean needsLoad = true;
	private String name = "";
	private String email = "";
	private Boolean developer = false;
	private String username = "";
	private String password = "";
	
	/**
	 * Static, so each new UserAccount replaces the hub used by every instance.
	 */
	private static AppManager hub = null;

	public UserAccount(AppManager context) {
		try {
			UserAccount.hub = context;
		}
		catch (Exception ex) {
			Logger.logError(ex);
		}
	}
	
	public void load() {
		if (needsLoad) {
			// Always first to load old values
			username = hub.getPreferences().getString("Username", username);
			// A non-empty legacy value is copied to its X key and the legacy key is removed. Later
			// loads then find the legacy key empty and keep the X value.
			if (username.length() > 0) {
				// Move old values to the new location
				hub.getPreferences().putString("XUsername", username, true);
				if (hub.getPreferences().getString("Username", "").length() > 0)
					hub.getPreferences().remove("Username");
				hub.getPreferences().commit();
			}
			
			password = hub.getPreferences().getString("Password", password);
			if (password.length() > 0) {
				// Move old values to the new location
				hub.getPreferences().putString("XPassword", password, true);
				if (hub.getPreferences().getString("Password", "").length() > 0)
					hub.getPreferences().remove("Password");
				hub.getPreferences().commit();
			}

			name = hub.getPreferences().getString("XName", "", true);
			email = hub.getPreferences().getString("XEmail", "", true);
			developer = hub.getPreferences().getBoolean("Developer", developer);
			// Re-read from the X keys, so after migration the field holds the stored X value, not
			// the legacy one.
			username = hub.getPreferences().getString("XUsername", "", true);
			password = hub.getPreferences().getString("XPassword", "", true);
			needsLoad = false;
		}
	}
	
	public void setName(String newName) {
		name = newName;
		hub.getPreferences().putString("XName", name, true);
		hub.getPreferences().commit();
	}

	public String getName() {
		load();
		return name;
	}
	
	public void setEmail(String newEmail) {
		email = newEmail;
		hub.getPreferences().putString("XEmail", email, true);
		hub.getPreferences().commit();
	}
	
	public String getEmail() {
		load();
		return email;
	}
	
	public void setDeveloper(Boolean newDeveloper) {
		developer = newDeveloper;
		hub.getPreferences().putBoolean("Developer", developer);
		hub.getPreferences().commit();
	}

	public Boolean getDeveloper() {
		load();
		return developer;
	}
	
	public void setCredentials(String newUsername, String newPassword) {
		username = newUsername;
		password = newPassword;
		hub.getPreferences().putString("XUsername", username, true);
		hub.getPreferences().putString("XPassword", password, true);
		hub.getPreferences().commit();
	}
	
	public String getUsername() {
		load();
		return username;
	}
	
	public String getPassword() {
		load();
		return password;
	}

	/** Sends the queued report (the diagnostics rows) to the server, after delay ms */
	public void heartBeat(Long delay) {
		try {
			// Sleeps on the calling thread before starting the task on AsyncTask's shared thread
			// pool. A null delay fails on unboxing and is only logged.
			if (delay > 0) Thread.sleep(delay);
			new SendLogTask(BxLibrary.getLibrary()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception ex) {
			Logger.logError(ex);
		}
	}
}
