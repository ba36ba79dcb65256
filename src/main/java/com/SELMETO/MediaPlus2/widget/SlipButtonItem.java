/*
 * Adds no behaviour to SlipButton; its nested OnChangedListener extends SlipButton's, so an
 * instance of it can be passed to SetOnChangedListener.
 */
package com.SELMETO.MediaPlus2.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of a settings table row; works as SlipButton.
 */
public class SlipButtonItem extends SlipButton {

	public interface OnChangedListener extends SlipButton.OnChangedListener {
	}

	public SlipButtonItem(Context context) {
		super(context);
	}

	public SlipButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipButtonItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
