package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

/**
 * Handles the asset request command
 *
 */
public class AssetsCommandHandler implements CommandHandler {
	/** Root application context pointer */
	private AppManager appContext = null;
	
	/**
	 * Create an instance of the handler
	 */
	public AssetsCommandHandler(AppManager appContext) {
		this.appContext = appContext;
	}
	
	/**
	 * Process a command
	 * @param source Connection the command came from
	 * @param command Command to perform
	 * @param data Data passed with command
	 * @return true if command recognized
	 */
	@Override
	public Boolean handleCommand(Action source, String command, JSONObject data) {
		// Perform any processing
		try {
			// Requesting assets
			if (command.equalsIgnoreCase("requestassets")) {
				appContext.getAssetManager().fetchAssetsSince(0L, false);
				
				// Processed command
				return true;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
		
		// Not processed
		return false;
	}	
}
