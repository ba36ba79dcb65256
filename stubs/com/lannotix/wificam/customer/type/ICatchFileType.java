// Stand-in for the vendor WiFi camera SDK (not served by any registry): the kinds of camera file.
package com.lannotix.wificam.customer.type;

public enum ICatchFileType {
	ICH_TYPE_ALL, ICH_TYPE_IMAGE, ICH_TYPE_VIDEO
}
