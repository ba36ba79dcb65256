package com.lannotix.wcmapp3.camera;

import android.content.res.Resources;
import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.global.App.AppProperties;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamInfo;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.ICatchWificamState;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

import java.util.Arrays;
import java.util.List;

/**
 * One camera: its SDK session, the session's clients, and its settings. Use: new MyCamera(),
 * getSDKsession().prepareSession(), make it the current camera, initCamera(); destroyCamera() at
 * the end. The settings read and write the current camera.
 */
public class MyCamera {
	private static final String TAG = "MyCamera";
	private final SDKSession sdkSession = new SDKSession();
	private ICatchWificamControl actionClient;
	private ICatchWificamProperty propertyClient;
	private ICatchWificamState stateClient;
	private ICatchWificamInfo infoClient;
	private ICatchWificamPreview previewStreamClient;
	private ICatchWificamPlayback playbackClient;
	private ICatchWificamVideoPlayback videoPlaybackClient;
	private IntSetting burst;
	private IntSetting captureDelay;
	private IntSetting dateStamp;
	private IntSetting slowMotion;
	private IntSetting timeLapseMode;
	private IntSetting upside;
	private IntSetting whiteBalance;
	private TextSetting imageSize;
	private TextSetting videoSize;
	private TextSetting timeLapseInterval;
	private TextSetting timeLapseDuration;
	/** How the app uses this camera; 1 once it was connected from the main screen. */
	private int myMode;

	public SDKSession getSDKsession() {
		return sdkSession;
	}

	/** Takes the clients of the prepared session and sets up the settings. */
	public void initCamera() {
		ICatchWificamSession session = sdkSession.getSession();
		try {
			actionClient = session.getControlClient();
			propertyClient = session.getPropertyClient();
			stateClient = session.getStateClient();
			infoClient = session.getInfoClient();
			previewStreamClient = session.getPreviewClient();
			playbackClient = session.getPlaybackClient();
			videoPlaybackClient = session.getVideoPlaybackClient();
		} catch (IchInvalidSessionException e) {
			Log.e(TAG, "initCamera: no session", e);
			return;
		}
		Resources res = AeeApplication.getInstance().getResources();
		String off = res.getString(R.string.setting_off);
		String on = res.getString(R.string.setting_on);
		burst = new IntSetting(CameraProperties.BURST_NUMBER, new int[] {1, 3, 5, 10}, res.getString(R.string.burst_off),
				res.getString(R.string.burst_3), res.getString(R.string.burst_5), res.getString(R.string.burst_10));
		captureDelay = new IntSetting(CameraProperties.CAPTURE_DELAY, new int[] {0, 2000, 5000, 10000}, off, "2s", "5s",
				"10s");
		dateStamp = new IntSetting(CameraProperties.PHOTO_DATE_STAMP, new int[] {1, 2}, off, on);
		slowMotion = new IntSetting(CameraProperties.SLOW_MOTION, new int[] {0, 1}, off, on);
		upside = new IntSetting(CameraProperties.UPSIDE, new int[] {0, 1}, off, on);
		whiteBalance = new IntSetting(CameraProperties.WHITE_BALANCE, new int[] {2, 4, 0x8001, 5, 6}, "Auto",
				"Daylight", "Cloudy", "Fluorescent", "Incandescent");
		// Time-lapse takes pictures or records a video; the app keeps that choice, not the camera.
		timeLapseMode = new IntSetting(0, new int[] {0, 1}, "Still", "Video") {
			@Override
			protected int read() {
				return AppProperties.getInstanse().getTimeLapseMode();
			}

			@Override
			protected void write(int value) {
				AppProperties.getInstanse().setTimeLapseMode(value);
			}

			@Override
			protected List<Integer> offered() {
				return Arrays.asList(0, 1);
			}
		};
		imageSize = new TextSetting(TextSetting.IMAGE_SIZE, CameraProperties.IMAGE_SIZE);
		videoSize = new TextSetting(TextSetting.VIDEO_SIZE, CameraProperties.VIDEO_SIZE);
		timeLapseInterval = new TextSetting(TextSetting.INTERVAL, CameraProperties.TIMELAPSE_INTERVAL);
		timeLapseDuration = new TextSetting(TextSetting.DURATION, CameraProperties.TIMELAPSE_DURATION);
	}

	public void destroyCamera() {
		sdkSession.destroySession();
	}

	public void setMyMode(int mode) {
		myMode = mode;
	}

	/** After a switch to video mode: the video size must be one the camera offers there. */
	public void resetVideoSize() {
		videoSize.keepValid();
	}

	/** After a switch to a time-lapse mode: the video size must be one the camera offers there. */
	public void resetTimeLapseVideoSize() {
		videoSize.keepValid();
	}

	public ICatchWificamControl getcameraActionClient() {
		return actionClient;
	}

	public ICatchWificamProperty getCameraPropertyClint() {
		return propertyClient;
	}

	public ICatchWificamState getCameraStateClint() {
		return stateClient;
	}

	public ICatchWificamInfo getCameraInfoClint() {
		return infoClient;
	}

	public ICatchWificamPreview getpreviewStreamClient() {
		return previewStreamClient;
	}

	public ICatchWificamPlayback getplaybackClient() {
		return playbackClient;
	}

	public ICatchWificamVideoPlayback getVideoPlaybackClint() {
		return videoPlaybackClient;
	}

	/** Pictures per shot: off, 3, 5, 10. */
	public IntSetting getBurst() {
		return burst;
	}

	/** In milliseconds: off, 2 s, 5 s, 10 s. */
	public IntSetting getCaptureDelay() {
		return captureDelay;
	}

	/** Date stamp on pictures. */
	public IntSetting getDateStamp() {
		return dateStamp;
	}

	public IntSetting getSlowMotion() {
		return slowMotion;
	}

	public IntSetting getTimeLapseMode() {
		return timeLapseMode;
	}

	/** Picture turned upside down. */
	public IntSetting getUpside() {
		return upside;
	}

	public IntSetting getWhiteBalance() {
		return whiteBalance;
	}

	public TextSetting getImageSize() {
		return imageSize;
	}

	public TextSetting getVideoSize() {
		return videoSize;
	}

	public TextSetting getTimeLapseInterval() {
		return timeLapseInterval;
	}

	public TextSetting gettimeLapseDuration() {
		return timeLapseDuration;
	}
}
