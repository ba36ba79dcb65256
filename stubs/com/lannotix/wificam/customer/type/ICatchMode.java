// Stand-in for the vendor WiFi camera SDK (not served by any registry): the camera modes a camera may support besides still capture.
package com.lannotix.wificam.customer.type;

public enum ICatchMode {
	ICH_MODE_VIDEO, ICH_MODE_TIMELAPSE
}
