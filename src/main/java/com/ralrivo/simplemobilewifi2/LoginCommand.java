package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class LoginCommand implements CommandHandler
{
	private AppManager app = null;

	public LoginCommand(AppManager app)
	{
		this.app = app;
	}

	public Boolean handleCommand(Action alarm, String command, JSONObject args)
	{
		try
        {
            if (command.equalsIgnoreCase("login"))
            {
                String subscriber = args.optString("usr", "");
                String secret = args.optString("pas", "");

                if (subscriber.length() > 0)
                {
                    app.getReportBuilder().setName("");
                    app.getReportBuilder().setEmail("");
                    app.getReportBuilder().setDeveloper(args.optBoolean("dev", false));
                    app.getReportBuilder().setCredentials(subscriber, secret);

                    app.getAppSamples().refreshCache();

                    app.getWifiDatabase().clearAll();
                    app.getTrafficStats().removeFrequents();
                    app.getWifiStats().removeAll();
                    app.getCallStats().removePreapprovedsByEditable(false, true);
                    app.getCalendarSamples().clearTraders();
                    app.getSettingsBackup().restore(null);
                }

                return true;
            }
        }
        catch (Exception e) { Logger.logError(e); }

		return false;
	}
}
