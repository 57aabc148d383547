package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class ResetDataCommandHandler implements CommandHandler
{
	private AppManager app = null;

	public ResetDataCommandHandler(AppManager appContext) {
		app = appContext;
	}
	
	@Override
	public Boolean handleCommand(Action connection, String command, JSONObject params) {
		try {
			if (command.equalsIgnoreCase("resetdata")) {
				app.getSignalSamples().clear();
				app.getBatteryStats().clear();
				return true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		return false;
	}
}
