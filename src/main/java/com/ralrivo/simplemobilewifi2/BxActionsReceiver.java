package com.ralrivo.simplemobilewifi2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;

/**
 * Receives actions and diagnostic alerts broadcast by other apps and hands them
 * to the app manager.
 */
public class BxActionsReceiver extends BroadcastReceiver {

    public static final String INTENT_ACTION_RECEIVED = "com.bandwidthx.ACTION_RECEIVED";
    public static final String INTENT_DIAGNOSTIC_ALERT = "com.bandwidthx.DIAGNOSTIC_ALERT";

    private static BxActionsReceiver _receiver = null;
    /**
     * Static flag, so at most one registration exists per process however many instances are
     * created.
     */
    private static Boolean _registered = false;
    /**
     * Only the last ID of each kind is kept, and it is shared by all instances. A repeat is
     * dropped only when it comes straight after the same ID, so IDs 5, 7, 5 handle 5 twice.
     */
    private static Long _lastActionId = 0L;
    private static Long _lastAlertId = 0L;

    public BxActionsReceiver() {
        _receiver = this;
    }

    public BxActionsReceiver(Context context) {
        _receiver = this;
        register(context);
    }

    public void register(Context context) {
        try {
            if (!_registered) {
                Logger.log("Register actions receiver");
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(INTENT_ACTION_RECEIVED);
                intentFilter.addAction(INTENT_DIAGNOSTIC_ALERT);
                context.getApplicationContext().registerReceiver(this, intentFilter);
                _registered = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void unregister(Context context) {
        try {
            if (_registered) {
                Logger.log("Unregister actions receiver");
                // The flag is cleared before unregistering, so it stays false even if
                // unregisterReceiver throws.
                _registered = false;
                context.getApplicationContext().unregisterReceiver(this);
            }
        } catch (IllegalArgumentException e) {
            Logger.logThrowable(e, false);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.setTag("UI");
            AppManager manager = BxReceiver.getManager(context, intent);
            if (manager != null) {
                doIntent(manager, context, intent);
            }
        } catch (Throwable e) {
            Logger.logThrowable(e, false);
        }
    }

    public static void doIntent(AppManager appManager, Context context, Intent intent) {
        try {
            if (intent != null && intent.getAction() != null) {
                // endsWith, not equals, so any action string ending with these constants also
                // matches.
                if (intent.getAction().endsWith(INTENT_ACTION_RECEIVED)) {
                    // A missing ID reads as 0 and the broadcast is ignored.
                    Long id = intent.getLongExtra("ID", 0);
                    // Skip broadcasts without an id and repeats of the last one
                    if (id != 0 && !id.equals(_lastActionId)) {
                        // The ID is recorded before parsing, so if the payload later fails, a
                        // resend with the same ID is still skipped.
                        _lastActionId = id;
                        // Handle action request
                        String version = intent.getStringExtra("VERSION");
                        if (version == null) {
                        }
                        String from = intent.getStringExtra("FROM");
                        if (from == null) {
                            from = "NA";
                        }
                        String action = intent.getStringExtra("ACTION");
                        if (action == null) {
                            action = "";
                        }
                        // Decode the action payload
                        if (action.length() > 0) {
                            try {
                                // A payload that fails to decrypt becomes empty and falls through
                                // to the update-check branch below.
                                action = Crypto.decrypt(action);
                            } catch (Exception e) {
                                Logger.log("Invalid action from " + from + ": " + action);
                                action = "";
                            }
                        }
                        // Ignore actions from this app
                        if (!from.equals(AppInfoHelper.getPackageName2())) {
                            // Process action
                            if (action.length() > 0) {
                                Logger.log("INTENT: Action received from " + from + ": " + Logger.formatForLog(action));
                                try {
                                    JSONObject json = new JSONObject(action);
                                    Action newAction = appManager.getActionStore().createAction();
                                    // "act" is required; if it is missing the action is dropped by
                                    // the catch below. "oid" is optional and defaults to 0.
                                    newAction.type = json.getString("act");
                                    newAction.json = json.toString();
                                    newAction.objectId = json.optLong("oid", 0);
                                    // Actions that need no queue run at once. Others are stored
                                    // first, then the queue is processed.
                                    if (!appManager.getActionHandler().shouldQueue(newAction)) {
                                        appManager.getActionHandler().handle(newAction);
                                    } else {
                                        appManager.getActionStore().add(newAction);
                                        appManager.getActionHandler().processQueue();
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            } else {
                                Logger.log("INTENT: Action received from " + from);
                                // A broadcast with no usable action only asks the scheduler to
                                // check for updates.
                                appManager.getUpdateScheduler().setCheckNeeded(true);
                            }
                        } else {
                            Logger.log("INTENT: Action from self");
                        }
                    }
                } else if (intent.getAction().endsWith(INTENT_DIAGNOSTIC_ALERT)) {
                    Long id = intent.getLongExtra("ID", 0);
                    if (id != 0 && !id.equals(_lastAlertId)) {
                        _lastAlertId = id;
                        // Handle diagnostic alert
                        String version = intent.getStringExtra("VERSION");
                        if (version == null) {
                            version = "";
                        }
                        String from = intent.getStringExtra("FROM");
                        if (from == null) {
                            from = "NA";
                        }
                        String type = intent.getStringExtra("TYPE");
                        if (type == null) {
                            type = "alert";
                        }
                        // An empty type is treated the same as a missing one.
                        if (type.length() == 0) {
                            type = "alert";
                        }
                        String message = intent.getStringExtra("MESSAGE");
                        if (message == null) {
                            message = "";
                        }
                        String info = intent.getStringExtra("INFO");
                        if (info == null) {
                            info = "";
                        }
                        if (!from.equals(AppInfoHelper.getPackageName2())) {
                            Logger.log("INTENT: Diagnostic " + type + " from " + from + " - " + message + " " + info);
                            // Types other than "pong" and "alert" are logged but not recorded.
                            if (type.equals("pong")) {
                                // This records through AppManager.getCurrent(), not the manager
                                // passed in.
                                AppManager.getCurrent().getEventRecorder().recordPong(version, from, type, message, info);
                            } else if (type.equals("alert")) {
                                AppManager.getCurrent().getEventRecorder().recordAlert(version, from, type, message, info);
                            }
                        } else {
                            Logger.log("INTENT: Diagnostic " + type + " from self");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
