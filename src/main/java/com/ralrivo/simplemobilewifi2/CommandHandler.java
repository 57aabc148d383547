package com.ralrivo.simplemobilewifi2;

import org.json.JSONObject;

/**
 * Interface for handling received commands
 *
 */
public interface CommandHandler {
	/**
	 * Process a command
	 * @param source Connection the command came from
	 * @param command Command to perform
	 * @param data Data passed with command
	 * @return true if command recognized
	 */
	public Boolean handleCommand(Action source, String command, JSONObject data);
}
