package com.ralrivo.simplemobilewifi2;

final class StorageManager {
    // Base directory for downloaded assets (AssetManager adds "/<package>/<tag>.<ext>")

    private StorageManager() {
    }

    static String getStoragePath() {
        return AppManager.getAppContext().getFilesDir().getAbsolutePath();
    }
}
