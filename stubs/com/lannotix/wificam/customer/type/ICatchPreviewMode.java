// Stand-in for the vendor WiFi camera SDK (not served by any registry): the mode a preview stream puts the camera in.
package com.lannotix.wificam.customer.type;

public enum ICatchPreviewMode {
	ICH_STILL_PREVIEW_MODE, ICH_VIDEO_PREVIEW_MODE, ICH_TIMELAPSE_STILL_PREVIEW_MODE, ICH_TIMELAPSE_VIDEO_PREVIEW_MODE
}
