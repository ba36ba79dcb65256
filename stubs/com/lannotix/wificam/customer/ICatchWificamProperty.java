// Stand-in for the vendor WiFi camera SDK (not served by any registry): reads and writes the camera's properties by code.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

import java.util.List;

public class ICatchWificamProperty {
	private final ICatchWificamSession session;

	ICatchWificamProperty(ICatchWificamSession session) {
		this.session = session;
	}

	/** The codes of every property this camera has. */
	public List<Integer> getSupportedProperties() throws IchInvalidSessionException {
		return session.camera().supportedProperties();
	}

	public int getCurrentPropertyValue(int code) throws IchInvalidSessionException, IchInvalidArgumentException {
		return session.camera().intValue(code);
	}

	public List<Integer> getSupportedPropertyValues(int code)
			throws IchInvalidSessionException, IchInvalidArgumentException {
		return session.camera().intOptions(code);
	}

	/** An unknown code, a read-only property or an unsupported value is an invalid argument. */
	public boolean setPropertyValue(int code, int value) throws IchInvalidSessionException, IchInvalidArgumentException {
		return session.camera().setInt(code, value);
	}

	public String getCurrentStringPropertyValue(int code) throws IchInvalidSessionException, IchInvalidArgumentException {
		return session.camera().stringValue(code);
	}

	public List<String> getSupportedStringPropertyValues(int code)
			throws IchInvalidSessionException, IchInvalidArgumentException {
		return session.camera().stringOptions(code);
	}

	public boolean setStringPropertyValue(int code, String value)
			throws IchInvalidSessionException, IchInvalidArgumentException {
		return session.camera().setString(code, value);
	}
}
