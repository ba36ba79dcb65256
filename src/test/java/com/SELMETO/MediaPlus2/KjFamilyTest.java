/*
 * Robolectric tests drive the app's screens against CameraStandIn over loopback and check both
 * what the screens show and what reaches the camera: its settings map, file list, uploaded files
 * and wifi.conf. Each test begins with idleCamera, which puts the shared camera back into a known
 * state through raw control-socket commands. start() builds and resumes an activity and tracks its
 * controller so close() can tear it down. drones() and settings() open the camera screen, and the
 * settings screen on top of it, and wait until polled values appear. waitFor loops with the main
 * looper running, because the app answers from background threads.
 */
package com.SELMETO.MediaPlus2;

import static com.SELMETO.MediaPlus2.AppTestSupport.camera;
import static com.SELMETO.MediaPlus2.AppTestSupport.phoneOnWifi;
import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.SELMETO.MediaPlus2.aeezone.activity.AeeCameraWifiConfigActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.SelectLibraryActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.SelectSimpleActivity;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD_01;
import com.SELMETO.MediaPlus2.setting.SettingActivity;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.M1PlayerView;

import standin.CameraStandIn;

/** The M1 (KJ) main and camera screens against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KjFamilyTest {

	/**
	 * Every activity started through start(), so close() can stop them all after the test.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * The most recently started activity; settings() pauses it before opening the next screen, as
	 * the system would when a new screen covers it.
	 */
	private ActivityController<?> open;

	/** Camera commands as the camera's own buttons give them (Z stack token), for the state a test starts from. */
	public static void cameraCommands(String... json) throws Exception {
		// Each JSON command is written, then its reply is read byte by byte, counting braces until
		// the outermost object closes, so a command is sent only after the previous one was
		// answered. Example: {"a":{"b":1}} takes depth 1, 2, 1, 0 and stops at the last brace. If
		// the stream ends first, the loop stops at -1.
		try (Socket s = new Socket("127.0.0.1", CameraStandIn.CONTROL_PORT)) {
			for (String j : json) {
				s.getOutputStream().write(j.getBytes(StandardCharsets.UTF_8));
				for (int depth = 0, b; (b = s.getInputStream().read()) != -1; ) {
					depth += b == '{' ? 1 : b == '}' ? -1 : 0;
					if (b == '}' && depth == 0) break;
				}
			}
		}
	}

	/** Not recording, default settings. */
	@Before
	public void idleCamera() throws Exception {
		// The camera is started once per JVM, so a recording left running by an earlier test is
		// stopped here, and only when one is running.
		if (camera().isRecording()) cameraCommands("{\"msg_id\":514,\"token\":2}");
		cameraCommands("{\"msg_id\":2,\"token\":2,\"type\":\"set_default\",\"param\":\"on\"}");
	}

	@After
	public void close() {
		// Activities that were already destroyed are skipped; all others are paused and stopped in
		// lifecycle order.
		for (ActivityController<?> c : opened) {
			if (c.get().isDestroyed()) continue;
			c.pause().stop();
			// the settings screen's onDestroy waits ~0.9 s for ResetVF; stopped is enough between tests
			if (!(c.get() instanceof AeeApDronesSettingActivity)) c.destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and startup
		// work exist on return.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		open = c;
		return c.get();
	}

	/** The settings screen as the camera screen opens it (settings button, stopVF), its values read. */
	private AeeApDronesSettingActivity settings(CameraStandIn cam) throws Exception {
		AeeApDronesActivty a = drones(cam);
		a.findViewById(R.id.iv_camera_setting).performClick();
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 3000));
		// The settings screen is built from the exact Intent the camera screen sent, so its extras
		// carry over.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AeeApDronesSettingActivity.class.getName(), i.getComponent().getClassName());
		open.pause();
		AeeApDronesSettingActivity s = start(AeeApDronesSettingActivity.class, i);
		TextView res = s.findViewById(R.id.my_video_resoultion);
		// Waits until the settings screen has read the camera's values and shown the resolution,
		// up to 5 s.
		assertTrue(waitFor(() -> res.getText().length() > 0, 5000));
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The camera screen, opened and polled until it shows the camera's state. */
	private AeeApDronesActivty drones(CameraStandIn cam) throws Exception {
		// An address on the camera's subnet, so the app treats the phone as connected to the
		// camera.
		phoneOnWifi("192.168.42.2");
		AeeApDronesActivty a = start(AeeApDronesActivty.class, null);
		TextView res = a.findViewById(R.id.tv_cam_resolution);
		// Up to 20 s for the first poll to fill the resolution label.
		assertTrue(waitFor(() -> res.getText().length() > 0, 20000));
		return a;
	}

	@Test
	public void job1ConnectOpensCameraScreenOtherNetworkRefusedWifiOffOpensSettingsGalleryAndSettings() throws Exception {
		camera();
		phoneOnWifi("192.168.42.2");
		KjMainActivity main = start(KjMainActivity.class, null);
		main.findViewById(R.id.se_bt_connect).performClick();
		// The connected flag is checked first; the camera screen is started only afterwards.
		assertTrue(waitFor(() -> AeeApplication.getInstance().isConnect, 5000));
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 4000));
		assertEquals(AeeApDronesActivty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.se_bt_gallery).performClick();
		assertEquals(SelectLibraryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.pu_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		phoneOnWifi("192.168.1.5"); // another network: refused with its message
		main.findViewById(R.id.se_bt_connect).performClick();
		// toast() idles the main looper before reading, so a toast posted by the click is shown.
		assertEquals(main.getString(R.string.pleaseconnect), toast());
		// Refused: no screen was started.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		((android.net.wifi.WifiManager) main.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(false);
		main.findViewById(R.id.se_bt_connect).performClick();
		// With Wi-Fi off, connect opens the system Wi-Fi settings, matched by the Intent action.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void job1ConnectWithAddressEndingAbove127OpensCameraScreen() throws Exception {
		camera();
		// The same connect flow as above, with a last octet of 200.
		phoneOnWifi("192.168.42.200");
		KjMainActivity main = start(KjMainActivity.class, null);
		main.findViewById(R.id.se_bt_connect).performClick();
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 4000));
		assertEquals(AeeApDronesActivty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job2PreviewAndStatusShowTheCameraState() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("get_dv_bat", "95");
		AeeApDronesActivty a = drones(cam);
		// The preview container's first child must be the player view.
		assertTrue(((android.view.ViewGroup) a.findViewById(R.id.rtsp_surface)).getChildAt(0) instanceof M1PlayerView);
		assertEquals("1080 30P 16:9", text(a, R.id.tv_cam_resolution));
		ImageView bat = a.findViewById(R.id.iv_camera_battery);
		// 95 reported is expected to draw the full-battery icon.
		assertTrue(waitFor(() -> shadowOf(bat.getDrawable()).getCreatedFromResId() == R.drawable.icn_battery_100, 3000));
		// Neither the no-card flag nor the card-full flag may be set.
		assertFalse(AeeApplication.getInstance().bNoCard || AeeApplication.getInstance().bCardFull);
		// The record timer reads zero while not recording.
		assertEquals("00:00:00", text(a, R.id.tv_video_time));
	}

	static String toast() {
		// Idling first runs any pending posts, so the latest toast includes one just posted.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean toastShows(Activity a, int text) throws InterruptedException {
		// Polls up to 2 s, because the toast follows a camera answer on another thread.
		return waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()), 2000);
	}

	private static void pickPhotoType(AeeApDronesActivty a, int item) {
		a.findViewById(R.id.iv_photo_mode).performClick();
		// The menu opens as a popup; the item is clicked inside the latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void job3PhotoTypesSwitchTheCameraPhotoModeIntervalHiddenOnM1() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("get_dv_info", "AEE S41C");
		AeeApDronesActivty a = drones(cam);
		String[] expect = {"photo_mode_nor", "photo_mode_fas", "photo_mode_con"};
		int[] items = {R.id.tv_signal_shot, R.id.tv_brust_mode, R.id.tv_interval_mode};
		// Pairs items[i] with expect[i]: each pick must set photo_mode on the camera to the
		// matching value.
		for (int i = 0; i < 3; i++) {
			pickPhotoType(a, items[i]);
			assertEquals(expect[i], cam.settings().get("photo_mode"));
		}
		// Only the latest toast is checked, the one from the third pick.
		assertEquals(a.getString(R.string.set_success), toast());
		AeeApplication.getInstance().isOL60S = true; // as an AEE M1 reports itself
		// The popup is opened again after the flag is set, so it is rebuilt with the flag in
		// force.
		a.findViewById(R.id.iv_photo_mode).performClick();
		assertEquals(View.GONE, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_interval_mode).getVisibility());
	}

	@Test
	public void job4PhotoAddsAFileIntervalShootingBlocksBackUntilStopped() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("get_dv_info", "AEE S41C");
		AeeApDronesActivty a = drones(cam);
		pickPhotoType(a, R.id.tv_signal_shot);
		int before = cam.files().size();
		a.findViewById(R.id.iv_operate).performClick();
		// Files are appended to the list, so the new one is at index before.
		assertTrue(waitFor(() -> cam.files().size() == before + 1, 3000));
		assertTrue(cam.files().get(before).endsWith(".JPG"));
		pickPhotoType(a, R.id.tv_interval_mode);
		a.findViewById(R.id.iv_operate).performClick();
		// One click in interval mode adds at least one photo; the wait is for the second file
		// overall.
		assertTrue(waitFor(() -> cam.files().size() == before + 2, 3000));
		a.onBackPressed();
		assertEquals(a.getString(R.string.stopcontinuous), toast());
		// Back during interval shooting only shows the toast; the screen stays.
		assertFalse(a.isFinishing());
		// A second click stops the shooting, after which back closes the screen.
		a.findViewById(R.id.iv_operate).performClick();
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void job5RecordStartsTimerRunsStopAddsVideo() throws Exception {
		CameraStandIn cam = camera();
		AeeApDronesActivty a = drones(cam);
		int before = cam.files().size();
		a.findViewById(R.id.iv_operate).performClick();
		assertTrue(waitFor(cam::isRecording, 2000));
		TextView time = a.findViewById(R.id.tv_video_time);
		// Matches 00:00:01 to 00:00:09, proving the timer advanced at least one second.
		assertTrue(waitFor(() -> time.getText().toString().matches("00:00:0[1-9]"), 4000));
		a.findViewById(R.id.iv_operate).performClick();
		assertTrue(waitFor(() -> !cam.isRecording(), 2000));
		// Exactly one file is added, and it is a video.
		assertEquals(before + 1, cam.files().size());
		assertTrue(cam.files().get(before).endsWith(".MP4"));
	}

	@Test
	public void job5RecordStoppedOnTheCameraShowsStoppedScreen() throws Exception {
		CameraStandIn cam = camera();
		AeeApDronesActivty a = drones(cam);
		a.findViewById(R.id.iv_operate).performClick();
		TextView time = a.findViewById(R.id.tv_video_time);
		assertTrue(waitFor(() -> time.getText().toString().matches("00:00:0[1-9]"), 4000));
		cameraCommands("{\"msg_id\":514,\"token\":2}"); // the camera's own button stops it
		ImageView operate = a.findViewById(R.id.iv_operate);
		// The app must notice the camera-side stop by itself within 4 s: the record dot hidden and
		// the button back to the video icon.
		assertTrue(waitFor(() -> a.findViewById(R.id.record_point).getVisibility() == View.INVISIBLE
				&& shadowOf(operate.getDrawable()).getCreatedFromResId() == R.drawable.btn_video_mode, 4000));
	}

	@Test
	public void job6SettingsShownTogglesChangeCameraRefusedChangeFlipsBackClockSynced() throws Exception {
		CameraStandIn cam = camera();
		Map<String, String> set = cam.settings();
		set.put("get_dv_info", "AEE S41C V:1.2");
		// Columns: view id name, camera settings key, starting value, and the value expected after
		// one click on the view.
		String[][] toggles = {{"video_correction", "get_gsensor", "set_gsensor_off", "set_gsensor_on_"},
				{"bit_rate_switch", "video_quality", "S.Fine", "Normal"}, {"video_stamp", "video_stamp", "off", "date/time"},
				{"photo_stamp", "photo_stamp", "photo_stamp_off", "photo_stamp_bot"},
				{"setup_loop_back", "video_loop_back", "setup_loop_back_off", "setup_loop_back_on_"}};
		// Starting values go in before the screen opens, so it reads them when it first loads.
		for (String[] t : toggles) set.put(t[1], t[2]);
		AeeApDronesSettingActivity s = settings(cam);
		assertEquals(set.get("video_resolution"), text(s, R.id.my_video_resoultion));
		assertEquals(set.get("photo_size"), text(s, R.id.my_photo_resolutions));
		assertEquals("NTSC", text(s, R.id.my_setup_system_type));
		assertEquals("S60 Plus", text(s, R.id.dv_pid));
		// The version label shows the part after V: in the info string, here 1.2.
		assertEquals("1.2", text(s, R.id.dv_version));
		for (String[] t : toggles) {
			// Resolves the view id from its name, so the table can list views as strings.
			s.findViewById(s.getResources().getIdentifier(t[0], "id", s.getPackageName())).performClick();
			// The first argument names the toggle in the failure message.
			assertEquals(t[0], t[3], set.get(t[1]));
		}
		// Only the latest toast is checked, the one from the last toggle.
		assertEquals(s.getString(R.string.set_success), toast());
		set.remove("get_gsensor"); // a refused change: failure shown, the toggle flipped back to on
		s.findViewById(R.id.video_correction).performClick();
		assertEquals(s.getString(R.string.set_failed), toast());
		// The camera reports on again, matching the toggle that flipped back after the failure.
		set.put("get_gsensor", "set_gsensor_on_");
		s.findViewById(R.id.video_correction).performClick(); // so this turns it off
		assertEquals("set_gsensor_off", set.get("get_gsensor"));
		// Sets the camera clock from the phone.
		s.findViewById(R.id.setup_time).performClick();
		assertEquals(s.getString(R.string.set_success), toast());
		// Formatted to the minute, so the label only has to start with today's date, hour and
		// minute.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		assertTrue(waitFor(() -> text(s, R.id.my_setup_time).startsWith(now), 3000));
	}

	@Test
	public void job6OptionFromInlineListInLandscape() throws Exception {
		// The landscape layout shows the options in an inline list instead of a separate screen.
		RuntimeEnvironment.setQualifiers("+land");
		CameraStandIn cam = camera();
		cam.settings().put("video_resolution", "1920x1080 30P 16:9");
		AeeApDronesSettingActivity s = settings(cam);
		s.findViewById(R.id.video_resolution_bg).performClick();
		ListView list = s.findViewById(R.id.right_listview);
		// Six resolution options; the first, clicked next, is 3840x2160 30P 16:9.
		assertEquals(6, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// The camera has the new value as soon as performItemClick returns; the label may follow
		// later.
		assertEquals("3840x2160 30P 16:9", cam.settings().get("video_resolution"));
		assertTrue(waitFor(() -> text(s, R.id.my_video_resoultion).equals("3840x2160 30P 16:9"), 3000));
	}

	@Test
	public void job6OptionThroughSelectSimpleActivityInPortrait() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("photo_tlm", "photo_tlm_off");
		AeeApDronesSettingActivity s = settings(cam);
		s.findViewById(R.id.photo_tlm).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		// The Intent carries the screen's fromFlag, which decides which option list
		// SelectSimpleActivity shows.
		assertEquals(32783, i.getIntExtra("fromFlag", 0));
		SelectSimpleActivity pick = start(SelectSimpleActivity.class, i);
		ListView list = pick.findViewById(R.id.setting_detail);
		// The list is filled asynchronously; four options are expected, and the third maps to
		// photo_tlm_05.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 3000));
		shadowOf(list).performItemClick(2);
		assertTrue(waitFor(() -> "photo_tlm_05".equals(cam.settings().get("photo_tlm")), 3000));
		assertTrue(toastShows(pick, R.string.set_success));
	}

	private static void fill(Activity a, String ssid, String pw, String confirm) {
		((EditText) a.findViewById(R.id.new_ssid)).setText(ssid);
		((EditText) a.findViewById(R.id.new_password)).setText(pw);
		((EditText) a.findViewById(R.id.confirm_password)).setText(confirm);
	}

	static String cameraFile(String path) throws Exception {
		// Reads a file as the camera serves it over HTTP on the default port at loopback.
		try (InputStream in = new URL("http://127.0.0.1/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void job7WifiInlineShortPasswordRefusedThenConfigFileRewritten() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		CameraStandIn cam = camera();
		cam.settings().put("get_dv_info", "AEE S41C V:1.2");
		AeeApDronesSettingActivity s = settings(cam);
		s.findViewById(R.id.set_ssid_bg).performClick();
		fill(s, "InlineCam", "short", "short");
		s.findViewById(R.id.wifisetting_confirm).performClick();
		// A 5-character password is refused before anything is sent.
		assertEquals(s.getString(R.string.password_is_too_short), toast());
		fill(s, "InlineCam", "inline-pass-1", "inline-pass-1");
		s.findViewById(R.id.wifisetting_confirm).performClick();
		// The uploaded config must carry the new SSID and password lines; the screen then finishes
		// within 4 s.
		assertTrue(waitFor(() -> cam.lastPutFile() != null && new String(cam.lastPutFile()).contains("AP_SSID=InlineCam"), 5000));
		assertTrue(new String(cam.lastPutFile()).contains("AP_PASSWD=inline-pass-1"));
		assertTrue(waitFor(s::isFinishing, 4000));
	}

	@Test
	public void job7WifiInlineSavedThoughTheCameraIsSlowToAnswer() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		CameraStandIn cam = camera();
		cam.settings().remove("get_dv_info"); // no model reported: the plain Wi-Fi command
		AeeApDronesSettingActivity s = settings(cam);
		s.findViewById(R.id.set_ssid_bg).performClick();
		fill(s, "SlowCam", "slow-pass-1", "slow-pass-1");
		// The camera holds its lock for 800 ms, so the next command is answered late.
		cameraSlow(cam, 800);
		s.findViewById(R.id.wifisetting_confirm).performClick();
		// Both checks run straight after the click, with no waiting: by the time performClick
		// returns, the screen is finishing and wifi.conf already holds the new lines.
		assertTrue(s.isFinishing());
		assertTrue(cameraFile("MISC/wifi.conf").contains("AP_SSID=SlowCam\nAP_PASSWD=slow-pass-1"));
	}

	@Test
	public void job7WifiConfigScreenRefusesMismatchThenSetsCameraWifi() throws Exception {
		CameraStandIn cam = camera();
		AeeApDronesSettingActivity s = settings(cam);
		s.findViewById(R.id.set_ssid).performClick();
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(AeeCameraWifiConfigActivity.class.getName(), i.getComponent().getClassName());
		AeeCameraWifiConfigActivity w = start(AeeCameraWifiConfigActivity.class, i);
		fill(w, "ScreenCam", "screen-pass-1", "screen-pass-2");
		w.findViewById(R.id.save).performClick();
		// Mismatched passwords are refused.
		assertEquals(w.getString(R.string.password_is_not_consistent), toast());
		fill(w, "ScreenCam", "screen-pass-1", "screen-pass-1");
		w.findViewById(R.id.save).performClick();
		assertTrue(toastShows(w, R.string.wifi_restart));
		// The two lines must be adjacent, SSID then password.
		assertTrue(cameraFile("MISC/wifi.conf").contains("AP_SSID=ScreenCam\nAP_PASSWD=screen-pass-1"));
	}

	@Test
	public void job8FirmwareReachesTheCameraWholeThenIsBurnt() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		CameraStandIn cam = camera();
		// 300 KiB of pseudo-random bytes from a fixed seed, written where the upgrade screen looks
		// for firmware.
		byte[] fw = new byte[300 * 1024];
		new Random(9).nextBytes(fw);
		File file = new File(AeeConstants.AEE_GALLERY_PATH, "firmware.bin");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), fw);
		AeeApDronesSettingActivity s = settings(cam);
		s.findViewById(R.id.online_upgrade_bg).performClick();
		// The whole file must arrive byte for byte, not just a prefix.
		assertTrue(waitFor(() -> cam.lastPutFile() != null && Arrays.equals(fw, cam.lastPutFile()), 5000));
		assertTrue(waitFor(() -> AeeApplication.getInstance().isPutFile, 2000)); // md5 confirmed by the camera
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the burn follows 5.8 s later
		// The screen closes once the burn step has run.
		assertTrue(waitFor(s::isFinishing, 3000));
	}

	@Test
	public void job9FormatEmptiesCardAndReturnsToMainScreen() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("get_dv_info", "AEE M1 V:2.0");
		AeeApDronesSettingActivity s = settings(cam);
		assertTrue(cam.files().size() > 0);
		s.findViewById(R.id.format).performClick();
		// The confirm button inside the popup confirms the format.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_tv).performClick();
		assertTrue(waitFor(() -> cam.files().isEmpty(), 3000));
		assertTrue(waitFor(s::isFinishing, 3000));
		// The app's format flag, spelled as the field is named, must be set.
		assertTrue(AeeApplication.getInstance().isFromat);
	}

	@Test
	public void job9FactoryResetRestoresDefaultsAndRestartsTheApp() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("video_resolution", "1280x720 60P 16:9");
		AeeApDronesSettingActivity s = settings(cam);
		s.findViewById(R.id.nesignation).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_tv).performClick();
		// The restart is started from the application context, so it is looked for on the
		// application's shadow.
		assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000));
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CopyOfSplashActivity.class.getName(), restart.getComponent().getClassName());
		// NEW_TASK is needed for an activity started outside an activity.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The resolution set before the reset is back at the camera's default.
		assertEquals("1920x1080 30P 16:9", cam.settings().get("video_resolution"));
	}

	@Test
	public void job14HomeReturnsToTheM1MainScreen() throws Exception {
		// No camera is needed here: the home button only finishes the camera screen and leaves the
		// main screen running.
		KjMainActivity main = start(KjMainActivity.class, null);
		AeeApDronesActivty a = start(AeeApDronesActivty.class, null);
		a.findViewById(R.id.iv_cam_home).performClick();
		assertTrue(a.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void batteryLevelIsWhatTheCameraReportsNow() throws Exception {
		CameraStandIn cam = camera();
		drones(cam);
		// The value changes after the screen has polled, so both getters must ask the camera again
		// to return 42.
		cam.settings().put("get_dv_bat", "42");
		assertEquals("42", ControlCMD.getInstance().getDvBat());
		assertEquals("42", ControlCMD_01.getInstance().getDvBat());
	}

	/** The camera busy for ms from now, so that it answers the next command only then. */
	private static void cameraSlow(CameraStandIn cam, long ms) throws InterruptedException {
		// Reads the CameraStandIn's private camera field and holds its monitor on a new thread for
		// ms, so a command answered under that lock waits.
		Object state = ReflectionHelpers.getField(cam, "camera");
		CountDownLatch busy = new CountDownLatch(1);
		new Thread(() -> {
			synchronized (state) {
				busy.countDown();
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}).start();
		// Returns only once the thread holds the lock, so the delay has begun before the caller
		// acts.
		busy.await();
	}

	@Test
	public void job6ToggleShowsTheCameraAnswerEvenWhenItComesSlowly() throws Exception {
		CameraStandIn cam = camera();
		Map<String, String> set = cam.settings();
		set.put("get_dv_info", "AEE S41C V:1.2");
		AeeApDronesSettingActivity s = settings(cam);
		set.remove("video_quality"); // refused: failure shown, the toggle back on
		s.findViewById(R.id.bit_rate_switch).performClick();
		// The toggle is refused while video_quality is missing.
		assertEquals(s.getString(R.string.set_failed), toast());
		set.put("video_quality", "S.Fine");
		// With the value restored and the camera delayed 800 ms, the click must still report
		// success and set Normal.
		cameraSlow(cam, 800);
		s.findViewById(R.id.bit_rate_switch).performClick();
		assertEquals(s.getString(R.string.set_success), toast());
		assertEquals("Normal", set.get("video_quality"));
		set.remove("video_quality"); // the same in the twin command class, which no screen uses yet
		cameraSlow(cam, 800);
		// With the value removed again and the camera delayed, the command class must return false
		// rather than success.
		assertFalse(ControlCMD_01.getInstance().setBitRate(true));
	}

	@Test
	public void job6SettingsOpenWhenTheCameraIsSlowToStopItsViewfinder() throws Exception {
		CameraStandIn cam = camera();
		AeeApDronesActivty a = drones(cam);
		cameraSlow(cam, 800);
		a.findViewById(R.id.iv_camera_setting).performClick();
		// Opening the settings screen must not hang while the camera delays its answer to stopping
		// the viewfinder.
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 3000));
	}
}
