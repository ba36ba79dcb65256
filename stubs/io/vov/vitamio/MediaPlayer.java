// Stand-in for Vitamio (io.vov.vitamio, not served by any registry): not the Vitamio player; the calls are handed on to android.media.MediaPlayer and each listener gets this player.
package io.vov.vitamio;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	/**
	 * The data source most recently given to any player (a file path, or the preview's RTSP URL),
	 * recorded before it is handed on, so a test can see what reached the player.
	 */
	public static volatile String lastDataSource;

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnInfoListener onInfoListener;

	/** The listeners are read when the event comes, so they may be set after prepareAsync(). */
	public MediaPlayer(Context context) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(MediaPlayer.this);
				}
			}
		});
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(MediaPlayer.this);
				}
			}
		});
		player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {

			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				if (onVideoSizeChangedListener != null) {
					onVideoSizeChangedListener.onVideoSizeChanged(MediaPlayer.this, width, height);
				}
			}
		});
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
				}
			}
		});
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setDataSource(String path) throws IOException {
		lastDataSource = path;
		player.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	public void reset() {
		player.reset();
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public void seekTo(long msec) {
		player.seekTo((int) msec);
	}

	/** Vitamio's network buffer; android.media.MediaPlayer sizes its own. */
	public void setBufferSize(long bufSize) {
	}

	/**
	 * Vitamio's audio set-up on info 704, which android.media.MediaPlayer never sends; the
	 * android player opens its audio itself.
	 */
	public int audioTrackInit() {
		return 0;
	}

	public void audioInitedOk(long audioTrack) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		onVideoSizeChangedListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}
}
