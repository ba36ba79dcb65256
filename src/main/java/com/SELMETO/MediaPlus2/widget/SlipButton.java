/*
 * Draws a rounded track with a round knob that sits at the left or right end by the checked state,
 * or follows the finger during a drag. onTouchEvent turns a tap or a finished drag into
 * performClick, which toggles the checked state through ToggleButton and then reports the new
 * state to the listener.
 */
package com.SELMETO.MediaPlus2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;
import android.view.ViewConfiguration;

/**
 * Sliding on/off switch. A tap flips it; a drag moves the knob and the side it is let go on
 * decides. A ToggleButton, so that screens may also cast it so; only a change made by the user
 * is reported to the OnChangedListener, while setChecked reaches OnCheckedChangeListeners only.
 */
public class SlipButton extends ToggleButton {

	public interface OnChangedListener {
		void OnChanged(boolean checked);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int touchSlop;
	private OnChangedListener listener;
	private boolean dragging;
	private float downX;
	// Knob centre while dragging, in view coordinates.
	private float dragX;

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Movement within this distance of the down point still counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (listener != null) {
			listener.OnChanged(isChecked());
		}
		return handled;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec),
				resolveSize((int) (31 * density), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				dragging = false;
				// Keeps a scrolling parent from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Once past the slop, dragging stays on until up or cancel, even if the finger
				// comes back.
				if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
					dragging = true;
					dragX = event.getX();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A drag decides by the side of the centre: with a width of 102 px, a release at x
				// 70 gives on and at 40 gives off. A tap simply flips.
				boolean newChecked = dragging ? dragX > getWidth() / 2f : !isChecked();
				dragging = false;
				// performClick runs only on a real change, so a drag let go on the current side
				// reports nothing.
				if (newChecked != isChecked()) {
					performClick();
				}
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				invalidate();
				break;
		}
		// Consumes every event so that the move and up events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float r = h / 2;
		float min = r;
		float max = w - r;
		// The knob centre is clamped to [r, w - r]: with h 62 and w 102 it stays between 31 and
		// 71.
		float knobX = dragging ? Math.max(min, Math.min(max, dragX)) : (isChecked() ? max : min);
		paint.setStyle(Paint.Style.FILL);
		// The colour follows the knob's side, so during a drag it already shows the result.
		paint.setColor(knobX > w / 2 ? 0xFF4CD964 : 0xFFCCCCCC);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is r - h/16, leaving a margin: for h 62 it is 27.125.
		canvas.drawCircle(knobX, r, r - h / 16, paint);
	}
}
