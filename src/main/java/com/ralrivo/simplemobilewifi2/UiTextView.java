package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view designed to determine the height of the drawn content
 *
 */
public class UiTextView extends TextView {
	private Context context = null;
	
	/**
	 * Constructor for view
	 * @param context
	 */
	public UiTextView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Constructors for view
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public UiTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Constructor for view
	 * @param context
	 * @param attrs
	 */
	public UiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Measure the view, adding the descent of the last line to its height.
	 * widthMeasureSpec - Horizontal space requirements as imposed by the parent
	 * heightMeasureSpec - Vertical space requirements as imposed by the parent
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Calculate
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Determine size
		try {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			Layout layout = getLayout();
			
			// Descent of the last line
			int descent = layout.getLineDescent(layout.getLineCount() - 1);
			if (descent < 0) {
				descent = descent * -1;
			}
			
			// Override height to include the descent
			setMeasuredDimension(width, height + descent);
		} catch (Throwable e1) {
			Logger.logError(e1);
		}
	}
}
