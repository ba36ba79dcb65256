package com.lannotix.wcmapp3.SDKAPI;

import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.lannotix.wificam.customer.type.ICatchMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The current camera's properties, read and written through its SDK property client (and the
 * control client for storage and modes). An SDK error is logged and answered with false, -1,
 * null or an empty list.
 */
public class CameraProperties {
	private static final String TAG = "CameraProperties";
	// Property codes; the 0x5xxx ones are the standard PTP device properties.
	public static final int BATTERY_LEVEL = 0x5001;
	public static final int IMAGE_SIZE = 0x5003;
	public static final int WHITE_BALANCE = 0x5005;
	public static final int DATE_TIME = 0x5011;
	public static final int CAPTURE_DELAY = 0x5012;
	public static final int DIGITAL_ZOOM = 0x5016;
	public static final int BURST_NUMBER = 0x5018;
	public static final int VIDEO_SIZE = 0xD605;
	public static final int PHOTO_DATE_STAMP = 0xD607;
	public static final int UPSIDE = 0xD614;
	public static final int CAPTURE_DELAY_MODE = 0xD7F0;
	public static final int TIMELAPSE_INTERVAL = 0xD7F1;
	public static final int TIMELAPSE_DURATION = 0xD7F2;
	public static final int SLOW_MOTION = 0xD7F3;
	public static final int PREVIEW_CACHE_TIME = 0xD7F4;
	public static final int STREAM_INFO = 0xD7F5;
	public static final int RECORDING_TIME = 0xD7FD;
	public static final int WIFI_SSID = 0xD83C;
	public static final int WIFI_PASSWORD = 0xD83D;
	private static CameraProperties instance;

	public static synchronized CameraProperties getInstance() {
		if (instance == null) {
			instance = new CameraProperties();
		}
		return instance;
	}

	private ICatchWificamProperty property() {
		return AeeApplication.getInstance().getCurrentCamera().getCameraPropertyClint();
	}

	private ICatchWificamControl control() {
		return AeeApplication.getInstance().getCurrentCamera().getcameraActionClient();
	}

	/** Whether the camera has the property with this code. */
	public boolean hasFuction(int code) {
		try {
			return property().getSupportedProperties().contains(code);
		} catch (Exception e) {
			Log.e(TAG, "hasFuction " + code, e);
			return false;
		}
	}

	public int getCurrentPropertyValue(int code) {
		try {
			return property().getCurrentPropertyValue(code);
		} catch (Exception e) {
			Log.e(TAG, "getCurrentPropertyValue " + code, e);
			return -1;
		}
	}

	public List<Integer> getSupportedPropertyValues(int code) {
		try {
			return property().getSupportedPropertyValues(code);
		} catch (Exception e) {
			Log.e(TAG, "getSupportedPropertyValues " + code, e);
			return new ArrayList<Integer>();
		}
	}

	public boolean setPropertyValue(int code, int value) {
		try {
			return property().setPropertyValue(code, value);
		} catch (Exception e) {
			Log.e(TAG, "setPropertyValue " + code + " " + value, e);
			return false;
		}
	}

	public String getCurrentStringPropertyValue(int code) {
		try {
			return property().getCurrentStringPropertyValue(code);
		} catch (Exception e) {
			Log.e(TAG, "getCurrentStringPropertyValue " + code, e);
			return null;
		}
	}

	public List<String> getSupportedStringPropertyValues(int code) {
		try {
			return property().getSupportedStringPropertyValues(code);
		} catch (Exception e) {
			Log.e(TAG, "getSupportedStringPropertyValues " + code, e);
			return new ArrayList<String>();
		}
	}

	public boolean setStringPropertyValue(int code, String value) {
		try {
			return property().setStringPropertyValue(code, value);
		} catch (Exception e) {
			Log.e(TAG, "setStringPropertyValue " + code + " " + value, e);
			return false;
		}
	}

	/** Battery level in percent; above 100 while charging. */
	public int getBatteryElectric() {
		return getCurrentPropertyValue(BATTERY_LEVEL);
	}

	/** In tenths: 25 is x2.5. */
	public int getCurrentZoomRatio() {
		return getCurrentPropertyValue(DIGITAL_ZOOM);
	}

	public int getMaxZoomRatio() {
		List<Integer> ratios = getSupportedPropertyValues(DIGITAL_ZOOM);
		return ratios.isEmpty() ? -1 : Collections.max(ratios);
	}

	/** In milliseconds. */
	public int getCurrentCaptureDelay() {
		return getCurrentPropertyValue(CAPTURE_DELAY);
	}

	/** 1 makes the camera wait its capture delay before shooting. */
	public boolean setCaptureDelayMode(int mode) {
		return setPropertyValue(CAPTURE_DELAY_MODE, mode);
	}

	/** In seconds. */
	public int getCurrentTimeLapseInterval() {
		return getCurrentPropertyValue(TIMELAPSE_INTERVAL);
	}

	/** Pictures per shot; 1 when burst is off. */
	public int getCurrentAppBurstNum() {
		return getCurrentPropertyValue(BURST_NUMBER);
	}

	/** Seconds since the running recording or time-lapse started. */
	public int getVideoRecordingTime() {
		return getCurrentPropertyValue(RECORDING_TIME);
	}

	/** In milliseconds. */
	public int getPreviewCacheTime() {
		return getCurrentPropertyValue(PREVIEW_CACHE_TIME);
	}

	/** The camera's preview stream, like "MJPG?W=640&H=360&BR=4000000"; null when it names none. */
	public String getCurrentStreamInfo() {
		return getCurrentStringPropertyValue(STREAM_INFO);
	}

	/** date has the form yyyyMMddTHHmmss.0. */
	public void setCameraDate(String date) {
		setStringPropertyValue(DATE_TIME, date);
	}

	public String getCameraSsid() {
		return getCurrentStringPropertyValue(WIFI_SSID);
	}

	public void setCameraSsid(String ssid) {
		setStringPropertyValue(WIFI_SSID, ssid);
	}

	public String getCameraPassword() {
		return getCurrentStringPropertyValue(WIFI_PASSWORD);
	}

	public void setCameraPassword(String password) {
		setStringPropertyValue(WIFI_PASSWORD, password);
	}

	public boolean isSDCardExist() {
		try {
			return control().isSDCardExist();
		} catch (Exception e) {
			Log.e(TAG, "isSDCardExist", e);
			return false;
		}
	}

	/** How many more pictures fit on the card. */
	public int getRemainImageNum() {
		try {
			return control().getFreeSpaceInImages();
		} catch (Exception e) {
			Log.e(TAG, "getRemainImageNum", e);
			return 0;
		}
	}

	/** Seconds of video that still fit on the card. */
	public int getRecordingRemainTime() {
		try {
			return control().getRemainRecordingTime();
		} catch (Exception e) {
			Log.e(TAG, "getRecordingRemainTime", e);
			return 0;
		}
	}

	public boolean cameraModeSupport(ICatchMode mode) {
		try {
			return control().getSupportedModes().contains(mode);
		} catch (Exception e) {
			Log.e(TAG, "cameraModeSupport " + mode, e);
			return false;
		}
	}

	public boolean supportVideoPlayback() {
		try {
			return control().supportVideoPlayback();
		} catch (Exception e) {
			Log.e(TAG, "supportVideoPlayback", e);
			return false;
		}
	}
}
