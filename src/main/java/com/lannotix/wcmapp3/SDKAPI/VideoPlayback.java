package com.lannotix.wcmapp3.SDKAPI;

import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.type.ICatchFile;

/**
 * Plays a video of the current camera's card on the camera, through its SDK video-playback
 * client; VideoPbMjpg shows the frames. An SDK error is logged and answered with false or 0.
 */
public class VideoPlayback {
	private static final String TAG = "VideoPlayback";
	private static VideoPlayback instance;

	public static synchronized VideoPlayback getInstance() {
		if (instance == null) {
			instance = new VideoPlayback();
		}
		return instance;
	}

	private ICatchWificamVideoPlayback videoPlayback() {
		return AeeApplication.getInstance().getCurrentCamera().getVideoPlaybackClint();
	}

	public boolean startPlaybackStream(ICatchFile file) {
		try {
			return videoPlayback().play(file);
		} catch (Exception e) {
			Log.e(TAG, "startPlaybackStream", e);
			return false;
		}
	}

	public void stopPlaybackStream() {
		try {
			videoPlayback().stop();
		} catch (Exception e) {
			Log.e(TAG, "stopPlaybackStream", e);
		}
	}

	public boolean pausePlayback() {
		try {
			return videoPlayback().pause();
		} catch (Exception e) {
			Log.e(TAG, "pausePlayback", e);
			return false;
		}
	}

	public boolean resumePlayback() {
		try {
			return videoPlayback().resume();
		} catch (Exception e) {
			Log.e(TAG, "resumePlayback", e);
			return false;
		}
	}

	/** seconds from the start of the video. */
	public boolean videoSeek(double seconds) {
		try {
			return videoPlayback().seek(seconds);
		} catch (Exception e) {
			Log.e(TAG, "videoSeek " + seconds, e);
			return false;
		}
	}

	/** The playing video's length in hundredths of a second. */
	public int getVideoDuration() {
		try {
			return (int) (videoPlayback().getLength() * 100);
		} catch (Exception e) {
			Log.e(TAG, "getVideoDuration", e);
			return 0;
		}
	}
}
