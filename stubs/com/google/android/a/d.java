// Stand-in for GCM's GCMRegistrar (gcm.jar, ProGuard name com.google.android.a.d), which can't be had here.
// GCM is shut down and there is no Google service to ask, so registering never yields an id; only a
// REGISTRATION intent handed to the base service (a) sets one.
package com.google.android.a;

import android.content.Context;

public final class d {
    // registration id, set by the base service
    static String registrationId = "";

    private d() {
    }

    // check device: nothing to check without the Google services framework
    public static void a(Context context) {
    }

    // check manifest: the manifest declares the receiver and service
    public static void b(Context context) {
    }

    // registered id, "" when not registered
    public static String f(Context context) {
        return registrationId;
    }

    // register: no GCM service to send the request to
    public static void a(Context context, String... senderIds) {
    }

    // reset the retry backoff: no retries are made here
    public static void c(Context context) {
    }
}
