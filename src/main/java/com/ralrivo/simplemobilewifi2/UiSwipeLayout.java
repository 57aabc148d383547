package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Implement RelativeLayout wrapper to add ability to detect swipe gestures
 *
 */
public class UiSwipeLayout extends RelativeLayout {

	private GestureDetector gestureDetector = null;

	/**
	 * Constructor for the layout control
	 * @param context
	 */
	public UiSwipeLayout(Context context) {
		super(context);
	}

	/**
	 * Constructor for the layout control
	 * @param context
	 * @param attrs
	 */
	public UiSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor for the layout control
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public UiSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Detect gestures for the layout control
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Create the gesture detector
			if (this.gestureDetector == null) {
				// Create the gesture listener callback
				SwipeGestureListener gestureListener = new SwipeGestureListener(this);
			
				// Create the detector
				this.gestureDetector = new GestureDetector(gestureListener);
			}
			
			// Pass events on
			if (this.gestureDetector != null) {
				if (this.gestureDetector.onTouchEvent(ev)) {
					// Mark got event
					return true;
				}
			}
		} catch (Throwable e1) {
			// Ignore gesture errors
		}
    
		// Pass on
		return false;
	}
}
