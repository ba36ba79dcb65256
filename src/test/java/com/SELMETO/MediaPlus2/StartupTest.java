/*
 * Checks the startup path under Robolectric. The manifest launcher is the copy splash, which hands
 * off to SplashActivity on a timer. The device chooser maps each of its buttons to a family main
 * screen and sets AeeApplication.type. A permission refusal only shows a toast. The tests also
 * cover how returnToProductActivity treats the activity stack. Each test builds its own
 * activities; timing is driven by idling the main looper.
 */
package com.SELMETO.MediaPlus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.SELMETO.MediaPlus3.R;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void launcherShowsSplashThenDeviceChooser() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CopyOfSplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(CopyOfSplashActivity.class, launch).setup().get();
		// Together with the next step this brackets the hand-off delay: not finished after 1900
		// ms, finished by 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(splash.isFinishing());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachDeviceButtonOpensItsFamilyAndSetsType() {
		SplashActivity chooser = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The two arrays are parallel and the index doubles as the expected type: 0 for kx, 1 for
		// k, 2 for m1.
		int[] buttons = {R.id.m_bt_kx, R.id.m_bt_k, R.id.m_bt_m1};
		Class<?>[] screens = {KxMainActivity.class, SeriesMainActivity.class, KjMainActivity.class};
		for (int type = 0; type < 3; type++) {
			chooser.findViewById(buttons[type]).performClick();
			// type is a static on the application, so each click overwrites the value left by the
			// previous one.
			assertEquals(type, AeeApplication.type);
			assertEquals(screens[type].getName(),
					shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void deniedPermissionGivesToastAndScreenStaysUsable() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity chooser = controller.get();
		// setup() alone triggers the request; three permissions are expected in one call.
		String[] asked = shadowOf(chooser).getLastRequestedPermission().requestedPermissions;
		assertEquals(3, asked.length);
		// Reusing the real request code makes the activity treat this as its own answer; only one
		// of the three permissions is reported, and as denied.
		chooser.onRequestPermissionsResult(shadowOf(chooser).getLastRequestedPermission().requestCode,
				new String[] {Manifest.permission.READ_PHONE_STATE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(ShadowToast.getTextOfLatestToast().contains(Manifest.permission.READ_PHONE_STATE));
		// After the refusal the chooser must still navigate, here to the m1 family screen.
		chooser.findViewById(R.id.m_bt_m1).performClick();
		assertEquals(KjMainActivity.class.getName(),
				shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void returnToProductActivityKeepsTheFamilyMainScreen() {
		Activity main = Robolectric.buildActivity(KjMainActivity.class).setup().get();
		// The settings screen is built after the main screen, so it stands above it and must be
		// the one closed.
		Activity above = Robolectric.buildActivity(com.SELMETO.MediaPlus2.setting.SettingActivity.class).setup().get();
		AeeApplication.getInstance().returnToProductActivity();
		assertTrue(above.isFinishing());
		assertFalse(main.isFinishing());
	}
}
