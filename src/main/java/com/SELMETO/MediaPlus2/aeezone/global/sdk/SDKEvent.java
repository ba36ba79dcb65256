package com.SELMETO.MediaPlus2.aeezone.global.sdk;

import android.os.Handler;
import android.util.Log;

import com.lannotix.wcmapp3.SDKAPI.CameraAction;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.type.ICatchEvent;

/**
 * Passes camera SDK events on to a Handler: each event registered here arrives as one message,
 * what = the code below for its id, arg1 = the event's intValue1, obj = the event. Every add must
 * be undone by the matching del.
 */
public class SDKEvent {
	private static final String TAG = "SDKEvent";
	/** SDK event id (or, for a customize event, property code) and the message it becomes. */
	private static final int[][] MESSAGES = {
			{0x5001, 0x1001}, // battery level changed
			{1, 0x1002}, // SD card full
			{33, 0x1003}, // video recording stopped
			{17, 0x1004}, // capture complete
			{34, 0x1005}, // capture started
			{35, 0x1006}, // video recording started
			{36, 0x1007}, // file added
			{74, 0x1008}, // connection to the camera lost
			{81, 0x1009}, // time-lapse stopped
			{82, 0x100A},
			{99, 0x100B},
			{97, 0x110D}, // firmware update completed
			{98, 0x110E}, // firmware update: camera powered off
	};
	/** Events registered with addStaticEventListener are only logged. */
	private static final ICatchWificamListener STATIC_LISTENER = new ICatchWificamListener() {
		@Override
		public void eventNotify(ICatchEvent event) {
			Log.i(TAG, "event " + event.getEventID() + " (" + event.getIntValue1() + ", " + event.getDoubleValue1() + ")");
		}
	};
	private final Handler handler;
	private final ICatchWificamListener listener = new ICatchWificamListener() {
		@Override
		public void eventNotify(ICatchEvent event) {
			handler.obtainMessage(messageFor(event.getEventID()), event.getIntValue1(), 0, event).sendToTarget();
		}
	};

	public SDKEvent(Handler handler) {
		this.handler = handler;
	}

	/** An event id without a code of its own arrives with what = the id. */
	private static int messageFor(int eventId) {
		for (int[] entry : MESSAGES) {
			if (entry[0] == eventId) {
				return entry[1];
			}
		}
		return eventId;
	}

	public void addEventListener(int eventId) {
		CameraAction.getInstance().addEventListener(eventId, listener);
	}

	public void delEventListener(int eventId) {
		CameraAction.getInstance().delEventListener(eventId, listener);
	}

	/** Listens to changes of the camera property with this code. */
	public void addCustomizeEvent(int propertyCode) {
		CameraAction.getInstance().addCustomEventListener(propertyCode, listener);
	}

	public void delCustomizeEventListener(int propertyCode) {
		CameraAction.getInstance().delCustomEventListener(propertyCode, listener);
	}

	/** For every session, also before any camera is connected. */
	public static void addStaticEventListener(int eventId) {
		ICatchWificamSession.addEventListener(eventId, STATIC_LISTENER);
	}
}
