// Stand-in for the vendor WiFi camera SDK (not served by any registry): a session with the camera, which hands out its clients.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;

public class ICatchWificamSession {
	private final ICatchWificamControl control = new ICatchWificamControl(this);
	private final ICatchWificamProperty property = new ICatchWificamProperty(this);
	private final ICatchWificamState state = new ICatchWificamState(this);
	private final ICatchWificamInfo info = new ICatchWificamInfo(this);
	private final ICatchWificamPreview preview = new ICatchWificamPreview(this);
	private final ICatchWificamPlayback playback = new ICatchWificamPlayback(this);
	private final ICatchWificamVideoPlayback videoPlayback = new ICatchWificamVideoPlayback(this);
	/** The camera's generation when the session was prepared; -1 while there is none. */
	private volatile int generation = -1;
	private String host;

	/**
	 * The camera-address setting (system property camera.host) overrides ip. The in-memory camera
	 * only records the address: no connection is opened.
	 */
	public boolean prepareSession(String ip, String username, String password) throws IchInvalidArgumentException {
		if (ip == null) {
			throw new IchInvalidArgumentException();
		}
		host = System.getProperty("camera.host", ip);
		generation = InMemoryCamera.CAMERA.generation();
		return true;
	}

	/** False once the session is destroyed or the camera has restarted. */
	public boolean checkConnection() {
		return generation >= 0 && generation == InMemoryCamera.CAMERA.generation();
	}

	InMemoryCamera camera() throws IchInvalidSessionException {
		if (!checkConnection()) {
			throw new IchInvalidSessionException();
		}
		return InMemoryCamera.CAMERA;
	}

	public boolean destroySession() throws IchInvalidSessionException {
		camera();
		generation = -1;
		return true;
	}

	public ICatchWificamControl getControlClient() throws IchInvalidSessionException {
		camera();
		return control;
	}

	public ICatchWificamProperty getPropertyClient() throws IchInvalidSessionException {
		camera();
		return property;
	}

	public ICatchWificamState getStateClient() throws IchInvalidSessionException {
		camera();
		return state;
	}

	public ICatchWificamInfo getInfoClient() throws IchInvalidSessionException {
		camera();
		return info;
	}

	public ICatchWificamPreview getPreviewClient() throws IchInvalidSessionException {
		camera();
		return preview;
	}

	public ICatchWificamPlayback getPlaybackClient() throws IchInvalidSessionException {
		camera();
		return playback;
	}

	public ICatchWificamVideoPlayback getVideoPlaybackClient() throws IchInvalidSessionException {
		camera();
		return videoPlayback;
	}

	/** A listener for all sessions, present and future. */
	public static void addEventListener(int eventId, ICatchWificamListener listener) {
		InMemoryCamera.CAMERA.listen(false, eventId, listener, true);
	}
}
