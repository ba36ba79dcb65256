/*
 * Robolectric tests that drive the KX main screen's second page, the app settings screen and the
 * two aeezone camera screens against the CameraStandIn reached over the phone's simulated Wi-Fi.
 * setUp puts the phone on the camera's network, and tearDown destroys every screen in the opened
 * list and resets the battery and resolution settings that some tests change. The helpers chain in
 * a fixed order: connect waits for the application's connect flag, camera opens a screen and waits
 * for its first status reply, and most checks poll with waitFor because replies arrive on
 * background threads. The application and ControlCMD singletons keep their state from one test to
 * the next.
 */
package com.SELMETO.MediaPlus2;

import static com.SELMETO.MediaPlus2.AppTestSupport.phoneOnWifi;
import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.SELMETO.MediaPlus2.aeezone.activity.AeeAppSettingActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.AeeCameraActivty;
import com.SELMETO.MediaPlus2.aeezone.activity.AeeCameraActivty1;
import com.SELMETO.MediaPlus2.aeezone.activity.SelectLibraryActivity;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.GL2JNIView;
import com.nostra13.universalimageloader.core.ImageLoader;

import standin.CameraStandIn;

/** The KX family's A7 page (KxMainActivity page 1) and the aeezone camera screens. */
@RunWith(RobolectricTestRunner.class)
public class KxA7CameraTest {
	/**
	 * Screens opened during a test. open() inserts each one at the front, so tearDown destroys the
	 * screens opened through it newest first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private CameraStandIn cam;

	@Before
	public void setUp() throws Exception {
		// The object whose settings map, file list and recording flag the tests read and change to
		// check what the app sent.
		cam = AppTestSupport.camera();
		// Each test starts on the camera's network, so the connect and poll checks pass unless a
		// test moves the phone elsewhere.
		phoneOnWifi("192.168.42.2");
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// Only these two settings are put back, because they are the only camera settings the
		// tests set directly. The next test then sees a battery of 85 and the 1080 30P resolution
		// again.
		cam.settings().put("get_dv_bat", "85");
		cam.settings().put("video_resolution", "1920x1080 30P 16:9");
	}

	private <T extends Activity> T open(Class<T> type) {
		// setup() runs the whole start-up cycle (create, start, resume and show), so the views can
		// be clicked right away.
		ActivityController<T> c = Robolectric.buildActivity(type).setup();
		opened.add(0, c);
		return c.get();
	}

	/** Connected, as KxMainActivity's connect leaves the app before it opens a camera screen. */
	private static void connect() throws InterruptedException {
		// The return value is not used. The test instead polls the application's isConnect flag
		// for up to 5 s.
		ControlCMD.getInstance();
		assertTrue(waitFor(() -> AeeApplication.getInstance().isConnect, 5000));
	}

