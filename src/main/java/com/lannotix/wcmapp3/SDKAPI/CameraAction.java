/*
 * Each method fetches the current camera's control client anew through control(), so calls follow
 * whichever camera the application holds at that moment. Because that lookup sits inside the try,
 * an exception thrown while finding the client is logged like an SDK error. The void methods
 * report failure only to the log.
 */
package com.lannotix.wcmapp3.SDKAPI;

import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamListener;

/**
 * Capture, recording, time-lapse, zoom, formatting and event listeners of the current camera,
 * through its SDK control client. An SDK error is logged and answered with false.
 */
public class CameraAction {
	private static final String TAG = "CameraAction";
	/**
	 * Created lazily and holds no camera of its own.
	 */
	private static CameraAction instance;

	/**
	 * Synchronized so that two threads cannot create two instances.
	 */
	public static synchronized CameraAction getInstance() {
		if (instance == null) {
			instance = new CameraAction();
		}
		return instance;
	}

	private ICatchWificamControl control() {
		// Looked up on every call, not cached, so a change of camera needs no reset here.
		return AeeApplication.getInstance().getCurrentCamera().getcameraActionClient();
	}

	/** Returns when the pictures are taken. */
	public void capturePhoto() {
		try {
			control().capturePhoto();
		} catch (Exception e) {
			Log.e(TAG, "capturePhoto", e);
		}
	}

	/** Returns at once; the capture-complete event follows. */
	public void triggerCapturePhoto() {
		try {
			control().triggerCapturePhoto();
		} catch (Exception e) {
			Log.e(TAG, "triggerCapturePhoto", e);
		}
	}

	public boolean startMovieRecord() {
		try {
			// False covers both a refusal by the camera and an exception; callers cannot tell them
			// apart.
			return control().startMovieRecord();
		} catch (Exception e) {
			Log.e(TAG, "startMovieRecord", e);
			return false;
		}
	}

	public boolean stopVideoCapture() {
		try {
			// Stops a movie recording through stopMovieRecord.
			return control().stopMovieRecord();
		} catch (Exception e) {
			Log.e(TAG, "stopVideoCapture", e);
			return false;
		}
	}

	public boolean startTimeLapse() {
		try {
			return control().startTimeLapse();
		} catch (Exception e) {
			Log.e(TAG, "startTimeLapse", e);
			return false;
		}
	}

	public boolean stopTimeLapse() {
		try {
			return control().stopTimeLapse();
		} catch (Exception e) {
			Log.e(TAG, "stopTimeLapse", e);
			return false;
		}
	}

	public void zoomIn() {
		try {
			// Gives no result; a failure shows only in the log.
			control().zoomIn();
		} catch (Exception e) {
			Log.e(TAG, "zoomIn", e);
		}
	}

	public void zoomOut() {
		try {
			control().zoomOut();
		} catch (Exception e) {
			Log.e(TAG, "zoomOut", e);
		}
	}

	/** Deletes every file on the camera's card. */
	public boolean formatStorage() {
		try {
			return control().formatStorage();
		} catch (Exception e) {
			Log.e(TAG, "formatStorage", e);
			return false;
		}
	}

	public void addEventListener(int eventId, ICatchWificamListener listener) {
		try {
			// Registration goes to the client current now, while delEventListener reaches the
			// client current at its own call, so both should run while the same camera is current.
			control().addEventListener(eventId, listener);
		} catch (Exception e) {
			Log.e(TAG, "addEventListener " + eventId, e);
		}
	}

	public void delEventListener(int eventId, ICatchWificamListener listener) {
		try {
			control().delEventListener(eventId, listener);
		} catch (Exception e) {
			Log.e(TAG, "delEventListener " + eventId, e);
		}
	}

	/** Listens to changes of the property with this code. */
	public void addCustomEventListener(int propertyCode, ICatchWificamListener listener) {
		try {
			// Keyed by property code, unlike the event ids of addEventListener.
			control().addCustomEventListener(propertyCode, listener);
		} catch (Exception e) {
			Log.e(TAG, "addCustomEventListener " + propertyCode, e);
		}
	}

	public void delCustomEventListener(int propertyCode, ICatchWificamListener listener) {
		try {
			control().delCustomEventListener(propertyCode, listener);
		} catch (Exception e) {
			Log.e(TAG, "delCustomEventListener " + propertyCode, e);
		}
	}
}
