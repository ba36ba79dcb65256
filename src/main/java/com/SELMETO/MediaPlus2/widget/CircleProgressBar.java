package com.SELMETO.MediaPlus2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round download progress: a ring filled clockwise from the top by the percentage, with the
 * percentage, or the status text set by setShowInfo, in the middle.
 */
public class CircleProgressBar extends View {

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;
	private String showInfo;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	/**
	 * Shows a status text ("Waiting.", "Failed.") instead of the percentage until the next progress.
	 */
	public void setShowInfo(String info) {
		showInfo = info;
		invalidate();
	}

	/**
	 * Called from loader threads: the new value is handed to the UI thread. 0..100.
	 */
	public void setProgressNotInUiThread(final int progress) {
		post(new Runnable() {
			@Override
			public void run() {
				CircleProgressBar.this.progress = Math.min(100, Math.max(0, progress));
				showInfo = null;
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = ringPaint.getStrokeWidth() / 2;
		float radius = Math.min(getWidth(), getHeight()) / 2f - half;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		ringPaint.setColor(0x55FFFFFF);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		ringPaint.setColor(0xFF2DA6F0);
		canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
		String text = showInfo != null ? showInfo : progress + "%";
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
