package com.ralrivo.simplemobilewifi2;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture callback for UiSwipeLayout: reports a horizontal swipe, so that the layout takes the event
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final UiSwipeLayout layout;

	public SwipeGestureListener(UiSwipeLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A swipe is a fling that moves further sideways than up or down
		if (e1 == null || e2 == null)
			return false;
		return Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY());
	}
}
