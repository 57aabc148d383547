package com.ralrivo.simplemobilewifi2;

import android.os.SystemClock;

public class Clock {
    // One clock for the library (also called Clock in the recovered code)

    public static Long getCurrentTime() {
        // device wall-clock time in milliseconds
        return System.currentTimeMillis();
    }

    public static Long now() {
        return getCurrentTime();
    }

    public static Long getServerTime() {
        // wall-clock time of the last boot: steady while time passes, moves when the device clock is changed
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
