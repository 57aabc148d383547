/*
 * Detaches the animated view from the activity's container and then passes it to the activity's
 * page cache.
 */
package com.ralrivo.simplemobilewifi2;

class RemoveViewRunnable implements Runnable {
    final AnimationEndListener listener;

    RemoveViewRunnable(AnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.container.removeView(listener.view);
        listener.activity.cachePage(listener.view);
    }
}
