// Stand-in for the vendor WiFi camera SDK (not served by any registry): capture, recording, zoom, storage and event registration.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.type.ICatchMode;

import java.util.List;

public class ICatchWificamControl {
	private final ICatchWificamSession session;

	ICatchWificamControl(ICatchWificamSession session) {
		this.session = session;
	}

	/** Returns when the pictures are on the card, after the capture-complete event. */
	public boolean capturePhoto() throws IchInvalidSessionException, IchCameraModeException {
		return session.camera().capture();
	}

	/** Returns at once; the capture-complete event tells when the pictures are on the card. */
	public boolean triggerCapturePhoto() throws IchInvalidSessionException, IchCameraModeException {
		return session.camera().triggerCapture();
	}

	public boolean startMovieRecord() throws IchInvalidSessionException, IchCameraModeException {
		return session.camera().startRecord();
	}

	public boolean stopMovieRecord() throws IchInvalidSessionException {
		return session.camera().stopRecord();
	}

	public boolean startTimeLapse() throws IchInvalidSessionException, IchCameraModeException {
		return session.camera().startTimeLapse();
	}

	public boolean stopTimeLapse() throws IchInvalidSessionException {
		return session.camera().stopTimeLapse();
	}

	public boolean zoomIn() throws IchInvalidSessionException {
		return session.camera().zoom(1);
	}

	public boolean zoomOut() throws IchInvalidSessionException {
		return session.camera().zoom(-1);
	}

	/** Deletes every file on the card. */
	public boolean formatStorage() throws IchInvalidSessionException {
		return session.camera().format();
	}

	/** The in-memory camera always has its card. */
	public boolean isSDCardExist() throws IchInvalidSessionException {
		session.camera();
		return true;
	}

	public int getFreeSpaceInImages() throws IchInvalidSessionException {
		return session.camera().remainingImages();
	}

	/** In seconds. */
	public int getRemainRecordingTime() throws IchInvalidSessionException {
		return session.camera().remainingRecordSeconds();
	}

	public boolean supportVideoPlayback() throws IchInvalidSessionException {
		session.camera();
		return true;
	}

	public List<ICatchMode> getSupportedModes() throws IchInvalidSessionException {
		return session.camera().supportedModes();
	}

	public boolean addEventListener(int eventId, ICatchWificamListener listener) throws IchInvalidSessionException {
		session.camera().listen(false, eventId, listener, true);
		return true;
	}

	/** Works on a dead session too, so listeners can always be taken back. */
	public boolean delEventListener(int eventId, ICatchWificamListener listener) {
		InMemoryCamera.CAMERA.listen(false, eventId, listener, false);
		return true;
	}

	/** Listens to changes of one property; the event's id is the property code, intValue1 the new value. */
	public boolean addCustomEventListener(int propertyCode, ICatchWificamListener listener)
			throws IchInvalidSessionException {
		session.camera().listen(true, propertyCode, listener, true);
		return true;
	}

	public boolean delCustomEventListener(int propertyCode, ICatchWificamListener listener) {
		InMemoryCamera.CAMERA.listen(true, propertyCode, listener, false);
		return true;
	}
}
