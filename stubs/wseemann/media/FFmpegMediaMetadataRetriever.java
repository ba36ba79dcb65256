// Replacement for FFmpegMediaMetadataRetriever (wseemann.media; the served AAR's native code loads only on a device): the called members over android.media.MediaMetadataRetriever.
package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class FFmpegMediaMetadataRetriever {

	/** The same value as MediaMetadataRetriever.OPTION_CLOSEST_SYNC. */
	public static final int OPTION_CLOSEST_SYNC = 0x02;

	private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	/**
	 * path is a file path or a URL (http, rtsp, ...). Any failure is an IllegalArgumentException, as
	 * with the FFmpeg retriever (the callers catch only that).
	 */
	public void setDataSource(String path) throws IllegalArgumentException {
		try {
			if (path != null && path.contains("://")) {
				retriever.setDataSource(path, new HashMap<String, String>());
			} else {
				retriever.setDataSource(path);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The frame near timeUs (microseconds), or null. */
	public Bitmap getFrameAtTime(long timeUs, int option) {
		return retriever.getFrameAtTime(timeUs, option);
	}

	public void release() {
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
