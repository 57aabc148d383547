/*
 * Flushes the data uploader of the manager's app context when the app pauses; a null context is
 * skipped and any throwable is logged, never rethrown.
 */
package com.ralrivo.simplemobilewifi2;

class AppPauseListener extends NoOpServiceListener {
        final CaptiveManager manager;

        AppPauseListener(CaptiveManager manager) {
            super();
            this.manager = manager;
        }

        @Override
        public void onAppPaused() {
            try {
                if (this.manager.appContext != null) {
                    this.manager.appContext.getDataUploader().flush();
                }
            } catch (Throwable th) {
                Logger.error(th);
            }
        }
    }
