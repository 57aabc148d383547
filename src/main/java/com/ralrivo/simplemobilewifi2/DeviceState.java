package com.ralrivo.simplemobilewifi2;

import android.content.res.Resources;

public class DeviceState {

    public static int dpToPx(int dp) {
        // density-independent pixels to screen pixels
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
