// Stand-in for the vendor WiFi camera SDK (not served by any registry): the format of a running preview's video.
package com.lannotix.wificam.customer.type;

public class ICatchVideoFormat {
	private final int codec;
	private final String mimeType;
	private final int width;
	private final int height;
	private final byte[] csd0;
	private final byte[] csd1;
	private final int maxInputSize;

	public ICatchVideoFormat(int codec, String mimeType, int width, int height, byte[] csd0, byte[] csd1, int maxInputSize) {
		this.codec = codec;
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
		this.csd0 = csd0;
		this.csd1 = csd1;
		this.maxInputSize = maxInputSize;
	}

	/** 134 for MJPG, 41 for H.264. */
	public int getCodec() {
		return codec;
	}

	public String getMineType() {
		return mimeType;
	}

	public int getVideoW() {
		return width;
	}

	public int getVideoH() {
		return height;
	}

	public byte[] getCsd_0() {
		return csd0;
	}

	public int getCsd_0_size() {
		return csd0.length;
	}

	public byte[] getCsd_1() {
		return csd1;
	}

	public int getCsd_1_size() {
		return csd1.length;
	}

	/** A live stream has no length. */
	public int getDurationUs() {
		return 0;
	}

	public int getMaxInputSize() {
		return maxInputSize;
	}
}
