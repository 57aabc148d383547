/*
 * Forwards mobile and wifi byte warnings from the dispatcher to the usage collector of the static
 * DataWarningNotifier.app. Each callback skips its work while that app is null and logs errors, so
 * nothing is thrown back to the dispatcher.
 */
package com.ralrivo.simplemobilewifi2;

class DataWarningListener extends NoOpServiceListener {
    final DataWarningNotifier notifier;

    DataWarningListener(final DataWarningNotifier notifier) {
        super();
        this.notifier = notifier;
    }

    @Override
    public void onDataWarningMobileBytes(Long aValue){
        try{
            if (DataWarningNotifier.app != null){
                DataWarningNotifier.app.getAppUsageCollector().notifyMobileBytes(aValue);
            }
        } catch (Throwable ex){
            Logger.error(ex);
        }
    }

    @Override
    public void onDataWarningWifiBytes(Long aValue){
        try{
            if (DataWarningNotifier.app != null){
                DataWarningNotifier.app.getAppUsageCollector().notifyWifiBytes(aValue);
            }
        } catch (Throwable ex){
            Logger.error(ex);
        }
    }

}
