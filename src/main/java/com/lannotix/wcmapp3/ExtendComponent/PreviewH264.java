/*
 * Shows a camera's H.264 live preview on a SurfaceView. A decode thread pulls compressed frames
 * from the camera's preview stream and feeds them to a MediaCodec decoder that renders straight
 * onto this view's surface. An optional audio thread reads PCM frames from the same stream into an
 * AudioTrack, holding them in a queue until the first video frame has been rendered. start() and
 * surfaceCreated() may come in either order, and whichever comes second configures the decoder and
 * starts the decode thread. surfaceDestroyed() stops both threads, and view margins are adjusted
 * through a Handler message once the view's width is known.
 */
package com.lannotix.wcmapp3.ExtendComponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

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
import com.lannotix.wificam.customer.type.ICatchAudioFormat;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class PreviewH264 extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private PreviewStream previewStream = PreviewStream.getInstance();
	private boolean hasSurface = false;
	private boolean hasInit = false;
	private H264DecodeThread mySurfaceViewThread;
	private AudioThread audioThread;
	/**
	 * 120 * 60 * 512 = 3,686,400 bytes, the size of the single array that receives each compressed
	 * video frame.
	 */
	private int BUFFER_LENGTH = 120 * 60 * 512;
	/**
	 * Zero makes dequeueInputBuffer and dequeueOutputBuffer return at once instead of blocking; a
	 * negative index then means no buffer was free on this pass.
	 */
	private int timeout = 0;
	private View parent;
	/**
	 * Last view width seen by the decode thread; initH264 resets it to 0 so the first nonzero
	 * width triggers a layout pass.
	 */
	private int myWidth;
	private MyCamera mCamera;
	private MediaCodec decoder;
	private Handler handler;

	/* 调整布局的消息 */
	public final int ADJUST_LAYOUT_H264 = 1;
	public final int test_message = 2;
	/* 屏幕的宽 高 */
	private int screenWidth;
	private int screenHeight;
	private ICatchWificamPreview previewStreamControl;
	/**
	 * Set true by the handler after setSurfaceViewArea runs; the decode thread reads no frames
	 * while it is false.
	 */
	private boolean adjustLayoutH264Complete = false;
	public ICatchWificamPreview icatchMedia;
	private AudioTrack audioTrack;
	/**
	 * Written and read only by the audio thread, it holds audio frames that arrive before video
	 * rendering begins.
	 */
	Queue<ICatchFrameBuffer> audioQueue;
	/**
	 * Set by the decode thread once the first decoded frame is rendered; until then the audio
	 * thread only queues frames.
	 */
	boolean audioPlayFlag;

	public PreviewH264(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		/* 应用运行的屏幕高与宽 */
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Runs once per start cycle, because stop() clears hasInit. The no-argument Handler binds to
	 * the Looper of the thread calling start(), so layout changes run on that thread.
	 */
	private void initH264() {
		audioQueue = new LinkedList<ICatchFrameBuffer>();
		audioPlayFlag = false;
		hasInit = true;
		previewStreamControl = mCamera.getpreviewStreamClient();
		parent = (View)getParent();
		myWidth = 0;
		handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		if (msg.what == ADJUST_LAYOUT_H264) {
        			/*===================调整预览的宽高 在创建之后显示出来=================================*/
        			setSurfaceViewArea(screenWidth, screenHeight);
        			adjustLayoutH264Complete = true;
        		} 
        	}
        };
	}

	/**
	 * The camera is kept for setFormat and setSurfaceViewArea. When the surface already exists the
	 * decoder is configured and the thread started here; otherwise surfaceCreated does it. A false
	 * setFormat leaves the thread unstarted.
	 */
	public void start(MyCamera camera) {
		mCamera = camera;
		if (hasInit == false) {
			initH264();
		}
		
		if (mySurfaceViewThread == null) {
			mySurfaceViewThread = new H264DecodeThread();
			if (hasSurface == true) {
				if (setFormat())
					mySurfaceViewThread.start();
			}
		}
		// Audio runs only if the stream reports audio support and the app-wide flag allows output;
		// the null check keeps a repeated start() from making a second audio thread.
		if (previewStream.supportAudio(mCamera.getpreviewStreamClient())
				&& !AeeApplication.forbidAudioOutput) {
			if (audioThread == null) {
				audioThread = new AudioThread();
				audioThread.start();
			}
		}
	}

	/**
	 * Each thread is told to finish and joined, so on return the decode thread has finished its
	 * loop. Clearing hasInit makes the next start() rebuild the queue and handler.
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
		hasInit = false;
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// Covers start() having created the thread before any surface existed; isAlive() guards
		// against starting a running thread.
		if ((mySurfaceViewThread != null)
				&& (mySurfaceViewThread.isAlive() == false)) {
			if (setFormat())
				mySurfaceViewThread.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The decoder draws into this surface, so both threads are stopped with it; start() must
		// be called again to resume.
		hasSurface = false;
		stop();
	}

	private class H264DecodeThread extends Thread {
		private MediaCodec.BufferInfo info;
		private volatile boolean done = false;

		H264DecodeThread() {
			done = false;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {

			// Cleared so decoding waits for a fresh layout pass on every run.
			adjustLayoutH264Complete = false;
			// Fetched once; indices returned by dequeueInputBuffer select from this array.
			ByteBuffer[] inputBuffers = decoder.getInputBuffers();
			info = new MediaCodec.BufferInfo();
			byte[] pixels;
			boolean result;
			// One array is reused for every frame; getNextVideoFrame fills it and reports the
			// frame size.
			pixels = new byte[BUFFER_LENGTH];
			ICatchFrameBuffer buffer = new ICatchFrameBuffer();
			buffer.setBuffer(pixels);
			while (!done) {
				// Example: the view is laid out 1080 px wide, so myWidth goes from 0 to 1080, a
				// message is sent and decoding pauses until the handler finishes. A later width
				// change repeats this.
				if (myWidth != getWidth() && getWidth() > 0) {
					adjustLayoutH264Complete = false;
					myWidth = getWidth();
					handler.obtainMessage(ADJUST_LAYOUT_H264).sendToTarget();
				}
				if (!adjustLayoutH264Complete)
					continue;
				// IchTryAgainException retries the read; any other exception ends the loop and
				// releases the decoder.
				try {
					result = icatchMedia.getNextVideoFrame(buffer); 
				} catch (IchTryAgainException dse) {
					dse.printStackTrace();
					continue;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				if(result && buffer.getFrameSize()>0){
					int inIndex = decoder.dequeueInputBuffer(timeout);
					if (inIndex >= 0) {
						int dataLen = buffer.getFrameSize();
						// The presentation time is scaled by 1,000,000 into the microseconds
						// queueInputBuffer takes: 1.5 becomes 1,500,000.
						long testTime = (long) (buffer.getPresentationTime() * 1000 * 1000);
						// clear and rewind put the position at 0 so the frame is copied from the
						// start of the codec buffer.
						ByteBuffer buffer2 = inputBuffers[inIndex];
						((Buffer) buffer2).clear();
						((Buffer) buffer2).rewind();
						buffer2.put(buffer.getBuffer(), 0, dataLen);
                        // If no input buffer was free the frame is skipped, but output is still
                        // drained below.
                        decoder.queueInputBuffer(inIndex, 0, dataLen, testTime, 0);
					}
					// 获取输出
					dequeueAndRenderOutputBuffer(timeout);
					// info holds the flags from the last dequeueOutputBuffer call; an
					// end-of-stream flag ends decoding.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						break;
					}
				}
			}
			// The decoder is stopped and released on this thread after the loop, so each setFormat
			// call creates a fresh one.
			decoder.stop();
			decoder.release();
		}
		@SuppressLint("NewApi")
		public boolean dequeueAndRenderOutputBuffer(int timeout) {
			int status = decoder.dequeueOutputBuffer(info, timeout);
			if (status >= 0) {
				decoder.releaseOutputBuffer(status, true);
				if(audioPlayFlag == false){
					audioPlayFlag = true;
				}
				return true;
			}
			return false;
		}

		/**
		 * done is volatile so the loop sees it; join waits until run() returns. An interrupt
		 * during the join is swallowed.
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
			// otherwise 8-bit. The constructor gets the same values, so minBufSize matches the
			// track.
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
			ICatchFrameBuffer buffer =new ICatchFrameBuffer(51200);
			byte[] pixelBuf =new byte[51200];
			buffer.setBuffer(pixelBuf);
			while (!done) {
				// A new 51,200-byte buffer is made each pass because the frame may stay in the
				// queue; reusing one array would let the next read overwrite queued audio.
				ICatchFrameBuffer bufferCopy = new ICatchFrameBuffer(51200);
				byte[] pixelBufCopy = new byte[51200];
				bufferCopy.setBuffer(pixelBufCopy);
				boolean result = false;
				try {
					result = previewStreamControl.getNextAudioFrame(bufferCopy);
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
					e.printStackTrace();
					break;
				} catch (IchTryAgainException e) {
					e.printStackTrace();
				} catch (IchBufferTooSmallException e) {
					e.printStackTrace();
					break;
				}
				if (result) {
    				 // The oldest frame is dropped when more than 100 are queued, so the queue
    				 // holds at most 101 frames.
    				 if(audioQueue.size() > 100){
         				audioQueue.poll();
         			}
         			audioQueue.offer(bufferCopy);
         			// Once video has started, one frame leaves for each frame that arrives, so the
         			// backlog stays at the size it had when video began.
         			if(audioPlayFlag){
         				ICatchFrameBuffer frame = audioQueue.poll();
                 		audioTrack.write(frame.getBuffer(), 0, frame.getFrameSize());
         			}
    			}
			}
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

	/**
	 * Nothing changes while the stream reports a zero width or height. The left margin is used on
	 * both sides and the top margin on top and bottom, centring the fitted video. The cast
	 * requires RelativeLayout parameters.
	 */
	public void setSurfaceViewArea(int width, int height) {
		int videoWidgh =previewStream.getVideoWidth(mCamera.getpreviewStreamClient());
		int videoHeight = previewStream.getVideoHeigth(mCamera.getpreviewStreamClient());
		if (videoHeight > 0 && videoWidgh > 0) {
			Rect dstRect = ScaleTool.getScaledPosition(videoWidgh, videoHeight, width, height);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			params.setMargins(dstRect.left, dstRect.top, dstRect.left, dstRect.top);
			setLayoutParams(params);
		}
	}
	
	/****************************** 设置预览系统格式 **********************************/
	@SuppressLint("NewApi")
	private boolean setFormat() {
		// The decoder renders into holder's surface, so this must run only while that surface
		// exists. False means the stream gave no format, and the decode thread is left unstarted.
		icatchMedia = mCamera.getpreviewStreamClient();
		ICatchVideoFormat fmt = null;
		try {
			fmt = icatchMedia.getVideoFormat();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		int width = fmt.getVideoW();
		int height = fmt.getVideoH();
		MediaFormat format = MediaFormat.createVideoFormat(
				fmt.getMineType(), width, height);
		// csd-0 and csd-1 are the stream's codec setup data; wrapping with the reported sizes
		// passes only the valid bytes.
		ByteBuffer csd0 = ByteBuffer.wrap(fmt.getCsd_0(), 0, fmt.getCsd_0_size());
		format.setByteBuffer("csd-0", csd0);
		ByteBuffer csd1 = ByteBuffer.wrap(fmt.getCsd_1(), 0, fmt.getCsd_1_size());
		format.setByteBuffer("csd-1", csd1);
		format.setInteger(MediaFormat.KEY_DURATION, fmt.getDurationUs());
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
				fmt.getMaxInputSize());

		decoder = null;
		try {
			decoder = MediaCodec.createDecoderByType(fmt.getMineType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Passing the holder's surface makes the decoder render output directly to the view.
		decoder.configure(format, holder.getSurface(), null, 0);
		decoder.start();
		return true;
	}
}
