package com.lannotix.wcmapp3.global.App;

import android.content.Context;
import android.content.pm.PackageManager;

import com.SELMETO.MediaPlus2.AeeApplication;

public class AppInfo {
	/** The app's version name from its manifest; empty when it has none. */
	public static String getAppVer() {
		Context context = AeeApplication.getInstance();
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
