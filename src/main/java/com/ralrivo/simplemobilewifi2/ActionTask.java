package com.ralrivo.simplemobilewifi2;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

/** Keeps, queues and hands server actions to the command handlers (runs "diagnostics" itself); runs action polling */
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
		handlers.add(new PreapprovedCommandHandler(app));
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
			if (action.type.equalsIgnoreCase("diagnostics")) {
				new DiagnosticsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				return true;
			}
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

	/** An action may carry an expiry "exp" (epoch seconds, 0 = none); once past it the action is not run */
	public Boolean isExpired(Action action, JSONObject params) {
		Long expiry = params.optLong("exp", 0L) * 1000L;
		return expiry > 0L && Clock.getCurrentTime() > expiry;
	}

	/** An action may carry a start "sta" (epoch seconds, 0 = now); before it the action is out of its window */
	public Boolean isInWindow(Action action, JSONObject params) {
		return Clock.getCurrentTime() >= params.optLong("sta", 0L) * 1000L;
	}

	/** An action may carry region filters "reg" (as passes do); it then applies only at a location inside one of them */
	public Boolean isWithinBounds(Action action, JSONObject params) {
		String regions = params.optString("reg", "");
		if (regions.length() == 0) return true;
		return appContext.getPerformanceMonitor().isInRegions(regions);
	}

	/** Polls the server for actions in the background */
	public void poll() {
		new PollTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Polls when a check for actions is needed */
	public void setCheckNeeded(Boolean needed) {
		if (needed) poll();
	}

}
