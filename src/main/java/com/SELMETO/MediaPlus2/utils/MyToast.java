package com.SELMETO.MediaPlus2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;

/**
 * Toasts callable from any thread (socket and download callbacks): each is shown on the main
 * looper, and a new one replaces the one still showing.
 */
public class MyToast {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	public static void show(Context context, int resId) {
		show(context.getApplicationContext(), context.getString(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * @param isShort true for Toast.LENGTH_SHORT, false for Toast.LENGTH_LONG
	 */
	public static void showInfo(int resId, boolean isShort) {
		Context context = AeeApplication.getAppContext();
		if (context != null) {
			show(context, context.getString(resId), isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		}
	}

	public static void showInfo(String info, boolean isShort) {
		Context context = AeeApplication.getAppContext();
		if (context != null) {
			show(context, info, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
		}
	}

	private static void show(final Context context, final String text, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		});
	}
}
