// Stand-in for GCM's GCMBroadcastReceiver.runIntentInService (gcm.jar, ProGuard name com.google.android.a.c),
// which can't be had here: it starts the named service with the intent.
package com.google.android.a;

import android.content.Context;
import android.content.Intent;

public final class c {
    private c() {
    }

    // run the intent in the named service
    public static void a(Context context, Intent intent, String className) {
        intent.setClassName(context, className);
        context.startService(intent);
    }
}
