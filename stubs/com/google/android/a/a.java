// Stand-in for GCM's GCMBaseIntentService (gcm.jar, ProGuard name com.google.android.a.a), which can't be had here.
// It hands the c2dm REGISTRATION and RECEIVE intents to the app's callbacks, as the real base service does.
package com.google.android.a;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class a extends IntentService {

    // sender ids
    protected a(String... senderIds) {
        super("GCMIntentService-" + senderIds[0]);
    }

    // registered
    protected abstract void c(Context context, String registrationId);

    // unregistered
    protected abstract void d(Context context, String registrationId);

    // message
    protected abstract void a(Context context, Intent intent);

    // deleted messages
    protected void a(Context context, int total) {
    }

    // error
    protected abstract void b(Context context, String errorId);

    // recoverable error: retry
    protected boolean a(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                d.registrationId = registrationId;
                c(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = d.registrationId;
                d.registrationId = "";
                d(context, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                a(context, error);
            } else if (error != null) {
                b(context, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                a(context, total != null ? Integer.parseInt(total) : 0);
            } else {
                a(context, intent);
            }
        }
    }
}
