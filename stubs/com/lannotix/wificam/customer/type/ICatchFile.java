// Stand-in for the vendor WiFi camera SDK (not served by any registry): one file on the camera's SD card.
package com.lannotix.wificam.customer.type;

public class ICatchFile {
	private final int handle;
	private final String name;
	private final ICatchFileType type;
	private final long size;
	private final String date;

	/** date has the form yyyyMMddTHHmmss; size is the exact number of bytes a download writes. */
	public ICatchFile(int handle, String name, ICatchFileType type, long size, String date) {
		this.handle = handle;
		this.name = name;
		this.type = type;
		this.size = size;
		this.date = date;
	}

	public int getFileHandle() {
		return handle;
	}

	public String getFileName() {
		return name;
	}

	public ICatchFileType getFileType() {
		return type;
	}

	public long getFileSize() {
		return size;
	}

	public String getFileDate() {
		return date;
	}
}
