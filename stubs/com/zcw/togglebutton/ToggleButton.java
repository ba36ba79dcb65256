// Replacement for zcw ToggleButton (com.zcw.togglebutton, not served by any registry): an on/off switch view; a tap flips it and reports the new state, the setters change it without reporting.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private static final int ON_COLOR = 0xFF4EBB7F;
	private static final int OFF_COLOR = 0xFFDADBDA;

	private boolean toggleOn;
	private OnToggleChanged listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleOn = !toggleOn;
				invalidate();
				if (listener != null) {
					listener.onToggle(toggleOn);
				}
			}
		});
	}

	/** animate is ignored: the switch changes at once. */
	public void setToggleOn(boolean animate) {
		toggleOn = true;
		invalidate();
	}

	public void setToggleOff(boolean animate) {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	/** A rounded track, green when on, grey when off, with a white knob at the right or left end. */
	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(toggleOn ? w - r : r, r, r * 0.85f, paint);
	}
}
