package com.lannotix.wcmapp3.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lannotix.wcmapp3.Tool.ScaleTool;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

/**
 * Shows a video played on the camera: the JPEG frames of the camera's video playback are decoded
 * and drawn, fitted into the view, and each frame's position (seconds) goes to the
 * VideoPbUpdateBarLitener on the thread of the handler given to start.
 */
public class VideoPbMjpg extends SurfaceView implements SurfaceHolder.Callback {
	public interface VideoPbUpdateBarLitener {
		void updateBar(double position);
	}

	private static final int FRAME_BUFFER_SIZE = 1024 * 1024;
	private final SurfaceHolder holder;
	private VideoPbUpdateBarLitener updateBarListener;
	private ICatchWificamVideoPlayback videoPlayback;
	private Handler handler;
	private boolean hasSurface = false;
	private VideoThread videoThread;

	public VideoPbMjpg(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
	}

	public void addVideoPbUpdateBarLitener(VideoPbUpdateBarLitener listener) {
		updateBarListener = listener;
	}

	/** Follows the view's surface from now on; drawing starts once it exists. */
	public void startSurface() {
		holder.addCallback(this);
		hasSurface = holder.getSurface() != null && holder.getSurface().isValid();
	}

	/** Stops drawing and no longer follows the surface. */
	public void destorySurface() {
		holder.removeCallback(this);
		hasSurface = false;
		stop();
	}

	/** False when the camera has no video playback. */
	public boolean start(MyCamera camera, Handler handler) {
		videoPlayback = camera.getVideoPlaybackClint();
		if (videoPlayback == null) {
			return false;
		}
		this.handler = handler;
		if (videoThread == null) {
			videoThread = new VideoThread();
			if (hasSurface) {
				videoThread.start();
			}
		}
		return true;
	}

	public void stop() {
		if (videoThread != null) {
			videoThread.requestExitAndWait();
			videoThread = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (videoThread != null && videoThread.getState() == Thread.State.NEW) {
			videoThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/** Drawing pauses until the surface is back; the playback goes on meanwhile. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		if (videoThread != null) {
			videoThread.requestExitAndWait();
			videoThread = new VideoThread();
		}
	}

	private class VideoThread extends Thread {
		private volatile boolean done = false;

		@Override
		public void run() {
			ICatchFrameBuffer buffer = new ICatchFrameBuffer(FRAME_BUFFER_SIZE);
			while (!done) {
				try {
					if (!videoPlayback.getNextVideoFrame(buffer)) {
						continue;
					}
				} catch (IchTryAgainException e) {
					// paused, buffering, or the next frame is not due yet
					SystemClock.sleep(10);
					continue;
				} catch (Exception e) {
					// stopped, at the end, or the session is gone
					break;
				}
				Bitmap frame = BitmapFactory.decodeByteArray(buffer.getBuffer(), 0, buffer.getFrameSize());
				if (frame != null) {
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						canvas.drawColor(Color.BLACK);
						canvas.drawBitmap(frame, null, ScaleTool.getScaledPosition(frame.getWidth(), frame.getHeight(),
								getWidth(), getHeight()), null);
						holder.unlockCanvasAndPost(canvas);
					}
					frame.recycle();
				}
				final double position = buffer.getPresentationTime();
				final VideoPbUpdateBarLitener listener = updateBarListener;
				if (listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.updateBar(position);
						}
					});
				}
			}
		}

		void requestExitAndWait() {
			done = true;
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
