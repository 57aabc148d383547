package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

/** Keeps, queues and hands server actions to the command handlers; runs action polling */
public class ActionTask {

	// owner
	final AppManager appContext;

	// delay before the scan that follows action responses
	Long delay = 0L;

	// private fields
	private ArrayList<CommandHandler> handlers = new ArrayList<CommandHandler>();
	private ArrayList<Action> actions = new ArrayList<Action>();
	private Long nextActionId = 1L;

	// constructor
	public ActionTask(AppManager app) {
		this.appContext = app;
		handlers.add(new ActionDispatcher(app));
		handlers.add(new AssetsCommandHandler(app));
		handlers.add(new BlacklistCommandHandler(app));
		handlers.add(new CommandHandler2(app));
		handlers.add(new ConnectedCommandHandler(app));
		handlers.add(new LoginCommand(app));
		handlers.add(new PassCommandHandler(app));
		handlers.add(new PingHandler(app));
		handlers.add(new RemoveFrequentsCommand(app));
		handlers.add(new RequestSignaturesHandler(app));
		handlers.add(new ResetDataCommandHandler(app));
		handlers.add(new SetServerCommand(app));
		handlers.add(new TestCommandHandler(app));
		handlers.add(new WifiCommandHandler(app));
	}

	public synchronized Action createAction() {
		Action action = new Action();
		action.actionId = nextActionId++;
		return action;
	}

	public synchronized void add(Action action) {
		actions.add(action);
	}

	public synchronized ArrayList<Action> getActions() {
		return new ArrayList<Action>(actions);
	}

	public synchronized void remove(Long actionId) {
		for (int i = actions.size() - 1; i >= 0; i--) {
			if (actions.get(i).actionId.equals(actionId)) actions.remove(i);
		}
	}

	/** Actions wait in the store while the service is not running */
	public Boolean shouldQueue(Action action) {
		return !appContext.isRunning();
	}

	/** Hands the action to the first command handler that knows it */
	public Boolean handle(Action action) {
		try {
			action.params = new JSONObject(action.json);
			for (CommandHandler handler : handlers) {
				if (handler.handleCommand(action, action.type, action.params)) {
					Logger.log("Action handled: " + action.type);
					return true;
				}
			}
			Logger.log("Action unknown: " + action.type);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	/** Handles the stored actions once the service runs */
	public void processQueue() {
		if (!appContext.isRunning()) return;
		for (Action action : getActions()) {
			remove(action.actionId);
			handle(action);
		}
	}

	/** Polls the server for actions in the background */
	public void poll() {
		new PollTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
