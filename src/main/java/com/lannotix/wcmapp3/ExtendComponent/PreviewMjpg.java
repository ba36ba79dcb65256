/*
 * Shows a camera's MJPG live preview on a SurfaceView by drawing frames as bitmaps. A video thread
 * reads each frame as raw 4-byte pixels into a shared array, copies them into a Bitmap and draws
 * it scaled onto a locked canvas. An optional audio thread plays PCM frames from the same stream
 * straight through an AudioTrack. start() and surfaceCreated() each start the video thread if the
 * other has already happened. surfaceDestroyed() stops both threads and recycles the bitmap.
 */
package com.lannotix.wcmapp3.ExtendComponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wcmapp3.SDKAPI.PreviewStream;
import com.lannotix.wcmapp3.Tool.ScaleTool;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.exception.IchAudioStreamClosedException;
import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchAudioFormat;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PreviewMjpg extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private PreviewStream previewStream = PreviewStream.getInstance();
	private boolean hasSurface = false;
	private boolean hasInit = false;
	private VideoThread mySurfaceViewThread;
	private AudioThread audioThread;
	private Bitmap videoFrameBitmap;
	/**
	 * Wraps pixelBuf, so bytes the stream writes into that array are what copyPixelsFromBuffer
	 * reads, with no extra copy.
	 */
	private ByteBuffer bmpBuf;
	/**
	 * Four bytes per pixel: a 640x480 stream needs 1,228,800 bytes.
	 */
	private byte pixelBuf[];
	private int frameWidth;
	private int frameHeight;
	private Rect drawFrameRect;

	private MyCamera mCamera;
	
	/* 屏幕的宽 高 */
	private int screenWidth;
	private int screenHeight;
	private ICatchWificamPreview previewStreamControl;
	public ICatchWificamPreview icatchMedia;
	private AudioTrack audioTrack;

	public PreviewMjpg(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		// 32-bit RGBA, the same 4 bytes per pixel as the ARGB_8888 bitmap drawn onto it.
		holder.setFormat(PixelFormat.RGBA_8888);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		/* 应用运行的屏幕高与宽 */
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Sizes come from the stream, and the pixel array is exactly width * height * 4, the byte
	 * count the bitmap needs for copyPixelsFromBuffer.
	 */
	private void init() {
		frameWidth = previewStream.getVideoWidth(mCamera.getpreviewStreamClient());
		frameHeight = previewStream.getVideoHeigth(mCamera.getpreviewStreamClient());
		pixelBuf = new byte[frameWidth * frameHeight * 4];
		bmpBuf = ByteBuffer.wrap(pixelBuf);
		// Only built when null; stop() recycles and clears it, so the next init makes one at the
		// current stream size.
		if(videoFrameBitmap == null){
			videoFrameBitmap = Bitmap.createBitmap(frameWidth, frameHeight,
					Bitmap.Config.ARGB_8888);
		}
		drawFrameRect = new Rect(0, 0, frameWidth, frameHeight);
		hasInit = true;
		previewStreamControl = mCamera.getpreviewStreamClient();
	}

	/**
	 * When the surface already exists the thread starts here; otherwise surfaceCreated starts it.
	 */
	public void start(MyCamera camera) {
		mCamera = camera;
		if (hasInit == false) {
			init();
		}
		if (mySurfaceViewThread == null) {
			mySurfaceViewThread = new VideoThread();
			Log.d("1111", "PreviewMjpg: hasSurface ="+hasSurface);
			if (hasSurface == true) {
				mySurfaceViewThread.start();
			}
		}
		// Audio runs only with stream support and when the app-wide flag allows output; the null
		// check keeps a repeated start() from adding a second thread.
		if (previewStream.supportAudio(mCamera.getpreviewStreamClient())
				&& !AeeApplication.forbidAudioOutput) {
			if (audioThread == null) {
				audioThread = new AudioThread();
				audioThread.start();
			}
		}
	}

	/**
	 * Threads are joined before the bitmap is recycled, so the video thread is no longer drawing
	 * it.
	 */
	public boolean stop() {
		if (mySurfaceViewThread != null) {
			mySurfaceViewThread.requestExitAndWait();
			mySurfaceViewThread = null;
		}
		if (audioThread != null) {
			audioThread.requestExitAndWait();
			audioThread = null;
		}
		if (videoFrameBitmap != null) {
			videoFrameBitmap.recycle();
			videoFrameBitmap = null;
		}
		hasInit = false;
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("1111", "PreviewMjpg: surfaceCreated hasSurface ="+hasSurface);
		hasSurface = true;
		// Starts a thread that start() created before the surface existed; isAlive() prevents a
		// second start.
		if ((mySurfaceViewThread != null)
				&& (mySurfaceViewThread.isAlive() == false)) {
			mySurfaceViewThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("1111", "PreviewMjpg: surfacesurfaceDestroyedCreated hasSurface ="+hasSurface);
		hasSurface = false;
		// Drawing needs this surface, so everything stops with it and start() must be called
		// again.
		stop();
	}

	private class VideoThread extends Thread {
	
		private volatile boolean done = false;
		VideoThread() {
			
		}

		@Override
		public void run() {
			SurfaceHolder surfaceHolder = holder;
			boolean result;
			boolean hasVideo = false;
			// The buffer is given pixelBuf as storage, so each frame read lands in the array
			// bmpBuf wraps.
			ICatchFrameBuffer buffer = new ICatchFrameBuffer(screenWidth * screenHeight * 4);
			buffer.setBuffer(pixelBuf);
			while (!done) {
				try {
					result = previewStreamControl.getNextVideoFrame(buffer);
				} catch (IchSocketException dse) {
					dse.printStackTrace();
					break;
				} catch (IchInvalidArgumentException e) {
					e.printStackTrace();
				    break;
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
					break;
				} catch (IchStreamNotRunningException e) {
					e.printStackTrace();
					break;
				} catch (IchCameraModeException e) {
					e.printStackTrace();
					break;
				} catch (IchVideoStreamClosedException e) {
					e.printStackTrace();
					break;
				} catch (IchTryAgainException e) {
					// IchTryAgainException clears result and retries; every other listed exception
					// ends the loop.
					e.printStackTrace();
					result = false;
				} catch (IchBufferTooSmallException e) {
					e.printStackTrace();
					break;
				}

				if (result && buffer.getFrameSize() != 0) {
					((Buffer) bmpBuf).rewind();
					videoFrameBitmap.copyPixelsFromBuffer(bmpBuf);
					if (!hasVideo) {
						if (videoFrameBitmap != null) {
							hasVideo = true;
						}
					}
					// 获取当前可画的画布：
					Canvas mCanvas = surfaceHolder.lockCanvas();
					if (mCanvas != null) {
						int currentViewWidth = PreviewMjpg.this.getWidth();
						int currentViewHeight = PreviewMjpg.this.getHeight();
						// Recomputed every frame so view size changes are followed. The fit uses
						// the frame's aspect.
						drawFrameRect = ScaleTool.getScaledPosition(
								frameWidth, frameHeight, currentViewWidth,
								currentViewHeight);
						// 绘制： 所画的图、源区域、目的区域、画笔
						mCanvas.drawBitmap(videoFrameBitmap, null, drawFrameRect, null);
						// 解锁画布并提交修改内容：
						surfaceHolder.unlockCanvasAndPost(mCanvas);
					}
				}
			}
		}

		/**
		 * done is volatile so the loop sees it; join waits for run() to finish. An interrupt
		 * during the join is ignored.
		 */
		public void requestExitAndWait() {
			done = true;
			try {
				join();
			} catch (InterruptedException ex) {

			}
		}
	}

	private class AudioThread extends Thread {
		private volatile boolean done = false;

		@Override
		public void run() {
			/************************ 创建音频类 **************************/
			ICatchAudioFormat icatchAudio = previewStream.getAudioFormat(previewStreamControl);
			// Two channels map to stereo, otherwise mono; 16 sample bits map to 16-bit PCM,
			// otherwise 8-bit. The constructor gets the same values.
			int minBufSize = AudioTrack.getMinBufferSize(
					icatchAudio.getFrequency(),
					(icatchAudio.getNChannels() == 2) ? AudioFormat.CHANNEL_OUT_STEREO
							: AudioFormat.CHANNEL_OUT_MONO,
					(icatchAudio.getSampleBits() == 16) ? AudioFormat.ENCODING_PCM_16BIT
							: AudioFormat.ENCODING_PCM_8BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					icatchAudio.getFrequency(),
					(icatchAudio.getNChannels() == 2) ? AudioFormat.CHANNEL_OUT_STEREO
							: AudioFormat.CHANNEL_OUT_MONO,
					(icatchAudio.getSampleBits() == 16) ? AudioFormat.ENCODING_PCM_16BIT
							: AudioFormat.ENCODING_PCM_8BIT, minBufSize,
					AudioTrack.MODE_STREAM);
			audioTrack.play();
			// 16 * 25 * 128 = 51,200 bytes. One buffer is reused because each frame is written to
			// the track before the next is read.
			byte[] sampleRateBuf = new byte[16 * 25 * 128];
			ICatchFrameBuffer buffer = new ICatchFrameBuffer(sampleRateBuf.length);
		    buffer.setBuffer(sampleRateBuf);
			while (!done) {
				boolean result = false;
				try {
					result = previewStreamControl.getNextAudioFrame(buffer);
				} catch (IchSocketException e) {
					e.printStackTrace();
					break;
				} catch (IchInvalidArgumentException e) {
					e.printStackTrace();
				    break;
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
					break;
				} catch (IchStreamNotRunningException e) {
					e.printStackTrace();
					break;
				} catch (IchCameraModeException e) {
					e.printStackTrace();
					break;
				} catch (IchAudioStreamClosedException e) {
					// Here a closed audio stream only skips this pass; the loop keeps reading
					// until done is set.
					e.printStackTrace();
					result = false;
				} catch (IchTryAgainException e) {
					e.printStackTrace();
				} catch (IchBufferTooSmallException e) {
					e.printStackTrace();
					break;
				}

				if (result) {
					// In stream mode write blocks until the data is queued, which paces this loop
					// to playback speed.
					audioTrack.write(buffer.getBuffer(), 0, buffer.getFrameSize());
				}
			}
			// The track is stopped and released on this thread when the loop exits, whether
			// through done or an exception.
			audioTrack.stop();
			audioTrack.release();
		}

		public void requestExitAndWait() {
			done = true;
			try {
				join();
			} catch (InterruptedException ex) {

			}
		}
	}
}
