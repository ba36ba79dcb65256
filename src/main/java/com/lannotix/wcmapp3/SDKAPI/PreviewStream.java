/*
 * Wraps calls on an SDK preview client that each caller passes in, so one shared instance serves
 * any preview. Every exception is caught, logged under the call's name and turned into a neutral
 * answer, so callers branch on the returned value instead of handling SDK exceptions.
 */
package com.lannotix.wcmapp3.SDKAPI;

import android.util.Log;

import com.lannotix.wcmapp3.baseItems.Tristate;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.type.ICatchAudioFormat;
import com.lannotix.wificam.customer.type.ICatchCustomerStreamParam;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

/**
 * Starts and stops a camera's live preview and reports its format. An SDK error is logged and
 * answered with FALSE, false, 0 or null.
 */
public class PreviewStream {
	private static final String TAG = "PreviewStream";
	/**
	 * Built lazily by getInstance, which is synchronized so two threads cannot each create one.
	 */
	private static PreviewStream instance;

	public static synchronized PreviewStream getInstance() {
		if (instance == null) {
			instance = new PreviewStream();
		}
		return instance;
	}

	/** NORMAL: started; ABNORMAL: the camera cannot serve this stream; FALSE: failed. */
	public Tristate startMediaStream(ICatchWificamPreview preview, ICatchMJPGStreamParam param, ICatchPreviewMode mode) {
		try {
			return preview.start(param, mode) ? Tristate.NORMAL : Tristate.FALSE;
		} catch (IchInvalidArgumentException e) {
			Log.w(TAG, "stream not supported", e);
			return Tristate.ABNORMAL;
		} catch (Exception e) {
			Log.e(TAG, "startMediaStream " + mode, e);
			return Tristate.FALSE;
		}
	}

	/**
	 * Maps outcomes the same way as the MJPG overload. Its warning also logs the stream info of
	 * the customer parameters.
	 */
	public Tristate startMediaStream(ICatchWificamPreview preview, ICatchCustomerStreamParam param, ICatchPreviewMode mode) {
		try {
			return preview.start(param, mode) ? Tristate.NORMAL : Tristate.FALSE;
		} catch (IchInvalidArgumentException e) {
			Log.w(TAG, "stream not supported: " + param.getStreamInfo(), e);
			return Tristate.ABNORMAL;
		} catch (Exception e) {
			Log.e(TAG, "startMediaStream " + mode, e);
			return Tristate.FALSE;
		}
	}

	public boolean stopMediaStream(ICatchWificamPreview preview) {
		try {
			return preview.stop();
		} catch (Exception e) {
			Log.e(TAG, "stopMediaStream", e);
			return false;
		}
	}

	/** 134 for MJPG, 41 for H.264. */
	public int getCodec(ICatchWificamPreview preview) {
		try {
			// Any failure, including a null video format, ends in the catch. The returned 0
			// matches neither 134 nor 41.
			return preview.getVideoFormat().getCodec();
		} catch (Exception e) {
			Log.e(TAG, "getCodec", e);
			return 0;
		}
	}

	public int getVideoWidth(ICatchWificamPreview preview) {
		try {
			return preview.getVideoFormat().getVideoW();
		} catch (Exception e) {
			Log.e(TAG, "getVideoWidth", e);
			return 0;
		}
	}

	public int getVideoHeigth(ICatchWificamPreview preview) {
		try {
			return preview.getVideoFormat().getVideoH();
		} catch (Exception e) {
			Log.e(TAG, "getVideoHeigth", e);
			return 0;
		}
	}

	public boolean supportAudio(ICatchWificamPreview preview) {
		try {
			// A false result means either that there is no audio stream or that the query failed.
			// The two cases cannot be told apart.
			return preview.containsAudioStream();
		} catch (Exception e) {
			Log.e(TAG, "supportAudio", e);
			return false;
		}
	}

	public ICatchAudioFormat getAudioFormat(ICatchWificamPreview preview) {
		try {
			// Callers must check for null before they read the format.
			return preview.getAudioFormat();
		} catch (Exception e) {
			Log.e(TAG, "getAudioFormat", e);
			return null;
		}
	}
}
