package com.SELMETO.MediaPlus2.aeezone.utils;

import android.content.Context;

import com.SELMETO.MediaPlus2.softwareupdate.UpdateManager;
import com.SELMETO.MediaPlus2.utils.FileUtils;
import com.SELMETO.MediaPlus2.utils.ImageLoader;
import com.SELMETO.MediaPlus2.utils.PublicUtils;

import java.io.File;

/**
 * getAppStatus, getMapFromString, getStringArray, getVideoResolution and isLand are PublicUtils'.
 */
public class AppUtil extends PublicUtils {

	/**
	 * External storage root; needs no Context, so AeeConstants' static paths can use it.
	 */
	public static String getFilePath() {
		return ImageLoader.getSDPath();
	}

	public static String getFileMD5(File file) {
		return FileUtils.getFileMD5(file);
	}

	public static String getVersionName(Context context) {
		return UpdateManager.getVersionName(context);
	}

	/**
	 * versionCode of the app, 0 when it cannot be read.
	 */
	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
