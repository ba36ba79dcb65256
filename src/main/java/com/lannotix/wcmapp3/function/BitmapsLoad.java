package com.lannotix.wcmapp3.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads the thumbnails of camera files on one background thread, the latest request first. Each
 * result goes to the requester's handler as message 10, arg1 the position given with the
 * request, obj a ThreadInfo (whose bitmap is null when the thumbnail could not be had).
 */
public class BitmapsLoad {
	public static class ThreadInfo {
		public int mFileHandle;
		public Bitmap mBitmap;
	}

	private static class Request {
		final int fileHandle;
		final Handler handler;
		final int position;

		Request(int fileHandle, Handler handler, int position) {
			this.fileHandle = fileHandle;
			this.handler = handler;
			this.position = position;
		}
	}

	private static BitmapsLoad instance;
	private final LinkedBlockingDeque<Request> requests = new LinkedBlockingDeque<Request>();
	private Thread loadThread;

	public static synchronized BitmapsLoad getInstance() {
		if (instance == null) {
			instance = new BitmapsLoad();
		}
		return instance;
	}

	/** Drops the requests not served yet. */
	public void initData() {
		requests.clear();
	}

	public synchronized void killLoadThread() {
		if (loadThread != null) {
			loadThread.interrupt();
			loadThread = null;
		}
	}

	public synchronized void startLoadOneBitmap(int fileHandle, Handler handler, int position) {
		requests.addFirst(new Request(fileHandle, handler, position));
		if (loadThread == null) {
			loadThread = new LoadThread();
			loadThread.start();
		}
	}

	private static Bitmap load(int fileHandle) {
		FileOperation fileOperation = FileOperation.getInstance();
		for (ICatchFile file : fileOperation.getFileList(ICatchFileType.ICH_TYPE_ALL)) {
			if (file.getFileHandle() == fileHandle) {
				ICatchFrameBuffer thumbnail = fileOperation.getThumbnail(file);
				return thumbnail == null ? null
						: BitmapFactory.decodeByteArray(thumbnail.getBuffer(), 0, thumbnail.getFrameSize());
			}
		}
		return null;
	}

	private class LoadThread extends Thread {
		@Override
		public void run() {
			try {
				while (!isInterrupted()) {
					Request request = requests.takeFirst();
					ThreadInfo info = new ThreadInfo();
					info.mFileHandle = request.fileHandle;
					info.mBitmap = load(request.fileHandle);
					request.handler.obtainMessage(10, request.position, 0, info).sendToTarget();
				}
			} catch (InterruptedException e) {
				// killLoadThread
			}
		}
	}
}
