package com.lannotix.wcmapp3.SDKAPI;

import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wificam.customer.ICatchWificamInfo;

/**
 * The current camera's name and firmware version, through its SDK info client. An SDK error is
 * logged and answered with an empty text.
 */
public class CameraFixedInfo {
	private static final String TAG = "CameraFixedInfo";
	private static CameraFixedInfo instance;

	public static synchronized CameraFixedInfo getInstance() {
		if (instance == null) {
			instance = new CameraFixedInfo();
		}
		return instance;
	}

	private ICatchWificamInfo info() {
		return AeeApplication.getInstance().getCurrentCamera().getCameraInfoClint();
	}

	public String getCameraName() {
		try {
			return info().getCameraProductName();
		} catch (Exception e) {
			Log.e(TAG, "getCameraName", e);
			return "";
		}
	}

	/** Firmware version text, like "... VER:1.0.0". */
	public String getCameraVersion() {
		try {
			return info().getCameraFWVersion();
		} catch (Exception e) {
			Log.e(TAG, "getCameraVersion", e);
			return "";
		}
	}
}
