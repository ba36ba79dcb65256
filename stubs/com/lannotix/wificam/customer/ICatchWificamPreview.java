// Stand-in for the vendor WiFi camera SDK (not served by any registry): the live preview stream of a session.
package com.lannotix.wificam.customer;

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
import com.lannotix.wificam.customer.type.ICatchCustomerStreamParam;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.lannotix.wificam.customer.type.ICatchVideoFormat;

import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

/**
 * The camera streams MJPG only, handed out decoded: each video frame is width x height RGBA8888
 * pixels, 30 per second. Audio is 16 kHz mono PCM16 in 40 ms frames. Frame calls block until
 * their frame is due.
 */
public class ICatchWificamPreview {
	private static final int FPS = 30;
	private static final long AUDIO_PERIOD = 40000000L;
	private static final int AUDIO_FRAME = 16000 * 2 / 25;
	private final ICatchWificamSession session;
	private volatile boolean running;
	private int width;
	private int height;
	private long startNanos;
	private long nextVideoFrame;
	private long nextAudioFrame;

	ICatchWificamPreview(ICatchWificamSession session) {
		this.session = session;
	}

	/** Starting also puts the camera in the given mode. */
	public boolean start(ICatchMJPGStreamParam param, ICatchPreviewMode mode)
			throws IchInvalidSessionException, IchInvalidArgumentException, IchCameraModeException {
		return start(param.getWidth(), param.getHeight(), mode);
	}

	/** The stream info must describe an MJPG stream, "MJPG?W=..&H=..": other codecs are refused. */
	public boolean start(ICatchCustomerStreamParam param, ICatchPreviewMode mode)
			throws IchInvalidSessionException, IchInvalidArgumentException, IchCameraModeException {
		String info = param.getStreamInfo();
		int w = 0;
		int h = 0;
		if (info == null || !info.startsWith("MJPG?")) {
			throw new IchInvalidArgumentException();
		}
		try {
			for (String pair : info.substring(5).split("&")) {
				if (pair.startsWith("W=")) {
					w = Integer.parseInt(pair.substring(2));
				} else if (pair.startsWith("H=")) {
					h = Integer.parseInt(pair.substring(2));
				}
			}
		} catch (NumberFormatException e) {
			throw new IchInvalidArgumentException();
		}
		return start(w, h, mode);
	}

	private synchronized boolean start(int w, int h, ICatchPreviewMode mode)
			throws IchInvalidSessionException, IchInvalidArgumentException, IchCameraModeException {
		if (w <= 0 || h <= 0 || mode == null) {
			throw new IchInvalidArgumentException();
		}
		session.camera().setMode(mode);
		width = w;
		height = h;
		nextVideoFrame = 0;
		nextAudioFrame = 0;
		startNanos = System.nanoTime() + ICatchWificamConfig.getInstance().getPreviewCacheTime() * 1000000L;
		running = true;
		return true;
	}

	public boolean stop() throws IchInvalidSessionException {
		session.camera();
		running = false;
		return true;
	}

	/** Waits until frame number next of a stream with this period is due; a late caller skips frames. */
	private long due(long next, long period) throws IchStreamNotRunningException {
		long now;
		while ((now = System.nanoTime()) < startNanos + next * period) {
			LockSupport.parkNanos(Math.min(startNanos + next * period - now, 5000000L));
			if (!running) {
				throw new IchStreamNotRunningException();
			}
		}
		return Math.max(next, (now - startNanos) / period);
	}

	public boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws IchSocketException, IchInvalidArgumentException,
			IchInvalidSessionException, IchStreamNotRunningException, IchCameraModeException,
			IchVideoStreamClosedException, IchTryAgainException, IchBufferTooSmallException {
		session.camera();
		if (!running) {
			throw new IchStreamNotRunningException();
		}
		int size = width * height * 4;
		if (buffer.getBuffer().length < size) {
			throw new IchBufferTooSmallException();
		}
		long frame = due(nextVideoFrame, 1000000000L / FPS);
		nextVideoFrame = frame + 1;
		MediaBytes.paintRgba(buffer.getBuffer(), width, height, (int) frame);
		buffer.setFrameSize(size);
		buffer.setPresentationTime(frame / (double) FPS);
		return true;
	}

	/** The camera's microphone hears silence. */
	public boolean getNextAudioFrame(ICatchFrameBuffer buffer) throws IchSocketException, IchInvalidArgumentException,
			IchInvalidSessionException, IchStreamNotRunningException, IchCameraModeException,
			IchAudioStreamClosedException, IchTryAgainException, IchBufferTooSmallException {
		session.camera();
		if (!running) {
			throw new IchStreamNotRunningException();
		}
		if (buffer.getBuffer().length < AUDIO_FRAME) {
			throw new IchBufferTooSmallException();
		}
		long frame = due(nextAudioFrame, AUDIO_PERIOD);
		nextAudioFrame = frame + 1;
		Arrays.fill(buffer.getBuffer(), 0, AUDIO_FRAME, (byte) 0);
		buffer.setFrameSize(AUDIO_FRAME);
		buffer.setPresentationTime(frame * AUDIO_PERIOD / 1e9);
		return true;
	}

	public ICatchVideoFormat getVideoFormat() throws IchInvalidSessionException, IchStreamNotRunningException {
		session.camera();
		if (!running) {
			throw new IchStreamNotRunningException();
		}
		return new ICatchVideoFormat(134, "video/mjpeg", width, height, new byte[0], new byte[0], width * height * 4);
	}

	public ICatchAudioFormat getAudioFormat() throws IchInvalidSessionException, IchStreamNotRunningException {
		session.camera();
		if (!running) {
			throw new IchStreamNotRunningException();
		}
		return new ICatchAudioFormat(16000, 1, 16);
	}

	/** A running stream carries audio. */
	public boolean containsAudioStream() throws IchInvalidSessionException {
		session.camera();
		return running;
	}
}
