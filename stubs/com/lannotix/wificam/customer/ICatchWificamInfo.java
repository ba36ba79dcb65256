// Stand-in for the vendor WiFi camera SDK (not served by any registry): the camera's fixed facts.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

public class ICatchWificamInfo {
	private final ICatchWificamSession session;

	ICatchWificamInfo(ICatchWificamSession session) {
		this.session = session;
	}

	public String getCameraProductName() throws IchInvalidSessionException {
		session.camera();
		return InMemoryCamera.NAME;
	}

	public String getCameraFWVersion() throws IchInvalidSessionException {
		session.camera();
		return InMemoryCamera.FIRMWARE;
	}
}
