/*
 * Hides one view when the animation it listens to ends; start and repeat events are ignored.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener {
    final SpotWiFi spotWiFi;
    final View view;

    HideViewAnimationListener(SpotWiFi pThis, View view1) {
        spotWiFi = pThis;
        view = view1;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // INVISIBLE keeps the view's layout space, unlike GONE. A failure is only logged, so
            // the animation callback never throws.
            view.setVisibility(View.INVISIBLE);
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
