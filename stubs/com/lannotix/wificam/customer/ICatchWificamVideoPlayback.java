// Stand-in for the vendor WiFi camera SDK (not served by any registry): plays a video on the camera's card as a JPEG frame stream.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchBufferTooSmallException;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchStreamNotRunningException;
import com.lannotix.wificam.customer.exception.IchTryAgainException;
import com.lannotix.wificam.customer.exception.IchVideoStreamClosedException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.util.List;

/**
 * After play or seek the stream buffers for 300 ms: cache-state event 1, cache-progress events,
 * then cache-state event 2. At the end it sends the video-end event.
 */
public class ICatchWificamVideoPlayback {
	private static final long BUFFERING = 300000000L;
	private static final long PERIOD = 1000000000L / InMemoryCamera.VIDEO_FPS;
	private final ICatchWificamSession session;
	/** Null while nothing plays. */
	private List<byte[]> frames;
	private int next;
	private boolean paused;
	private boolean buffering;
	private long bufferedAt;
	/** When frame 0 would be due, in System.nanoTime(). */
	private long clockStart;

	ICatchWificamVideoPlayback(ICatchWificamSession session) {
		this.session = session;
	}

	public synchronized boolean play(ICatchFile file) throws IchInvalidSessionException, IchInvalidArgumentException {
		InMemoryCamera.Stored stored = session.camera().stored(file);
		if (stored.frames == null) {
			throw new IchInvalidArgumentException();
		}
		frames = stored.frames;
		paused = false;
		bufferFrom(0);
		return true;
	}

	private void bufferFrom(int frame) {
		next = frame;
		buffering = true;
		bufferedAt = System.nanoTime() + BUFFERING;
		InMemoryCamera.CAMERA.fire(InMemoryCamera.EVENT_CACHE_STATE, 1, 0);
	}

	public synchronized boolean pause() throws IchInvalidSessionException {
		session.camera();
		if (frames == null || paused) {
			return false;
		}
		paused = true;
		return true;
	}

	public synchronized boolean resume() throws IchInvalidSessionException {
		session.camera();
		if (frames == null || !paused) {
			return false;
		}
		paused = false;
		clockStart = System.nanoTime() - next * PERIOD;
		return true;
	}

	public synchronized boolean stop() throws IchInvalidSessionException {
		session.camera();
		frames = null;
		return true;
	}

	public synchronized boolean seek(double seconds) throws IchInvalidSessionException {
		session.camera();
		if (frames == null) {
			return false;
		}
		bufferFrom((int) Math.max(0, Math.min(frames.size() - 1, seconds * InMemoryCamera.VIDEO_FPS)));
		return true;
	}

	/** In seconds. */
	public synchronized double getLength() throws IchInvalidSessionException, IchStreamNotRunningException {
		session.camera();
		if (frames == null) {
			throw new IchStreamNotRunningException();
		}
		return frames.size() / (double) InMemoryCamera.VIDEO_FPS;
	}

	/** TryAgain while paused, buffering or before the next frame is due. */
	public synchronized boolean getNextVideoFrame(ICatchFrameBuffer buffer) throws IchInvalidSessionException,
			IchStreamNotRunningException, IchTryAgainException, IchBufferTooSmallException,
			IchVideoStreamClosedException {
		session.camera();
		if (frames == null) {
			throw new IchStreamNotRunningException();
		}
		long now = System.nanoTime();
		if (paused) {
			throw new IchTryAgainException();
		}
		if (buffering) {
			if (now < bufferedAt) {
				InMemoryCamera.CAMERA.fire(InMemoryCamera.EVENT_CACHE_PROGRESS, next / InMemoryCamera.VIDEO_FPS,
						1 - (bufferedAt - now) / (double) BUFFERING);
				throw new IchTryAgainException();
			}
			buffering = false;
			clockStart = now - next * PERIOD;
			InMemoryCamera.CAMERA.fire(InMemoryCamera.EVENT_CACHE_STATE, 2, 0);
		}
		if (next >= frames.size()) {
			frames = null;
			InMemoryCamera.CAMERA.fire(InMemoryCamera.EVENT_VIDEO_PLAYBACK_END, 0, 0);
			throw new IchVideoStreamClosedException();
		}
		if (now < clockStart + next * PERIOD) {
			throw new IchTryAgainException();
		}
		byte[] frame = frames.get(next);
		if (buffer.getBuffer().length < frame.length) {
			throw new IchBufferTooSmallException();
		}
		System.arraycopy(frame, 0, buffer.getBuffer(), 0, frame.length);
		buffer.setFrameSize(frame.length);
		buffer.setPresentationTime(next++ / (double) InMemoryCamera.VIDEO_FPS);
		return true;
	}
}
