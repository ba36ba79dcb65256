package com.SELMETO.MediaPlus2.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preview tile of the playback screen: up to three bitmaps drawn as a fanned stack of cards, each
 * turned a little further than the one above it. The last bitmap lies on top. Type 0 is the photo
 * tile, 1 the video tile (its top card carries a play mark), 3 the tile of gallery thumbnails.
 */
public class MyRotationView extends View {

	private static final float[] ANGLES = { -12f, -6f, 0f };

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF card = new RectF();
	private final Path playMark = new Path();
	private int type;
	private Bitmap[] imgs = new Bitmap[0];

	public MyRotationView(Context context) {
		this(context, null);
	}

	public MyRotationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRotationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		markPaint.setColor(0xCCFFFFFF);
	}

	/**
	 * Called from worker threads: the bitmaps are handed to the UI thread and drawn there. Null slots
	 * are left out.
	 */
	public void setTypeAndImgs(final int type, Bitmap[] imgs) {
		final Bitmap[] copy = imgs == null ? new Bitmap[0] : imgs.clone();
		post(new Runnable() {
			@Override
			public void run() {
				MyRotationView.this.type = type;
				MyRotationView.this.imgs = copy;
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The cards take 70% of the shorter side, so the turned corners stay inside the view.
		float side = Math.min(getWidth(), getHeight()) * 0.7f;
		int count = Math.min(imgs.length, ANGLES.length);
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = imgs[i];
			if (bitmap == null || bitmap.isRecycled()) {
				continue;
			}
			float scale = side / Math.max(bitmap.getWidth(), bitmap.getHeight());
			float w = bitmap.getWidth() * scale / 2;
			float h = bitmap.getHeight() * scale / 2;
			card.set(cx - w, cy - h, cx + w, cy + h);
			canvas.save();
			canvas.rotate(ANGLES[ANGLES.length - count + i], cx, cy);
			canvas.drawBitmap(bitmap, null, card, bitmapPaint);
			canvas.drawRect(card, framePaint);
			if (type == 1 && i == count - 1) {
				float r = side / 8;
				playMark.reset();
				playMark.moveTo(cx - r * 0.6f, cy - r);
				playMark.lineTo(cx + r, cy);
				playMark.lineTo(cx - r * 0.6f, cy + r);
				playMark.close();
				canvas.drawPath(playMark, markPaint);
			}
			canvas.restore();
		}
	}
}
