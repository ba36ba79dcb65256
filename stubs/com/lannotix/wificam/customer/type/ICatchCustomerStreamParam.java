// Stand-in for the vendor WiFi camera SDK (not served by any registry): a preview stream described by the camera's own stream-info text.
package com.lannotix.wificam.customer.type;

public class ICatchCustomerStreamParam {
	private final String streamInfo;

	public ICatchCustomerStreamParam(int port, String streamInfo) {
		this.streamInfo = streamInfo;
	}

	/** For example "MJPG?W=640&H=360&BR=4000000". */
	public String getStreamInfo() {
		return streamInfo;
	}
}
