package com.SELMETO.MediaPlus2.bean;

/**
 * One row of the camera's HTTP folder listing (DownLoadFileThread): the folder url, the file name,
 * the size text, and down, the download state text shown for the row.
 **/
public class FileContent {
	private String name;
	private String url;
	private String size;
	private String down;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDown() {
		return down;
	}

	public void setDown(String down) {
		this.down = down;
	}

	@Override
	public String toString() {
		return "FileContent [name=" + name + ", url=" + url + ", size=" + size + ", down=" + down + "]";
	}
}
