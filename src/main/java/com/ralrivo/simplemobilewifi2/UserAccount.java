package com.ralrivo.simplemobilewifi2;

public class UserAccount {

	private Boolean needsLoad = true;
	private String name = "";
	private String email = "";
	private Boolean developer = false;
	private String username = "";
	private String password = "";
	
	private static AppContext hub = null;

	public UserAccount(AppContext context) {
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
			username = hub.getPreferences().get("Username", username);
			if (username.length() > 0) {
				// Move old values to the new location
				hub.getPreferences().put("XUsername", username, true);
				if (hub.getPreferences().get("Username", "").length() > 0)
					hub.getPreferences().remove("Username");
				hub.getPreferences().commit();
			}
			
			password = hub.getPreferences().get("Password", password);
			if (password.length() > 0) {
				// Move old values to the new location
				hub.getPreferences().put("XPassword", password, true);
				if (hub.getPreferences().get("Password", "").length() > 0)
					hub.getPreferences().remove("Password");
				hub.getPreferences().commit();
			}

			name = hub.getPreferences().get("XName", "", true);
			email = hub.getPreferences().get("XEmail", "", true);
			developer = hub.getPreferences().get("Developer", developer);
			username = hub.getPreferences().get("XUsername", "", true);
			password = hub.getPreferences().get("XPassword", "", true);
			needsLoad = false;
		}
	}
	
	public void setName(String newName) {
		name = newName;
		hub.getPreferences().put("XName", name, true);
		hub.getPreferences().commit();
	}

	public String getName() {
		load();
		return name;
	}
	
	public void setEmail(String newEmail) {
		email = newEmail;
		hub.getPreferences().put("XEmail", email, true);
		hub.getPreferences().commit();
	}
	
	public String getEmail() {
		load();
		return email;
	}
	
	public void setDeveloper(Boolean newDeveloper) {
		developer = newDeveloper;
		hub.getPreferences().put("Developer", developer);
		hub.getPreferences().commit();
	}

	public Boolean getDeveloper() {
		load();
		return developer;
	}
	
	public void setCredentials(String newUsername, String newPassword) {
		username = newUsername;
		password = newPassword;
		hub.getPreferences().put("XUsername", username, true);
		hub.getPreferences().put("XPassword", password, true);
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
}
