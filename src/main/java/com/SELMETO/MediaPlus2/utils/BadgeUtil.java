package com.SELMETO.MediaPlus2.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Number badge on the launcher icon, sent with the badge broadcast that launchers supporting
 * badges listen for. Launchers without badges ignore it.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcherActivity = launch == null ? null : launch.getComponent();
		if (launcherActivity == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherActivity.getClassName());
		context.sendBroadcast(intent);
	}

	/**
	 * A count of 0 removes the badge.
	 */
	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}
}
