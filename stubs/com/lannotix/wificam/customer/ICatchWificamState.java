// Stand-in for the vendor WiFi camera SDK (not served by any registry): what the camera is busy with.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

public class ICatchWificamState {
	private final ICatchWificamSession session;

	ICatchWificamState(ICatchWificamSession session) {
		this.session = session;
	}

	public boolean isMovieRecording() throws IchInvalidSessionException {
		return session.camera().isRecording();
	}

	public boolean isTimeLapseVideoOn() throws IchInvalidSessionException {
		return session.camera().isTimeLapseVideoOn();
	}

	public boolean isTimeLapseStillOn() throws IchInvalidSessionException {
		return session.camera().isTimeLapseStillOn();
	}
}
