package com.SELMETO.MediaPlus2.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable ImageView. The picture is fitted into the view; pinching zooms between 1x and 3x around
 * the fingers, a double tap zooms to 2x at the tap or back to 1x, and a zoomed picture is dragged
 * around without leaving a gap at its edges. While the picture sits at an edge in the direction of
 * a drag (or is not zoomed), the parent, e.g. a pager, may take over the gesture.
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;
	private static final long ZOOM_DURATION = 200;

	// Fits the drawable into the view.
	private final Matrix baseMatrix = new Matrix();
	// The user's zoom and drag, applied after baseMatrix.
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// Hands the gesture to the parent when the picture cannot move further that way.
				RectF rect = getDisplayRect();
				boolean atLeft = rect.left >= -0.5f;
				boolean atRight = rect.right <= getWidth() + 0.5f;
				if ((atLeft && distanceX < 0) || (atRight && distanceX > 0) || (atLeft && atRight)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also called by the ImageView constructor, before the fields are set.
		if (gestureDetector != null) {
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Fits the drawable into the view, centred, and drops any zoom.
	 */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			float scale = Math.min(getWidth() / dw, getHeight() / dh);
			baseMatrix.setScale(scale, scale);
			baseMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		}
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		displayRect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/**
	 * Keeps the picture centred along a side where it is smaller than the view, and without a gap
	 * at the edges along a side where it is larger, then shows it.
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		suppMatrix.postTranslate(fit(rect.left, rect.right, getWidth()), fit(rect.top, rect.bottom, getHeight()));
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private static float fit(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	private class AnimatedZoom implements Runnable {
		private final float fromScale, toScale, focusX, focusY;
		private final long startTime = System.currentTimeMillis();

		AnimatedZoom(float fromScale, float toScale, float focusX, float focusY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focusX = focusX;
			this.focusY = focusY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
			float scale = fromScale + (toScale - fromScale) * t;
			float factor = scale / getScale();
			suppMatrix.postScale(factor, factor, focusX, focusY);
			applyMatrix();
			if (t < 1f) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					SDK16.postOnAnimation(PhotoView.this, this);
				} else {
					postDelayed(this, 16);
				}
			}
		}
	}
}
