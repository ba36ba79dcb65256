// Stand-in for the vendor WiFi camera SDK (not served by any registry): receives the camera's events.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchEvent;

public interface ICatchWificamListener {
	/** Called on the thread on which the camera raised the event. */
	void eventNotify(ICatchEvent event);
}
