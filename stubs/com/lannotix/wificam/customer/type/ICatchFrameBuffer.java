// Stand-in for the vendor WiFi camera SDK (not served by any registry): a caller-owned buffer the SDK writes one frame into.
package com.lannotix.wificam.customer.type;

public class ICatchFrameBuffer {
	private byte[] buffer;
	private int frameSize;
	private double presentationTime;

	public ICatchFrameBuffer() {
		this(0);
	}

	public ICatchFrameBuffer(int size) {
		buffer = new byte[size];
	}

	/** The SDK writes frames into this very array. */
	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getFrameSize() {
		return frameSize;
	}

	public void setFrameSize(int frameSize) {
		this.frameSize = frameSize;
	}

	/** In seconds from the start of the stream. */
	public double getPresentationTime() {
		return presentationTime;
	}

	public void setPresentationTime(double presentationTime) {
		this.presentationTime = presentationTime;
	}
}
