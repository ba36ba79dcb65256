// Stand-in for the vendor WiFi camera SDK (not served by any registry): the files on the camera's card.
package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.exception.IchInvalidArgumentException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class ICatchWificamPlayback {
	/** Downloads come in 32 KB pieces, 10 ms apart. */
	private static final int CHUNK = 32768;
	private final ICatchWificamSession session;
	private volatile boolean downloading;
	private volatile boolean cancelled;

	ICatchWificamPlayback(ICatchWificamSession session) {
		this.session = session;
	}

	/** Newest first. */
	public List<ICatchFile> listFiles(ICatchFileType type) throws IchInvalidSessionException {
		return session.camera().list(type);
	}

	/** A 160x120 JPEG. */
	public ICatchFrameBuffer getThumbnail(ICatchFile file) throws IchInvalidSessionException, IchInvalidArgumentException {
		return frame(MediaBytes.jpeg(160, 120, session.camera().stored(file).file.getFileHandle()));
	}

	/** The picture itself, or a video's first frame, as JPEG. */
	public ICatchFrameBuffer getQuickview(ICatchFile file) throws IchInvalidSessionException, IchInvalidArgumentException {
		InMemoryCamera.Stored stored = session.camera().stored(file);
		return frame(stored.frames == null ? stored.bytes : stored.frames.get(0));
	}

	private static ICatchFrameBuffer frame(byte[] jpeg) {
		ICatchFrameBuffer buffer = new ICatchFrameBuffer();
		buffer.setBuffer(jpeg.clone());
		buffer.setFrameSize(jpeg.length);
		return buffer;
	}

	public boolean deleteFile(ICatchFile file) throws IchInvalidSessionException, IchInvalidArgumentException {
		return session.camera().delete(file);
	}

	/**
	 * Blocks until the file's getFileSize() bytes are written to path, growing the file piece by
	 * piece. False when cancelled or on a write error; the partial file stays.
	 */
	public boolean downloadFile(ICatchFile file, String path) throws IchInvalidSessionException, IchInvalidArgumentException {
		byte[] data = session.camera().stored(file).bytes;
		cancelled = false;
		downloading = true;
		try (OutputStream out = new FileOutputStream(path)) {
			for (int offset = 0; offset < data.length && !cancelled; offset += CHUNK) {
				out.write(data, offset, Math.min(CHUNK, data.length - offset));
				out.flush();
				Thread.sleep(10);
			}
			return !cancelled;
		} catch (IOException | InterruptedException e) {
			return false;
		} finally {
			downloading = false;
		}
	}

	/** False when no download is running. */
	public boolean cancelFileDownload() throws IchInvalidSessionException {
		session.camera();
		if (!downloading) {
			return false;
		}
		cancelled = true;
		return true;
	}
}
