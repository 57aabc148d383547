/*
 * Logs the two connection callbacks: the int overload logs a suspension with its cause code, and
 * the Bundle overload logs a success. A Throwable from logging goes to Logger.logException.
 */
package com.ralrivo.simplemobilewifi2;

import android.os.Bundle;

import com.google.android.gms.b.a.q;

class PlacesConnectionListener implements q {
    final PlaceFinder owner;

    PlacesConnectionListener(PlaceFinder parent) {
        owner = parent;
    }

    @Override
    public void a(int cause) {
        try {
            Logger.log("Google api connection suspended (place): " + Integer.toString(cause));
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    @Override
    public void a(Bundle hint) {
        try {
            Logger.log("Google api connection succeeded (place)");
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
}