	/** A camera screen once its first status poll has come back. */
	private <T extends Activity> T camera(Class<T> type) throws Exception {
		connect();
		T a = open(type);
		// A non-empty resolution text shows that the camera's first status reply has reached the
		// screen. The button checks that follow depend on the screen knowing the camera's state.
		assertTrue(waitFor(() -> text(a, R.id.tv_cam_resolution).length() > 0, 5000));
		return a;
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen. A null result is how tests prove that a click started nothing.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean toast(int resId) throws InterruptedException {
		String s = RuntimeEnvironment.getApplication().getString(resId);
		// The toast may be raised by a reply on another thread, so this polls the latest toast's
		// text for up to 3 s instead of checking once.
		return waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()), 3000);
	}

	private static void pick(int id) {
		// The menu items live in the popup window that the preceding click opened, so pick only
		// works right after the click that shows that menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void job1MainPageOneConnectsAndOpensCameraGallerySettingsAndStopsSession() throws Exception {
		ActivityController<KxMainActivity> c = Robolectric.buildActivity(KxMainActivity.class).setup();
		KxMainActivity main = c.get();
		ViewGroup points = main.findViewById(R.id.ll_point);
		ViewPager pager = main.findViewById(R.id.kx_vp_main);
		// Moving between pages changes the type label and which page-indicator dot is enabled. On
		// page 1 its own dot is enabled and dot 0 is not.
		pager.setCurrentItem(1);
		assertEquals("MUVI KX_2", text(main, R.id.tv_type));
		assertTrue(points.getChildAt(1).isEnabled() && !points.getChildAt(0).isEnabled());
		pager.setCurrentItem(0);
		assertEquals("MUVI KX_1", text(main, R.id.tv_type));
		pager.setCurrentItem(1);
		click(main, R.id.kx_bt_connect);
		assertTrue(toast(R.string.connecting));
		// peek leaves the intent in place, so started() on the next line can still read and
		// consume it.
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 4000));
		assertEquals(AeeCameraActivty1.class.getName(), started(main));
		assertTrue(AeeApplication.getInstance().isConnect);
		open(AeeCameraActivty1.class); // the screen's first command starts the session
		assertTrue(waitFor(() -> AeeApplication.getInstance().isConnectCamera, 3000));
		assertTrue(waitFor(() -> AeeApplication.getInstance().isRestVF, 3000)); // and is then sent
		// A second tap while already connected shows isconnected and starts the camera screen at
		// once, with no connect wait.
		click(main, R.id.kx_bt_connect);
		assertTrue(toast(R.string.isconnected));
		assertEquals(AeeCameraActivty1.class.getName(), started(main));
		click(main, R.id.kx_bt_gallery);
		assertEquals(SelectLibraryActivity.class.getName(), started(main));
		click(main, R.id.pu_setting);
		assertEquals(AeeAppSettingActivity.class.getName(), started(main));
		List<String> sent = new ArrayList<>();
		// The callback returns true only for notice 32779, which it records as JSON text. It is
		// attached only around the destroy, so sent holds just the commands that the main screen's
		// destroy sent.
		Handler sends = new Handler(Looper.getMainLooper(), m -> m.what == 32779 && sent.add((String) m.obj));
		ControlCMD.controlThread.addHandler(sends);
		c.pause().stop().destroy();
		ControlCMD.controlThread.removeHandler(sends);
		// The destroy sends a command with msg_id 258 and clears both connection flags.
		assertTrue(waitFor(() -> sent.stream().anyMatch(j -> j.contains("\"msg_id\":258")), 1000));
		assertFalse(AeeApplication.getInstance().isConnectCamera);
		assertFalse(AeeApplication.getInstance().isConnect);
	}

	@Test
	public void mainPageOneRefusesOtherNetworksAndGalleryConnectsFirst() throws Exception {
		KxMainActivity main = open(KxMainActivity.class);
		((ViewPager) main.findViewById(R.id.kx_vp_main)).setCurrentItem(1);
		// An address outside the camera's network makes connect refuse with the pleaseconnect
		// toast.
		phoneOnWifi("192.168.1.5");
		click(main, R.id.kx_bt_connect);
		assertTrue(toast(R.string.pleaseconnect));
		((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		click(main, R.id.kx_bt_connect);
		assertTrue(toast(R.string.please_open_wifi));
		assertNull(started(main));
		phoneOnWifi("192.168.42.2");
		click(main, R.id.kx_bt_gallery);
		// The gallery does not open right away: it connects first. The null here shows that
		// nothing was started yet, and the library screen follows within 4 s once isConnect is
		// set.
		assertNull(started(main));
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 4000));
		assertEquals(SelectLibraryActivity.class.getName(), started(main));
		assertTrue(AeeApplication.getInstance().isConnect);
	}

	@Test
	public void job2AppSettingsShowVersionAndCacheSizeAndClearTheCaches() throws Exception {
		// The cache size counts this 1536-byte thumbnail. 1536 / 1024 gives the "1.50KB" checked
		// below, and the empty file in the image cache adds nothing.
		File thumbs = SortFiles.getDiskCacheDir(RuntimeEnvironment.getApplication(), "videoThumbnailCache");
		thumbs.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(thumbs, "t.jpg"))) {
			out.write(new byte[1536]);
		}
		File images = ImageLoader.getInstance().getDiskCache().getDirectory();
		images.mkdirs();
		new File(images, "i").createNewFile();
		AeeAppSettingActivity settings = open(AeeAppSettingActivity.class);
		assertEquals("1.0", text(settings, R.id.tv_version));
		assertEquals("1.50KB", text(settings, R.id.tv_appcachesize));
		click(settings, R.id.clear_appcache);
		// After clearing, the size reads "0.0KB", with one decimal where the non-empty size had
		// two. Both cache directories lose their files.
		assertTrue(waitFor(() -> "0.0KB".equals(text(settings, R.id.tv_appcachesize)), 3000));
		assertTrue(toast(R.string.clearcache_finish));
		assertEquals(0, thumbs.list().length);
		assertFalse(new File(images, "i").exists());
		click(settings, R.id.iv_settingback);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void job3PreviewStartsAndPollingShowsTheCameraState() throws Exception {
		// These values are read back by the first poll. Battery "30" shows battery_2, and
		// "1280x720 60P 16:9" is shown as "720 60P 16:9", with the width and the "x" dropped.
		cam.settings().put("get_dv_bat", "30");
		cam.settings().put("video_resolution", "1280x720 60P 16:9");
		connect();
		ActivityController<AeeCameraActivty1> c = Robolectric.buildActivity(AeeCameraActivty1.class).setup();
		opened.add(c);
		AeeCameraActivty1 a = c.get();
		// The preview surface holds a GL2JNIView as its first child.
		assertTrue(((ViewGroup) a.findViewById(R.id.rtsp_surface)).getChildAt(0) instanceof GL2JNIView);
		assertTrue(toast(R.string.preview_loading));
		assertTrue(waitFor(() -> "720 60P 16:9".equals(text(a, R.id.tv_cam_resolution)), 5000));
		ImageView battery = a.findViewById(R.id.iv_camera_battery);
		assertEquals(R.drawable.battery_2, shadowOf(battery.getDrawable()).getCreatedFromResId());
		// The camera is not recording, so the timer stays at zero.
		assertEquals("00:00:00", text(a, R.id.tv_video_time));
		c.pause().resume(); // back on the screen: the viewfinder is reset on the camera
		// After a resume the application's camera setting map reports app_status "vf".
		assertTrue(waitFor(() -> "vf".equals(AeeApplication.getInstance().cameraSettingMap.get("app_status")), 3000));
		phoneOnWifi("0.0.0.0"); // the phone left the camera's network: the poll closes the screen
		assertTrue(waitFor(a::isFinishing, 3000));
		// Finishing through the poll also clears isConnectCamera.
		assertFalse(AeeApplication.getInstance().isConnectCamera);
	}

	@Test
	public void previewStaysOpenForAPhoneAddressEndingAbove127() throws Exception {
		// The address's last part, 200, is above 127. The screen must stay open, as it does for
		// the default address.
		phoneOnWifi("192.168.42.200");
		AeeCameraActivty1 a = camera(AeeCameraActivty1.class);
		assertFalse(a.isFinishing());
	}

	@Test
	public void job4PhotoTypesShotsAndIntervalShootingThatBlocksBack() throws Exception {
		// The three photo types map to camera modes: burst to photo_mode_fas, interval to
		// photo_mode_con and single shot to photo_mode_nor.
		AeeCameraActivty1 a = camera(AeeCameraActivty1.class);
		int before = cam.files().size();
		click(a, R.id.iv_photo_mode);
		pick(R.id.tv_brust_mode);
		assertEquals("photo_mode_fas", cam.settings().get("photo_mode"));
		assertTrue(toast(R.string.set_success));
		click(a, R.id.iv_photo_mode);
		pick(R.id.tv_interval_mode);
		assertEquals("photo_mode_con", cam.settings().get("photo_mode"));
		click(a, R.id.iv_operate);
		// Interval shooting puts one file on the card within 3 s. While it runs, back only shows
		// the stopcontinuous toast and the screen stays open.
		assertTrue(waitFor(() -> cam.files().size() == before + 1, 3000));
		a.onBackPressed();
		assertTrue(toast(R.string.stopcontinuous));
		assertFalse(a.isFinishing());
		click(a, R.id.iv_operate); // stops interval shooting
		assertTrue(waitFor(() -> a.findViewById(R.id.iv_operate).isEnabled(), 3000)); // the stop completes off the main thread
		click(a, R.id.iv_photo_mode);
		pick(R.id.tv_signal_shot);
		assertEquals("photo_mode_nor", cam.settings().get("photo_mode"));
		click(a, R.id.iv_operate);
		// A single shot after the interval stop adds a second file. Back is then no longer refused
		// and finishes the screen.
		assertTrue(waitFor(() -> cam.files().size() == before + 2, 3000));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void job5RecordStartThenStopAddsAVideoAndRefusesOtherControlsMeanwhile() throws Exception {
		AeeCameraActivty1 a = camera(AeeCameraActivty1.class);
		// Video mode turns the operate button into record start and stop. The timer leaves
		// 00:00:00 within 4 s of starting.
		click(a, R.id.iv_video_mode);
		int before = cam.files().size();
		click(a, R.id.iv_operate);
		assertTrue(cam.isRecording());
		assertTrue(waitFor(() -> !"00:00:00".equals(text(a, R.id.tv_video_time)), 4000));
		click(a, R.id.iv_camera_setting); // refused while recording, as are the gallery and photo types
		assertTrue(toast(R.string.please_stop_record));
		// The gallery and photo-type taps are also refused, since no screen is started and the
		// camera keeps recording.
		click(a, R.id.iv_libary);
		click(a, R.id.iv_photo_mode);
		pick(R.id.tv_signal_shot);
		assertNull(started(a));
		assertTrue(cam.isRecording());
		click(a, R.id.iv_operate);
		assertFalse(cam.isRecording());
		// The second tap stops recording synchronously. The new file is appended, so it sits at
		// index before and ends in .MP4.
		assertEquals(before + 1, cam.files().size());
		assertTrue(cam.files().get(before).endsWith(".MP4"));
	}

	@Test
	public void job6And7SettingsAfterStopVfAndGallery() throws Exception {
		AeeCameraActivty1 a = camera(AeeCameraActivty1.class);
		click(a, R.id.iv_photo_mode);
		pick(R.id.tv_signal_shot);
		click(a, R.id.iv_camera_setting);
		// Opening settings sets isStopVF. With single-shot photo mode chosen the intent carries
		// currentMode 1, and currentProduct is 0.
		assertTrue(AeeApplication.getInstance().isStopVF);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(AeeApDronesSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra("currentMode", -1));
		assertEquals(0, settings.getIntExtra("currentProduct", -1));
		click(a, R.id.iv_libary);
		assertEquals(SelectLibraryActivity.class.getName(), started(a));
	}

	@Test
	public void settingsResolutionPickIsShownOnTheCameraScreenThatOpenedThem() throws Exception {
		// The landscape qualifier is applied before the camera screen is created, so the screen
		// and the settings screen load landscape resources.
		RuntimeEnvironment.setQualifiers("+land");
		AeeCameraActivty1 a = camera(AeeCameraActivty1.class);
		click(a, R.id.iv_video_mode);
		click(a, R.id.iv_camera_setting);
		// The settings screen is built from the intent the camera screen started, so it gets the
		// same extras. Adding it at the front makes tearDown destroy it before the camera screen.
		ActivityController<AeeApDronesSettingActivity> c = Robolectric.buildActivity(AeeApDronesSettingActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		opened.add(0, c);
		AeeApDronesSettingActivity s = c.get();
		assertTrue(waitFor(() -> text(s, R.id.my_video_resoultion).length() > 0, 5000));
		click(s, R.id.video_resolution_bg);
		// Row 2 sets "1920x1080 60P 16:9" on the camera. The camera screen underneath, which is
		// not resumed, then shows "1080 60P 16:9" within 3 s.
		shadowOf((ListView) s.findViewById(R.id.right_listview)).performItemClick(2);
		assertEquals("1920x1080 60P 16:9", cam.settings().get("video_resolution"));
		assertTrue(waitFor(() -> "1080 60P 16:9".equals(text(a, R.id.tv_cam_resolution)), 3000));
	}

	@Test
	public void job8CameraScreenByIntentRecordsOpensGalleryShootsOpensSettingsAndGoesHome() throws Exception {
		// The main screen is opened first so the home button can be shown to finish only the
		// camera screen and leave this one.
		KxMainActivity main = open(KxMainActivity.class);
		AeeCameraActivty a = camera(AeeCameraActivty.class);
		int before = cam.files().size();
		// This screen starts in video mode, so the first two taps start and stop a recording
		// before any photo type is picked.
		click(a, R.id.iv_operate);
		assertTrue(cam.isRecording());
		click(a, R.id.iv_operate);
		assertFalse(cam.isRecording());
		click(a, R.id.iv_libary);
		assertEquals(SelectLibraryActivity.class.getName(), started(a));
		click(a, R.id.iv_photo_mode);
		pick(R.id.tv_signal_shot);
		assertEquals("photo_mode_nor", cam.settings().get("photo_mode"));
		click(a, R.id.iv_operate);
		// The recording and the single shot make two new files, with the recording first at index
		// before.
		assertTrue(waitFor(() -> cam.files().size() == before + 2, 3000));
		assertTrue(cam.files().get(before).endsWith(".MP4"));
		click(a, R.id.iv_camera_setting);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(AeeApDronesSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra("currentMode", -1));
		click(a, R.id.iv_cam_home);
		assertTrue(a.isFinishing());
		assertFalse(main.isFinishing());
	}
}
