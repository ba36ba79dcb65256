package com.SELMETO.MediaPlus2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraStandIn;

/**
 * What the tests share: the camera stand-in on loopback (surefire sets camera.host=127.0.0.1), the
 * phone's Wi-Fi as a phone on the camera's network has it, and waiting for the app's threads while
 * the main looper runs.
 */
public final class AppTestSupport {

	private static CameraStandIn camera;

	private AppTestSupport() {
	}

	/** The camera stand-in, started once per test JVM. */
	public static synchronized CameraStandIn camera() throws Exception {
		if (camera == null) {
			camera = CameraStandIn.start();
		}
		// xUtils 3 keeps the first Application it was given; each test has a new one.
		java.lang.reflect.Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
		app.setAccessible(true);
		app.set(null, RuntimeEnvironment.getApplication());
		return camera;
	}

	/** Wi-Fi on, with the phone's own address, e.g. 192.168.42.2 on an A7/M1/K camera's network. */
	public static void phoneOnWifi(String phoneIp) throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(phoneIp));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds (false after ms). */
	public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
