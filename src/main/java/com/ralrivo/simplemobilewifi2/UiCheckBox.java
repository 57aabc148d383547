package com.ralrivo.simplemobilewifi2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box for overriding defaults
 *
 */
public class UiCheckBox extends CheckBox {

	/**
	 * Constructor for check box
	 * @param context
	 */
	public UiCheckBox(Context context) {
		super(context);
	}

	/**
	 * Constructors for check box
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public UiCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Constructor for check box
	 * @param context
	 * @param attrs
	 */
	public UiCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Compound padding
	 */
    @Override
    public int getCompoundPaddingLeft() {
		// Height
        return (int) (getResources().getDisplayMetrics().density * 5.0f + 0.5f) + super.getCompoundPaddingLeft();
    }
}
