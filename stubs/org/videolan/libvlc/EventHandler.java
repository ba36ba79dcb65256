// Replacement for libvlc's old API (org.videolan.libvlc, no served libvlc has it): EventHandler keeps the registered handlers and delivers each player event to all of them.
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class EventHandler {

	private static EventHandler instance;

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();

	private EventHandler() {
	}

	public static synchronized EventHandler getInstance() {
		if (instance == null) {
			instance = new EventHandler();
		}
		return instance;
	}

	public synchronized void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	/** Sends event (b carries it as "event") to every handler, e.g. 260 playing, 265 end reached, 274 video output. */
	public synchronized void callback(int event, Bundle b) {
		b.putInt("event", event);
		for (Handler handler : handlers) {
			Message msg = Message.obtain();
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
