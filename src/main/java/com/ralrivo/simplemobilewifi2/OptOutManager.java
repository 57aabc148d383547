package com.ralrivo.simplemobilewifi2;

public class OptOutManager {
    private static AppManager app = null;
    private static Boolean optOutInitialized = false;
    private static Long optOutFlags = 0L;

    public OptOutManager(AppManager app) {
        try {
            this.app = app;
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public void load() {
        optOutInitialized = app.getPreferences().getBoolean("OptOutInitialized", false);
        optOutFlags = app.getPreferences().getLong("OptOutFlags", optOutFlags);
        applyDefaults();
    }

    public void save() {
        app.getPreferences().putBoolean("OptOutInitialized", optOutInitialized);
        app.getPreferences().putLong("OptOutFlags", optOutFlags);
        app.getPreferences().commit();
    }

    public static Boolean isOptedOut(Long reason) {
        return ((optOutFlags & reason) > 0);
    }

    public static synchronized void setOptOutFlag(Long reason, Boolean on) {
        Long newFlags = optOutFlags;
        if (on) {
            newFlags = newFlags | reason;
        } else {
            newFlags = newFlags & ~reason;
        }
        if (!optOutFlags.equals(newFlags)) {
            optOutFlags = newFlags;
            Logger.logInfo("Set opt out flags: 0x" + Long.toHexString(optOutFlags));
            if (optOutInitialized) {
                app.getPreferences().putLong("OptOutFlags", optOutFlags);
                app.getPreferences().commit();
            }
        } else {
            Logger.logInfo("Opt out flags already set: 0x" + Long.toHexString(optOutFlags));
        }
    }

    private void applyFlagSetting(Long reason, String optionName) {
        String setting = app.getConfigStore().getString(optionName, "");
        if (setting.length() > 0) {
            setOptOutFlag(reason, setting.equalsIgnoreCase("true"));
        }
    }

    private void applyDefaults() {
        if (!optOutInitialized) {
            applyFlagSetting(POST_EXCEPTIONS, "bx_optout_post_exceptions");
            applyFlagSetting(POST_DATA_SPANS, "bx_optout_post_data_spans");
            applyFlagSetting(POST_SCANS, "bx_optout_post_scans");
            applyFlagSetting(POST_IDENTITY, "bx_optout_post_identity");
            applyFlagSetting(POST_LOCATION, "bx_optout_post_location");

            optOutInitialized = true;
            save();
        }
    }

    public static final long POST_EXCEPTIONS = 0x0001;
    public static final long POST_DATA_SPANS = 0x0020;
    public static final long POST_SCANS = 0x0040;
    public static final long POST_IDENTITY = 0x0800;
    public static final long POST_LOCATION = 0x1000;
}
