// Stand-in for the vendor WiFi camera SDK (not served by any registry): one event the camera sends to its listeners.
package com.lannotix.wificam.customer.type;

public class ICatchEvent {
	private final int eventId;
	private final int intValue1;
	private final double doubleValue1;

	public ICatchEvent(int eventId, int intValue1, double doubleValue1) {
		this.eventId = eventId;
		this.intValue1 = intValue1;
		this.doubleValue1 = doubleValue1;
	}

	public int getEventID() {
		return eventId;
	}

	public int getIntValue1() {
		return intValue1;
	}

	public double getDoubleValue1() {
		return doubleValue1;
	}
}
