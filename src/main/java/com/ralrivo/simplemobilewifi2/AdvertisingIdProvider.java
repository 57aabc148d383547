package com.ralrivo.simplemobilewifi2;

public class AdvertisingIdProvider {
    // app controller
    private AppManager appController = null;
    /**
     * Empty means not fetched yet; getAdvertisingId only tries again while it is empty.
     */
    private String advertisingId = "";

    // standard constructor
    public AdvertisingIdProvider(AppManager appController) {
        // set some vars
        this.appController = appController;

        // The fetch starts in the background, so the id may still be empty right after the
        // constructor returns.
        try {
            // action in background
            new AdvertisingIdInitTask(this).execute();
        }

        // catch exception
        catch (Exception ex) {
            // status
            Logger.log("Advertising id cannot be instantiated: " + ex.toString());
        }
    }

    // blank init method
    public void init(){};

    // get the advertising id
    public String getAdvertisingId() {
        com.google.android.gms.a.a.b info;

        // try to instantiate class, might not have google play services
        try {
            // get the saved advertising id, if blank, try to get it again
            if (this.advertisingId.length() == 0) {

                // try to get it, might not have gms
                info = com.google.android.gms.a.a.a.b(AppManager.getAppContext());

                // if info not null, get id
                if (info != null) {

                    // set the advertising id
                    this.advertisingId = "na";
                    // "na" is kept when info.b() is true; any non-empty value, including "na",
                    // stops later retries.
                    if (!info.b()) {
                        this.advertisingId = info.a();
                    }

                    // persist it
                    this.appController.getPreferences().putString("AdvertisingId", this.advertisingId);
                    this.appController.getPreferences().commit();

                    // status
                    Logger.log("Advertising id: " + Logger.mask(this.advertisingId));
                }
            }
        }

        // allow no service and illegal state exceptions
        catch (IllegalStateException | NoClassDefFoundError ex) {

        }

        // handle general exceptions
        catch (Exception ex) {

            // Only general exceptions fall back to the stored id; IllegalStateException and
            // NoClassDefFoundError leave it empty so the next call tries again.
            try {
                // wasn't able to get it this time, get from last save if there
                this.advertisingId = this.appController.getPreferences().getString("AdvertisingId", "");
                if (this.advertisingId.length() > 0) {
                    // status
                    Logger.log("Advertising id (persist): " + Logger.mask(this.advertisingId));
                }

                else {
                    // status
                    Logger.log("Advertising id cannot be retrieved: " + ex.toString());
                }
            }

            catch (Exception ex2) {
                // status
                Logger.log("Advertising id cannot be retrieved: " + ex.toString());
            }

        }

        // return found advertising id
        return this.advertisingId;
    }

}
