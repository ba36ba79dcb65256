package com.lannotix.wcmapp3.camera;

import android.util.Log;

import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

/**
 * A camera's SDK session: opened by prepareSession, closed by destroySession.
 */
public class SDKSession {
	private static final String TAG = "SDKSession";
	private final ICatchWificamSession session = new ICatchWificamSession();
	private boolean sessionOK = false;

	/** Opens the session with the camera at its address; the camera.host setting overrides it. */
	public boolean prepareSession() {
		try {
			sessionOK = session.prepareSession(System.getProperty("camera.host", "192.168.1.1"), "anonymous",
					"anonymous@mail.example");
		} catch (Exception e) {
			Log.e(TAG, "prepareSession", e);
			sessionOK = false;
		}
		return sessionOK;
	}

	/** Whether the camera still answers over the Wi-Fi link. */
	public boolean checkWifiConnection() {
		return session.checkConnection();
	}

	/** Prepared and not destroyed since. */
	public boolean isSessionOK() {
		return sessionOK;
	}

	public void destroySession() {
		if (!sessionOK) {
			return;
		}
		sessionOK = false;
		try {
			session.destroySession();
		} catch (IchInvalidSessionException e) {
			Log.w(TAG, "destroySession: the session was already gone", e);
		}
	}

	ICatchWificamSession getSession() {
		return session;
	}
}
