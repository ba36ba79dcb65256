// Stand-in for the vendor WiFi camera SDK (not served by any registry): the parameters of an MJPG preview stream.
package com.lannotix.wificam.customer.type;

public class ICatchMJPGStreamParam {
	private final int width;
	private final int height;

	/** The camera's default stream, 640x360. */
	public ICatchMJPGStreamParam() {
		this(640, 360, 4000000, 50);
	}

	/** Bitrate and quality do not matter for the raw frames the camera sends. */
	public ICatchMJPGStreamParam(int width, int height, int bitrate, int quality) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
