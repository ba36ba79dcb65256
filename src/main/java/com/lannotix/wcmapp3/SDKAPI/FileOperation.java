package com.lannotix.wcmapp3.SDKAPI;

import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * The files on the current camera's card, through its SDK playback client. An SDK error is logged
 * and answered with false, null or an empty list.
 */
public class FileOperation {
	private static final String TAG = "FileOperation";
	private static FileOperation instance;

	public static synchronized FileOperation getInstance() {
		if (instance == null) {
			instance = new FileOperation();
		}
		return instance;
	}

	private ICatchWificamPlayback playback() {
		return AeeApplication.getInstance().getCurrentCamera().getplaybackClient();
	}

	/** Newest first. */
	public List<ICatchFile> getFileList(ICatchFileType type) {
		try {
			return playback().listFiles(type);
		} catch (Exception e) {
			Log.e(TAG, "getFileList " + type, e);
			return new ArrayList<ICatchFile>();
		}
	}

	public boolean deleteFile(ICatchFile file) {
		try {
			return playback().deleteFile(file);
		} catch (Exception e) {
			Log.e(TAG, "deleteFile", e);
			return false;
		}
	}

	/** Blocks until the whole file is written to path; false when cancelled or failed. */
	public boolean downloadFile(ICatchFile file, String path) {
		try {
			return playback().downloadFile(file, path);
		} catch (Exception e) {
			Log.e(TAG, "downloadFile " + path, e);
			return false;
		}
	}

	/** False when no download was running. */
	public boolean cancelDownload() {
		try {
			return playback().cancelFileDownload();
		} catch (Exception e) {
			Log.e(TAG, "cancelDownload", e);
			return false;
		}
	}

	/** A screen-size JPEG of the file. */
	public ICatchFrameBuffer getQuickview(ICatchFile file) {
		try {
			return playback().getQuickview(file);
		} catch (Exception e) {
			Log.e(TAG, "getQuickview", e);
			return null;
		}
	}

	/** A small JPEG of the file. */
	public ICatchFrameBuffer getThumbnail(ICatchFile file) {
		try {
			return playback().getThumbnail(file);
		} catch (Exception e) {
			Log.e(TAG, "getThumbnail", e);
			return null;
		}
	}
}
