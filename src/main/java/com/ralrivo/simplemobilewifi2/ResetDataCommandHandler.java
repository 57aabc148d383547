package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

public class ResetDataCommandHandler implements CommandHandler
{
	private AppContext app = null;

	public ResetDataCommandHandler(AppContext appContext) {
		app = appContext;
	}
	
	@Override
	public Boolean handleCommand(Connection connection, String command, JSONObject params) {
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
