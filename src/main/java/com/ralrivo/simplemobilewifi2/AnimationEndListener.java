/*
 * Animation listener that waits for the animation on a page view to end, then posts a
 * RemoveViewRunnable to the activity's handler to detach and cache that view.
 */
package com.ralrivo.simplemobilewifi2;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final SpotWiFi activity;
    final View view;

    AnimationEndListener(SpotWiFi activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // Removal is queued on the handler rather than done inside this callback; the runnable
            // reads the activity and view back from this listener.
            activity.handler.post(new RemoveViewRunnable(this));
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
