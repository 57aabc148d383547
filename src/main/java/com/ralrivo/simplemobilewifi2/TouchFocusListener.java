/*
 * Gives a touched view focus through requestFocusFromTouch and returns false, so the touch is not
 * consumed and the view still handles it normally.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.MotionEvent;
import android.view.View;

/**
 * Handles touch events from child views.
 */
class TouchFocusListener implements View.OnTouchListener {

    final SpotWiFi activity;

    TouchFocusListener(SpotWiFi activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        view.requestFocusFromTouch();
        return false;
    }
}
