package com.lannotix.wcmapp3.function;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wcmapp3.global.App.ExitApp;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the link to the current camera while its screens are open.
 */
public class WifiCheck {
	private static final String TAG = "WifiCheck";
	private static final long CHECK_PERIOD = 5000;
	/** Set while the user has just changed the camera's Wi-Fi name or password: the camera then drops the link. */
	public static boolean WIFIINFOCHANGE = false;
	private Timer checkTimer;

	/**
	 * Checks every 5 s that the camera still answers. Once it does not, the camera screens close,
	 * with a hint to reconnect unless the camera's Wi-Fi was just changed.
	 */
	public void openConnectCheck() {
		cancelConnectCheck();
		checkTimer = new Timer(true);
		checkTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				MyCamera camera = AeeApplication.getInstance().getCurrentCamera();
				if (camera != null && camera.getSDKsession().checkWifiConnection()) {
					return;
				}
				cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!WIFIINFOCHANGE) {
							Toast.makeText(AeeApplication.getInstance(), R.string.pleaseconnect, Toast.LENGTH_LONG).show();
						}
						ExitApp.getInstance().exitWhenScreenOff();
					}
				});
			}
		}, CHECK_PERIOD, CHECK_PERIOD);
	}

	public void cancelConnectCheck() {
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	/**
	 * Keeps Wi-Fi on while the screen sleeps, so the camera link survives. Without the permission
	 * to change that setting it stays as it is.
	 */
	@SuppressWarnings("deprecation")
	public void checkWifiPolicy() {
		ContentResolver resolver = AeeApplication.getInstance().getContentResolver();
		int policy = Settings.Global.getInt(resolver, Settings.Global.WIFI_SLEEP_POLICY,
				Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
		if (policy != Settings.Global.WIFI_SLEEP_POLICY_NEVER) {
			try {
				Settings.Global.putInt(resolver, Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
			} catch (SecurityException e) {
				Log.w(TAG, "Wi-Fi sleep policy stays " + policy, e);
			}
		}
	}
}
