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
                    app.getReportBuilder().setToken("");
                    app.getReportBuilder().setSecret("");
                    app.getReportBuilder().setDeveloper(args.optBoolean("dev", false));
                    app.getReportBuilder().setCredentials(subscriber, secret);

                    app.getAppSamples().reload();

                    app.getWifiDatabase().clearAll();
                    app.getTrafficStats().refresh();
                    app.getWifiStats().reload();
                    app.getCallStats().update(false, true);
                    app.getCalendarSamples().reset();
                }

                return true;
            }
        }
        catch (Exception e) { Logger.logError(e); }

		return false;
	}
}
