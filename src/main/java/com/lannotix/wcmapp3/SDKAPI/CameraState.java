/*
 * Each query fetches the current camera's state client anew through state(). Since false is also
 * the error answer, a false result means either not busy or unknown.
 */
package com.lannotix.wcmapp3.SDKAPI;

import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wificam.customer.ICatchWificamState;

/**
 * What the current camera is busy with, through its SDK state client. An SDK error is logged and
 * answered with false.
 */
public class CameraState {
	private static final String TAG = "CameraState";
	private static CameraState instance;

	public static synchronized CameraState getInstance() {
		if (instance == null) {
			instance = new CameraState();
		}
		return instance;
	}

	/**
	 * The lookup runs inside each method's try, so an exception from it is logged and answered
	 * with false.
	 */
	private ICatchWificamState state() {
		return AeeApplication.getInstance().getCurrentCamera().getCameraStateClint();
	}

	public boolean isMovieRecording() {
		try {
			return state().isMovieRecording();
		} catch (Exception e) {
			Log.e(TAG, "isMovieRecording", e);
			return false;
		}
	}

	public boolean isTimeLapseVideoOn() {
		try {
			return state().isTimeLapseVideoOn();
		} catch (Exception e) {
			Log.e(TAG, "isTimeLapseVideoOn", e);
			return false;
		}
	}

	public boolean isTimeLapseStillOn() {
		try {
			return state().isTimeLapseStillOn();
		} catch (Exception e) {
			Log.e(TAG, "isTimeLapseStillOn", e);
			return false;
		}
	}
}
