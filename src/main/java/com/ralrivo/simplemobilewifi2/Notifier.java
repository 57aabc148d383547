package com.ralrivo.simplemobilewifi2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifier {
    private static ArrayList queue = new ArrayList();
    private AppManager app = null;
    private Integer level = LEVEL_DEFAULT;

    public static final Integer LEVEL_OFF = 0;
    public static final Integer LEVEL_ERROR = 2;
    public static final Integer LEVEL_DEFAULT = 4;
    public static final Integer LEVEL_MAX = 9;

    public Notifier(AppManager app) {
        this.app = app;
        this.reloadLevel();
    }

    public void reloadLevel() {
        this.level = app.getPreferences().getInt("ShowNotificationLevel", this.level);
    }

    public Integer resolveIcon(String name) {
        Integer seq;
        try {
            seq = Integer.parseInt(name.toString());
            if (!seq.toString().equals(name)) {
                seq = 0;
            }
        } catch (Exception ex) {
            seq = 0;
        }
        if (seq == 0) {
            try {
                if (name.equalsIgnoreCase("app")) {
                    app.getSystemInfo();
                    seq = AppInfoHelper.getAppIcon(AppManager.getAppContext().getPackageName());
                } else if (name.equalsIgnoreCase("wifi")) {
                    seq = -1;
                } else if (name.equalsIgnoreCase("wifilocked")) {
                    seq = -2;
                } else if (name.equalsIgnoreCase("wifialert")) {
                    seq = -20;
                } else if (name.equalsIgnoreCase("heart")) {
                    seq = -3;
                } else if (name.equalsIgnoreCase("cancel")) {
                    seq = -4;
                } else if (name.equalsIgnoreCase("flag")) {
                    seq = -5;
                } else if (name.equalsIgnoreCase("star")) {
                    seq = -6;
                } else if (name.equalsIgnoreCase("question")) {
                    seq = -7;
                } else if (name.equalsIgnoreCase("home")) {
                    seq = -8;
                } else if (name.equalsIgnoreCase("info")) {
                    seq = -9;
                } else if (name.equalsIgnoreCase("lock")) {
                    seq = -10;
                } else if (name.equalsIgnoreCase("mail")) {
                    seq = -11;
                } else if (name.equalsIgnoreCase("chat")) {
                    seq = -12;
                } else if (name.equalsIgnoreCase("hand")) {
                    seq = -13;
                } else if (name.equalsIgnoreCase("alert")) {
                    seq = -14;
                } else if (name.equalsIgnoreCase("location")) {
                    seq = -15;
                } else if (name.equalsIgnoreCase("gear")) {
                    seq = -16;
                } else if (name.equalsIgnoreCase("usage")) {
                    seq = -17;
                } else if (name.equalsIgnoreCase("touch")) {
                    seq = -18;
                } else if (name.equalsIgnoreCase("key")) {
                    seq = -19;
                } else if (name.equalsIgnoreCase("blocked")) {
                    seq = -21;
                } else if (name.equalsIgnoreCase("check")) {
                    seq = -22;
                } else if (name.equalsIgnoreCase("error")) {
                    seq = -23;
                } else if (name.equalsIgnoreCase("router")) {
                    seq = -24;
                } else {
                    seq = AppManager.getCurrent().getConfigStore().getDrawableResourceId(name);
                }
            } catch (Exception ex) {
                seq = 0;
            }
        }
        if (seq == 0) {
            seq = android.R.drawable.ic_dialog_alert;
        }
        return seq;
    }

    public Intent buildIntent(String action) {
        Intent intent = null;
        try {
            if (action.length() > 0) {
                if (action.equalsIgnoreCase("settings:settings")) {
                    intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_11));
                } else if (action.equalsIgnoreCase("settings:wifi")) {
                    intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_12));
                } else if (action.equalsIgnoreCase("settings:airplane")) {
                    intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_13));
                } else if (action.equalsIgnoreCase("settings:location")) {
                    intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_14));
                } else if (action.equalsIgnoreCase("settings:roaming")) {
                    intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_15));
                } else if (action.equalsIgnoreCase("settings:app")) {
                    intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", AppManager.getAppContext().getPackageName(), null));
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_16));
                } else if (action.equalsIgnoreCase("settings:datausage")) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_17));
                } else if (action.equalsIgnoreCase("settings:batteryopt")) {
                    intent = new Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_19));
                } else if (action.equalsIgnoreCase("settings:batteryoptrequest")) {
                    intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.fromParts("package", AppManager.getAppContext().getPackageName(), null));
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_20));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(action));
                    intent.putExtra("ActionName", app.getStrings().getString(Strings.STRING_18));
                }
            } else {
                intent = null;
            }
        } catch (Exception ex) {
            Logger.logError(ex, false);
        }
        return intent;
    }

    public void showNotification(Integer id, CharSequence title, CharSequence message, String iconName, Intent pendingIntent) {
        Integer seq = resolveIcon(iconName);
        postNotification(id, title, message, seq, true, false, pendingIntent);
    }

    public void postNotification(Integer id, CharSequence title, CharSequence message, Integer icon, Boolean persist, Boolean playSound, Intent pendingIntent) {
        try {
            try {
                NotificationManager notificationManager = (NotificationManager) AppManager.getAppContext().getSystemService(AppManager.getAppContext().NOTIFICATION_SERVICE);
                CharSequence titleStr = Html.fromHtml(title.toString());
                CharSequence messageStr = Html.fromHtml(message.toString());
                Icon classIcon = null;
                if (icon < 0) {
                    classIcon = app.getSmsRecorder().getIcon(icon);
                    icon = 0;
                }
                if (icon == 0) {
                    icon = android.R.drawable.ic_dialog_alert;
                }
                String actionName = null;
                PendingIntent pintent = null;
                if (pendingIntent != null) {
                    pintent = PendingIntent.getActivity(AppManager.getAppContext().getApplicationContext(), 0, pendingIntent, 0);
                    actionName = pendingIntent.getStringExtra("ActionName");
                }

                Notification notification;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    String channelName = app.getStrings().getString(Strings.STRING_10);
                    try {
                        channelName = app.getConfigStore().getString("bx_notifications_channel_name", channelName);
                    } catch (Exception ex) {
                    }
                    String channelId = "bx_notifications_channel";
                    android.app.NotificationChannel ch = notificationManager.getNotificationChannel(channelId);
                    if (ch == null) {
                        ch = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    } else {
                        ch.setName(channelName);
                    }
                    notificationManager.createNotificationChannel(ch);
                    Notification.Builder builder =
                            new Notification.Builder(AppManager.getAppContext(), channelId)
                                    .setContentIntent(pintent)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(persist)
                                    .setOngoing(!persist)
                                    .setStyle(new Notification.BigTextStyle().bigText(messageStr))
                                    .setTicker(messageStr)
                                    .setContentText(messageStr);
                    if (titleStr.length() > 0) {
                        builder = builder.setContentTitle(titleStr);
                    }
                    if (classIcon != null) {
                        builder = builder.setSmallIcon(classIcon);
                    } else {
                        builder = builder.setSmallIcon(icon);
                    }
                    try {
                        if (playSound) {
                            builder = builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                    } catch (Exception ex) {
                    }

                    if (pintent != null && actionName != null) {
                        try {
                            builder = builder.addAction(new Notification.Action.Builder(0, actionName, pintent).build());
                        } catch (Exception ex) {
                        }
                    }

                    notification = builder.build();

                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    Notification.Builder builder =
                            new Notification.Builder(AppManager.getAppContext())
                                    .setContentIntent(pintent)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(persist)
                                    .setOngoing(!persist)
                                    .setStyle(new Notification.BigTextStyle().bigText(messageStr))
                                    .setTicker(messageStr)
                                    .setContentText(messageStr);
                    if (titleStr.length() > 0) {
                        builder = builder.setContentTitle(titleStr);
                    }

                    if (classIcon != null) {
                        builder = builder.setSmallIcon(classIcon);
                    } else {
                        builder = builder.setSmallIcon(icon);
                    }

                    try {
                        if (playSound) {
                            builder = builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                            if (pintent != null && actionName != null) {
                                builder = builder.addAction(new Notification.Action.Builder(0, actionName, pintent).build());
                            }
                        }
                    } catch (Exception ex) {
                    }

                    notification = builder.build();

                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    Notification.Builder builder =
                            new Notification.Builder(AppManager.getAppContext())
                                    .setContentIntent(pintent)
                                    .setSmallIcon(icon)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(persist)
                                    .setOngoing(!persist)
                                    .setTicker(messageStr)
                                    .setContentTitle(titleStr)
                                    .setContentText(messageStr);

                    try {
                        if (playSound) {
                            builder = builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        }
                    } catch (Exception ex) {
                    }
                    notification = builder.build();

                } else {
                    notification =
                            new Notification(icon, messageStr.toString(), System.currentTimeMillis());
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    applyLegacyInfo(notification, AppManager.getAppContext(), titleStr.toString(), messageStr.toString(), pintent);
                }

                notificationManager.notify(id, notification);

            } catch (NoSuchMethodError ex) {
                // Method not available on this platform version; ignore
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public void alertWatermarkMessage() {
        try {
            String message = app.getAlarmScheduler().getString(57);
            if (message.length() > 0) {
                Logger.log("Notify watermark");
                postNotification(18039, app.getAlarmScheduler().getString(58), message, resolveIcon("app"), app.getAlarmScheduler().getBoolean(60), app.getAlarmScheduler().getBoolean(61), buildIntent(app.getAlarmScheduler().getString(59)));
            } else {
                cancelNotification(18039);
            }
        } catch (Exception e) {
            Logger.logError(e, false);
        }
    }

    public void cancelNotification(Integer id) {
        try {
            NotificationManager notificationManager = (NotificationManager) AppManager.getAppContext().getSystemService(AppManager.getAppContext().NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public Integer getLevel() {
        level = app.getPreferences().getInt("ShowNotificationLevel", level);
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
        app.getPreferences().putInt("ShowNotificationLevel", this.level);
        app.getPreferences().commit();
    }

    public PendingNotification pollNotification() {
        PendingNotification notification = null;
        try {
            LockManager.acquire(LockKind.NOTIFICATIONS);
            if (queue.size() > 0) {
                String json = (String) queue.get(0);
                try {
                    JSONObject meta = new JSONObject(json);
                    notification = new PendingNotification(this);
                    notification.type = meta.optInt("type", 0);
                    notification.message = meta.optString("message", "");
                    notification.level = meta.optInt("level", 0);
                    notification.time = Long.valueOf(meta.optLong("time", 0));
                } catch (JSONException ex) {
                    Logger.logInfo("Get notification: " + ex.toString());
                }
                queue.remove(0);
            }

        } finally {
            LockManager.release(LockKind.NOTIFICATIONS);
        }
        return notification;
    }

    public void enqueueNotification(Integer type, String message, Integer level) {
        try {
            LockManager.acquire(LockKind.NOTIFICATIONS);
            if (queue.size() > 2) // Maximum of 3 pending notifications; discard first in queue
            {
                queue.remove(0);
            }
            if (app.getHistoryTracker().isEnabled() || level == LEVEL_ERROR) {
                try {
                    JSONObject meta = new JSONObject();
                    meta.put("type", type);
                    meta.put("level", level);
                    meta.put("message", message);
                    meta.put("time", (Long) Clock.getCurrentTime());
                    queue.add(meta.toString());
                } catch (JSONException ex) {
                    Logger.logInfo("Create notification: " + ex.toString());
                }
            }
            Logger.logInfo("Add notification: " + type.toString() + " " + message + " (level " +
                    level.toString() + (queue.size() > 1 ? "; " +
                    Long.toString(queue.size()) +
                    " pending to be displayed, including this new one" :
                    "") + ")");
        } finally {
            LockManager.release(LockKind.NOTIFICATIONS);
        }
    }

    public static void flushNotifications() {
        try {
            AppManager app = AppManager.getCurrent();
            if (app != null) {
                PendingNotification notification = app.getBluetoothCollector().pollNotification();
                while (notification != null) {
                    if (notification.type > 0 && notification.level <= app.getBluetoothCollector().getLevel()) {
                        ListenerDispatcher.notifyShowNotification(notification.type, notification.level, notification.message);
                    }
                    notification = app.getBluetoothCollector().pollNotification();
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    static public void applyLegacyInfo(Notification notification, Context context, String contentTitle, String contentText, final PendingIntent contentIntent) {
        // Called through reflection; the method is not available on all platform versions
        try {
            Method method = notification.getClass().getMethod("setLatestEventInfo",
                    new Class[]{
                            Context.class,
                            CharSequence.class,
                            CharSequence.class,
                            PendingIntent.class
                    });
            method.invoke(notification, context, contentTitle, contentText, contentIntent);
        } catch (Exception ex) {
            Logger.logError(ex, false);
        }
    }

}
