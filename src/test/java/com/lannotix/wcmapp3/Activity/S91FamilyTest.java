/*
 * Runs page 0 of KxMainActivity and the S91 screens it leads to against an in-memory camera that
 * the SDK reaches at 127.0.0.1. The tests cover connecting, preview, capture modes, zoom,
 * settings, camera and local galleries, downloads, file viewers and the flight link. Each screen
 * is built by hand from the intent that the screen before it started, then driven with clicks and
 * looper idles. Results are checked on the camera through probe sessions of the test's own rather
 * than through the app's session. A System.exit guard covers the whole class, and the @After
 * methods close the camera and local gallery screens each test opened, because their threads and
 * static state would reach later tests.
 */
package com.lannotix.wcmapp3.Activity;

import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.AppTestSupport;
import com.SELMETO.MediaPlus2.KxMainActivity;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.service.FlightCMDA10;
import com.SELMETO.MediaPlus2.aeezone.service.FlightControlA10;
import com.SELMETO.MediaPlus2.aeezone.widge.SettingsItemViewWithArrow;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.ExtendComponent.PreviewMjpg;
import com.lannotix.wcmapp3.function.WifiCheck;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.norveto.zone.photoview.LazyViewPager;

import standin.CameraStandIn;

/** The S91 family (KxMainActivity page 0) against the SDK stand-in and the camera stand-in's flight port. */
@RunWith(RobolectricTestRunner.class)
public class S91FamilyTest {
	/**
	 * The camera for the current test, from setUp. Its flight frames, files and settings are read
	 * directly.
	 */
	private CameraStandIn cam;

	/**
	 * Set by the guard's checkExit. It is volatile so that a set made on any thread is seen by
	 * exits().
	 */
	private static volatile boolean exited;
	/**
	 * The security manager that was in place before this class, put back by exitAgain.
	 */
	private static SecurityManager saved;

	/** ExitApp.exit ends the process with System.exit: here it is recorded and refused. */
	@BeforeClass
	@SuppressWarnings("removal")
	public static void noExit() {
		saved = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// checkPermission is overridden to allow everything, so that only exit is refused and
			// other permission checks pass.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The attempt is recorded before the throw, and the throw stops the caller at that
				// point.
				exited = true;
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	@SuppressWarnings("removal")
	public static void exitAgain() {
		System.setSecurityManager(saved);
	}

	private final List<AeeS91CameraActivity> cameraScreens = new ArrayList<>();

	/** A camera screen's link check and preview outlive the test unless the screen is left: they would disturb later tests. */
	@After
	public void stopCameraScreens() {
		// Each screen's link check is cancelled through its private wifiTool field, and its MJPEG
		// preview is stopped. JUnit makes a new instance, and so a new list, for every test.
		for (AeeS91CameraActivity a : cameraScreens) {
			((WifiCheck) ReflectionHelpers.getField(a, "wifiTool")).cancelConnectCheck();
			((PreviewMjpg) a.findViewById(R.id.preview_mjpg)).stop();
		}
	}

	@Before
	public void setUp() throws Exception {
		// Every media source gets a length of 100 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0)); // the beeps
		cam = AppTestSupport.camera();
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone's storage
		AppTestSupport.phoneOnWifi("192.168.1.2");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A network id of 1 on the connection info makes the phone count as joined.
		shadowOf(wifi.getConnectionInfo()).setNetworkId(1); // joined to the camera's network
	}

	/** A session of the test's own with the in-memory camera, to read what the camera holds. */
	private static ICatchWificamSession probe() throws Exception {
		ICatchWificamSession s = new ICatchWificamSession();
		// Each call prepares a new session with an empty user and password, separate from the
		// app's own session.
		s.prepareSession("127.0.0.1", "", "");
		return s;
	}

	/** The camera's value of an int property. */
	private static int prop(int code) throws Exception {
		return probe().getPropertyClient().getCurrentPropertyValue(code);
	}

	/** The camera's value of a text property. */
	private static String text(int code) throws Exception {
		return probe().getPropertyClient().getCurrentStringPropertyValue(code);
	}

	private static Intent next(Activity a) {
		// Each call consumes the next started intent. When nothing was started, the check fails
		// with a message naming the activity instead of returning null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertTrue("no screen started by " + a, i != null);
		return i;
	}

	private static void idle(long ms) {
		// Runs the main looper's tasks that fall due within ms of simulated time. Worker threads
		// keep running in real time meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** KxMainActivity page 0: connect, then the camera screen it starts. */
	private AeeS91CameraActivity connect(KxMainActivity main) {
		main.findViewById(R.id.kx_bt_connect).performClick();
		// 2600 ms of looper time lets the connect step finish its delayed work before the started
		// intent is checked.
		idle(2600);
		Intent i = next(main);
		assertEquals(AeeS91CameraActivity.class.getName(), i.getComponent().getClassName());
		AeeS91CameraActivity a = Robolectric.buildActivity(AeeS91CameraActivity.class, i).setup().get();
		// The screen is recorded so that stopCameraScreens stops its link check and preview after
		// the test.
		cameraScreens.add(a);
		return a;
	}

	private AeeS91CameraActivity cameraScreen() {
		return connect(Robolectric.buildActivity(KxMainActivity.class).setup().get());
	}

	private static int files() throws Exception {
		return probe().getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL).size();
	}

	private static boolean filesAre(int n) {
		try {
			// Turns the checked exception from files() into an AssertionError so that the method
			// can serve inside a BooleanSupplier.
			return files() == n;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the camera's file count without running the main looper while a worker edits the screen's list. */
	private static void awaitFiles(int n) throws Exception {
		// Polls the camera every 20 ms for up to 5 s. If the count is never reached, the
		// assertEquals that follows reports it, and a 10 ms idle then lets the screen's queued
		// updates run.
		for (long end = System.currentTimeMillis() + 5000; !filesAre(n) && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		assertEquals(n, files());
		idle(10);
	}

	private static void await(BooleanSupplier condition, long ms) {
		try {
			// waitFor's InterruptedException becomes an AssertionError so that await can be called
			// from lambdas and from methods that declare no exceptions.
			assertTrue(waitFor(condition, ms));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static int drawable(View v) {
		// The drawable resource id behind the view's image, so icons can be compared by id.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Opens the photo-mode popup of the camera screen and picks one of its items. */
	private static void photoMode(Activity a, int item) {
		a.findViewById(R.id.stillToggle1).performClick();
		// The popup is the application's latest popup window. 10 ms of looper time lets the chosen
		// mode take effect.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		idle(10);
	}

	@Test
	public void job1_connectSetsClockStartsFlightLinkAndOpensCameraScreen() throws Exception {
		// The clock property is set to a past time first. The later check that it starts with
		// today's date then shows the connect wrote it.
		probe().getPropertyClient().setStringPropertyValue(0x5011, "20000101T000000.0");
		// The frames the flight port has received so far. More than five new frames within 8 s
		// show the link is sending.
		int frames = cam.flightFrames().size();
		KxMainActivity main = Robolectric.buildActivity(KxMainActivity.class).setup().get();
		connect(main);
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(text(0x5011).startsWith(today));
		await(() -> cam.flightFrames().size() > frames + 5, 8000);
		main.findViewById(R.id.kx_bt_gallery).performClick();
		Intent g = next(main);
		assertEquals(SelectS91LibraryActivity.class.getName(), g.getComponent().getClassName());
		// From the main screen, the select screen is told MainActivity. The camera screen sends
		// its own name instead, as job7_galleryFromTheCameraScreenListsAndDeletesAll checks.
		assertEquals("MainActivity", g.getStringExtra("whichActivity"));
	}

	/** The camera screen's gallery: SelectS91LibraryActivity, then its camera gallery AeeS91CameraLibraryActivity. */
	private Activity cameraLibraryFromCameraScreen() {
		AeeS91CameraActivity a = cameraScreen();
		a.findViewById(R.id.pb1).performClick();
		SelectS91LibraryActivity select = Robolectric.buildActivity(SelectS91LibraryActivity.class, next(a)).setup().get();
		ImageView camera = select.findViewById(R.id.iv_camera_s91library);
		// The camera thumbnail turning into a bitmap shows the select screen has read the camera's
		// list. The camera entry is only tapped after that.
		await(() -> camera.getDrawable() instanceof BitmapDrawable, 3000);
		select.findViewById(R.id.rl_camera_s91library).performClick();
		return library(AeeS91CameraLibraryActivity.class, next(select));
	}

	/** Waits until a camera gallery's worker has done what it was given, without running the main looper. */
	private static void workerDone(Activity lib) throws Exception {
		// An empty task is submitted to the gallery's private executor, and its result is waited
		// for for up to 5 s. get() throws TimeoutException after that, which fails the test. The
		// main looper is not run, so the screen has not yet applied the worker's result.
		ReflectionHelpers.<ExecutorService>getField(lib, "executor").submit(() -> {
		}).get(5, TimeUnit.SECONDS);
	}

	/** A tap on a file when the camera cannot play it back (here: it restarted) says so and opens nothing. */
	private static void tapSaysNotSupported(Activity lib) throws Exception {
		resetCamera();
		// The tap comes after the restart, and the grid was filled before it.
		tap(lib.findViewById(R.id.library_gv), 0);
		assertEquals(lib.getString(R.string.no_surport), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(lib).getNextStartedActivity() == null);
	}

	@Test
	public void cameraGalleryTapWithoutPlaybackSaysNotSupported() throws Exception {
		shoot(1, false);
		// pbMode is a static field of the application class. It is set before the gallery is
		// built, and it stays set for later tests.
		AeeApplication.pbMode = 1;
		tapSaysNotSupported(cameraLibraryFromCameraScreen());
	}

	@Test
	public void cameraGalleryFromMainTapWithoutPlaybackSaysNotSupported() throws Exception {
		shoot(1, false);
		AeeApplication.pbMode = 1;
		tapSaysNotSupported(cameraLibraryFromMain(select -> {
		}));
	}

	/** Select all, unselect the first file, delete the rest; then leaving selection, a tap on the first opens it. */
	private static void deleteAllButFirstThenOpenIt(Activity lib) throws Exception {
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		// select_tv enters selection and tv_done selects all. The tap on item 0 that follows then
		// unticks it.
		lib.findViewById(R.id.tv_done).performClick();
		tap(grid, 0);
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		workerDone(lib);
		// Once the worker is done, 10 ms of looper time lets the screen apply the deletion. The
		// card must then hold the one file that was unticked.
		idle(10);
		assertEquals(1, files());
		// select_tv leaves selection mode, so the next tap opens the file instead of ticking it.
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		assertEquals(AeeS91ShowCameraFileActivity.class.getName(), next(lib).getComponent().getClassName());
	}

	@Test
	public void cameraGalleryStaysInSelectionAfterDeletingAllButOne() throws Exception {
		shoot(1, false);
		deleteAllButFirstThenOpenIt(cameraLibraryFromCameraScreen());
	}

	@Test
	public void cameraGalleryFromMainStaysInSelectionAfterDeletingAllButOne() throws Exception {
		shoot(1, false);
		deleteAllButFirstThenOpenIt(cameraLibraryFromMain(select -> {
		}));
	}

	@Test
	public void cameraGalleryTakesATapWhileDeletingAll() throws Exception {
		shoot(1, false);
		Activity lib = cameraLibraryFromCameraScreen();
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.tv_done).performClick();
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		workerDone(lib); // the files are off the card; the screen has not caught up yet
		// The tap lands while the grid still shows the deleted files. After the looper runs, both
		// the card and the grid must be empty.
		tap(grid, 0);
		idle(10);
		assertEquals(0, files());
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void cameraGalleryFromMainTakesATapWhileDeletingSome() throws Exception {
		// The card is formatted first so that exactly three files exist, at positions 0 to 2.
		probe().getControlClient().formatStorage();
		shoot(3, false);
		Activity lib = cameraLibraryFromMain(select -> {
		});
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		tap(grid, 1);
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		workerDone(lib); // the two files are off the card; the screen has not caught up yet
		// Cell 2 holds the only file not ticked. It is tapped before the grid drops the other two,
		// and afterwards the card and the grid hold one file each.
		tap(grid, 2);
		idle(10);
		assertEquals(1, files());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void connectIsRefusedOffTheS91NetworkAndWithWifiOff() throws Exception {
		KxMainActivity main = Robolectric.buildActivity(KxMainActivity.class).setup().get();
		AppTestSupport.phoneOnWifi("192.168.42.2"); // an A7 camera's network
		// The first press is made on another network, and the second with Wi-Fi off.
		main.findViewById(R.id.kx_bt_connect).performClick();
		// The phone goes back to the S91 network, so the second refusal comes from Wi-Fi being off
		// alone.
		AppTestSupport.phoneOnWifi("192.168.1.2");
		((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		main.findViewById(R.id.kx_bt_connect).performClick();
		idle(2600);
		// Each refused press gives one toast, two in all, and the last asks the user to connect.
		// Neither press starts the camera screen.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.pleaseconnect), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}

	@Test
	public void job2_previewFramesReachTheViewAndIndicatorsShowWifiAndBattery() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setBSSID("00:11:22:33:44:55");
		// A BSSID and a 50% signal level give a connected network that shows wifi_2. After an RSSI
		// broadcast, a level of 0% shows wifi_1.
		ShadowWifiManager.setSignalLevelInPercent(0.5f);
		AeeS91CameraActivity a = cameraScreen();
		PreviewMjpg preview = a.findViewById(R.id.preview_mjpg);
		assertEquals(View.VISIBLE, preview.getVisibility());
		SurfaceHolder holder = preview.getHolder();
		// No real surface exists, so each callback on the fake holder is told by hand that the
		// surface was created.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		await(() -> {
			android.graphics.Bitmap b = ReflectionHelpers.getField(preview, "videoFrameBitmap");
			// A frame has arrived once the view's private bitmap exists and its top-left pixel is
			// not 0.
			return b != null && b.getPixel(0, 0) != 0;
		}, 3000);
		assertEquals(R.drawable.wifi_2, drawable(a.findViewById(R.id.iv_wifi_signal)));
		ShadowWifiManager.setSignalLevelInPercent(0f);
		a.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		idle(10);
		assertEquals(R.drawable.wifi_1, drawable(a.findViewById(R.id.iv_wifi_signal)));
		assertEquals(R.drawable.s91_battery_3, drawable(a.findViewById(R.id.iv_battery_status)));
	}

	@Test
	public void job3_singleShotWaitsTheCaptureDelayAndBurstShootsThree() throws Exception {
		// 2000 is the delay the test expects the single shot to wait. The elapsed time is checked
		// against 1900 ms, which leaves 100 ms of slack.
		probe().getPropertyClient().setPropertyValue(0x5012, 2000);
		AeeS91CameraActivity a = cameraScreen();
		photoMode(a, R.id.tv_signal_shot);
		int before = files();
		long t0 = System.currentTimeMillis();
		a.findViewById(R.id.doCapture1).performClick();
		await(() -> filesAre(before + 1), 5000);
		assertTrue(System.currentTimeMillis() - t0 >= 1900);
		// The burst is only started after the capture button is enabled again.
		await(() -> a.findViewById(R.id.doCapture1).isEnabled(), 5000);
		// The delay is set back to 0 so that the burst is not held back.
		probe().getPropertyClient().setPropertyValue(0x5012, 0);
		photoMode(a, R.id.tv_brust_mode);
		// Choosing burst mode writes 3 to the camera, so one press adds three files: before + 1 +
		// 3 = before + 4.
		assertEquals(3, prop(0x5018));
		a.findViewById(R.id.doCapture1).performClick();
		await(() -> filesAre(before + 4), 5000);
	}

	@Test
	public void job4_recordStartStopAndIntervalTimeLapseStartStop() throws Exception {
		AeeS91CameraActivity a = cameraScreen();
		ICatchWificamSession p = probe();
		int before = files();
		View capture = a.findViewById(R.id.doCapture1);
		capture.performClick();
		// The camera state is read straight after each click with no wait or idle, so both start
		// and stop must take effect within the click. The stopped movie adds one file.
		assertTrue(p.getStateClient().isMovieRecording());
		capture.performClick();
		assertFalse(p.getStateClient().isMovieRecording());
		assertEquals(before + 1, files());
		// In interval mode, the same button turns time-lapse stills on and off instead of a movie.
		photoMode(a, R.id.tv_interval_mode);
		capture.performClick();
		assertTrue(p.getStateClient().isTimeLapseStillOn());
		capture.performClick();
		assertFalse(p.getStateClient().isTimeLapseStillOn());
	}

	@Test
	public void cameraScreenStopsAgainAfterAStartWhoseModeChangeFails() throws Exception {
		KxMainActivity main = Robolectric.buildActivity(KxMainActivity.class).setup().get();
		main.findViewById(R.id.kx_bt_connect).performClick();
		idle(2600);
		ActivityController<AeeS91CameraActivity> c = Robolectric.buildActivity(AeeS91CameraActivity.class, next(main)).setup();
		cameraScreens.add(c.get());
		// The screen is stopped while the camera is still up. It is then restarted after the
		// reset.
		c.pause().stop();
		resetCamera(); // the camera restarts: the screen's session is gone and its mode change fails
		// The test passes when restart and stop both return without an exception.
		c.restart().stop();
	}

	@Test
	public void job5_zoomInAndOutChangeTheCameraZoom() throws Exception {
		AeeS91CameraActivity a = cameraScreen();
		// Zoom is compared in the camera's own units. The label shows the value divided by 10 as a
		// float: for example, 15 shows "x1.5".
		int zoom = prop(0x5016);
		a.findViewById(R.id.iv_zoomin).performClick();
		int in = prop(0x5016);
		assertTrue(in > zoom);
		assertEquals("x" + in / 10.0f, ((TextView) a.findViewById(R.id.tv_zoomrate)).getText().toString());
		a.findViewById(R.id.iv_zoomout).performClick();
		// One step in and one step out must come back exactly to the starting value.
		assertEquals(zoom, prop(0x5016));
	}

	/** Presses the camera screen's settings button: the settings screen it opens, and back from it with its result. */
	private static void settings(AeeS91CameraActivity a, Consumer<Activity> use) {
		a.findViewById(R.id.settingBtnToggle1).performClick();
		Intent i = next(a);
		AeeS91CameraSettingActivity s = Robolectric.buildActivity(AeeS91CameraSettingActivity.class, i).setup().get();
		use.accept(s);
		s.onBackPressed();
		// The settings screen's result code and intent are handed back by hand through
		// receiveResult, because the runner delivers no results between hand-built activities.
		shadowOf(a).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/** Left item i of one of the settings lists: its shown value, then the choice at pos in the right list. */
	private static String choose(Activity s, int list, int i, int pos) {
		SettingsItemViewWithArrow item = (SettingsItemViewWithArrow) ((ViewGroup) s.findViewById(list)).getChildAt(i);
		// The text is read before the click, so the value returned is what the camera held before
		// this choice.
		String shown = item.getRightText();
		item.performClick();
		ListView right = s.findViewById(R.id.s91camera_rightlist);
		// populateItems makes the right list build its rows, so that performItemClick has a view
		// at pos.
		shadowOf(right).populateItems();
		shadowOf(right).performItemClick(pos);
		return shown;
	}

	private static void click(Activity s, int list, int i) {
		((ViewGroup) s.findViewById(list)).getChildAt(i).performClick();
	}

	private static void popupSure() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure_tv)
				.performClick();
	}

	/** The camera Wi-Fi item of the settings (its 7th "other" row): new name, password and its confirmation. */
	private static void wifi(Activity s, String ssid, String password, String confirm) {
		click(s, R.id.ll_left_othersetting, 6);
		((TextView) s.findViewById(R.id.s91new_ssid)).setText(ssid);
		((TextView) s.findViewById(R.id.s91new_password)).setText(password);
		((TextView) s.findViewById(R.id.s91confirm_password)).setText(confirm);
		// When the values are refused, the dialog area s91wifisetting_ll stays visible, as
		// cameraWifiNameAndPasswordOutsideTheLimitsAreRefused checks.
		s.findViewById(R.id.s91wifisetting_confirm).performClick();
	}

	/** Whether the action ends the process (System.exit, refused for the whole class by noExit). */
	private static boolean exits(Runnable action) {
		// Cleared first, so a flag left over from an earlier call is not read as this action's
		// exit.
		exited = false;
		try {
			// If the action reaches System.exit, the guard throws SecurityException, which ends
			// the action there and is caught below.
			action.run();
		} catch (SecurityException e) {
			// the exit
		}
		return exited;
	}

	private static void resetCamera() throws Exception {
		probe().getPropertyClient().setPropertyValue(0xD70A, 1); // restarts the in-memory camera with its defaults
	}

	@Test
	public void job6_settingsShowTheCameraValuesAndChoicesChangeThem() throws Exception {
		// The restart gives the defaults that the shown values below are checked against, such as
		// "1920x1080 30fps".
		resetCamera();
		AeeS91CameraActivity a = cameraScreen();
		int v = R.id.ll_left_videosetting, o = R.id.ll_left_othersetting, ph = R.id.ll_left_photosetting;
		settings(a, s -> { // video mode: the video and other lists
			assertEquals("1920x1080 30fps", choose(s, v, 0, 1));
			for (int i = 1; i <= 6; i++) {
				// Rows 1 to 6 each take choice 1, except row 2, which takes choice 2.
				choose(s, v, i, i == 2 ? 2 : 1);
			}
			assertEquals("Auto", choose(s, o, 0, 1));
			choose(s, o, 1, 0);
			choose(s, o, 2, 0);
			assertEquals("NTSC", choose(s, o, 3, 1));
			click(s, o, 4); // format the card, confirmed in the warning popup
			popupSure();
			// Formatting empties the card. 10 ms of looper time then lets the success toast show.
			await(() -> filesAre(0), 3000);
			idle(10);
			assertTrue(ShadowToast.showedToast(s.getString(R.string.formatsuccess)));
			wifi(s, "MYCAM", "abcdefgh", "abcdefgh");
		});
		// Opened before the factory reset, so that its connection can be checked afterwards.
		ICatchWificamSession p = probe();
		assertEquals("2704x1524 25", text(0xD605));
		// Each pair is a property code and the value the choices above must have written. A
		// mismatch names the code in hex.
		int[][] expected = {{0xD708, 1}, {0xD707, 2}, {0xD614, 1}, {0xD709, 2}, {0xD701, 5}, {0xD703, 1}, {0x5005, 4},
				{0xD704, 0}, {0xD705, 0}, {0xD706, 1}};
		for (int[] e : expected) {
			assertEquals(Integer.toHexString(e[0]), e[1], prop(e[0]));
		}
		// Burst mode puts the camera screen in still mode, so the settings screen shows the photo
		// list.
		photoMode(a, R.id.tv_brust_mode);
		settings(a, s -> { // still mode: the photo list
			assertEquals("12M(4000x3000)", choose(s, ph, 0, 1));
			assertEquals(s.getString(R.string.burst_3), choose(s, ph, 1, 1));
			assertEquals("5s", choose(s, ph, 2, 0));
			choose(s, ph, 3, 1);
		});
		assertEquals("3264x2448", text(0x5003));
		assertEquals(1, prop(0xD7F1));
		assertEquals(2, prop(0xD607));
		assertEquals(5, prop(0x5018));
		assertEquals("MYCAM", text(0xD83C));
		assertEquals("abcdefgh", text(0xD83D));
		a.findViewById(R.id.settingBtnToggle1).performClick(); // factory reset: the camera restarts, the app ends
		Activity s = Robolectric.buildActivity(AeeS91CameraSettingActivity.class, next(a)).setup().get();
		// Row 5 of the other-settings list is confirmed in a popup. The app then tries to end the
		// process, which the guard turns into exits() returning true.
		click(s, o, 5);
		assertTrue(exits(() -> popupSure()));
		// The property is back at its default and the session opened earlier is disconnected, both
		// of which show the camera restarted.
		assertEquals("1920x1080 30", text(0xD605));
		assertFalse(p.checkConnection());
	}

	@Test
	public void cameraWifiNameAndPasswordOutsideTheLimitsAreRefused() throws Exception {
		resetCamera();
		AeeS91CameraActivity a = cameraScreen();
		settings(a, s -> {
			// Each row holds the SSID, password, confirmation and the name of the string the toast
			// must show. They cover passwords of 7 and 11 characters, a 21-character name, and a
			// confirmation that differs in its last character. Eight characters pass in
			// job6_settingsShowTheCameraValuesAndChoicesChangeThem.
			String[][] refused = {{"MYCAM", "1234567", "1234567", "password_limit"},
					{"MYCAM", "12345678901", "12345678901", "password_limit"},
					{"ABCDEFGHIJKLMNOPQRSTU", "abcdefgh", "abcdefgh", "camera_name_limit"},
					{"MYCAM", "abcdefgh", "abcdefgX", "passwordnotsame"}};
			for (String[] r : refused) {
				wifi(s, r[0], r[1], r[2]);
				// The message is looked up by resource name, so the table can hold names instead
				// of ids.
				int msg = s.getResources().getIdentifier(r[3], "string", s.getPackageName());
				assertEquals(s.getString(msg), ShadowToast.getTextOfLatestToast());
				assertEquals(View.VISIBLE, s.findViewById(R.id.s91wifisetting_ll).getVisibility());
			}
		});
		// No refused change reached the camera, which still holds the values it had after the
		// restart.
		assertEquals("WIFICAM-0001", text(0xD83C));
		assertEquals("1234567890", text(0xD83D));
	}

	@Test
	public void job11_backLeavesTheCameraScreenAndClosesSessionAndFlightLink() throws Exception {
		AeeS91CameraActivity a = cameraScreen();
		// The close waits until the flight link reports itself connected.
		await(() -> AeeApplication.getInstance().bConnectDrone, 8000);
		a.findViewById(R.id.iv_cam_back1).performClick();
		assertTrue(a.isFinishing());
		assertFalse(AeeApplication.getInstance().getCurrentCamera().getSDKsession().isSessionOK());
		assertTrue(FlightCMDA10.flightControl == null);
		// After the back press and 300 ms of looper time, the frame count must not grow over
		// another 300 ms of real time.
		idle(300);
		int frames = cam.flightFrames().size();
		Thread.sleep(300);
		assertEquals(frames, cam.flightFrames().size());
		assertFalse(AeeApplication.getInstance().bConnectDrone);
	}

	/** Has the in-memory camera take pictures (and a one-second video) through a session of the test's own. */
	private static void shoot(int photos, boolean video) throws Exception {
		ICatchWificamSession p = probe();
		ICatchMJPGStreamParam param = new ICatchMJPGStreamParam(64, 36, 1000, 50);
		p.getPreviewClient().start(param, ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
		// Set to 1 before capturing, so that each capturePhoto adds one file as the tests count
		// them.
		p.getPropertyClient().setPropertyValue(0x5018, 1);
		for (int i = 0; i < photos; i++) {
			p.getControlClient().capturePhoto();
		}
		if (video) {
			// The movie is recorded with the preview in video mode, and the photos with it in
			// still mode.
			p.getPreviewClient().start(param, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
			p.getControlClient().startMovieRecord();
			p.getControlClient().stopMovieRecord();
		}
		p.getPreviewClient().stop();
	}

	/** The grid's cell at pos, laid out as the screen shows it. */
	private static View cell(AbsListView grid, int pos) {
		// The grid is measured and laid out at 800x2000 before each lookup so that it has child
		// views.
		grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 800, 2000);
		// Child views are indexed from the first visible position, so pos is shifted by it.
		return grid.getChildAt(pos - grid.getFirstVisiblePosition());
	}

	private static void tap(AbsListView grid, int pos) {
		// The position also serves as the row id.
		grid.performItemClick(cell(grid, pos), pos, pos);
	}

	/** The confirm button of the app's MyCustomTransparentDialog. */
	private static void dialogSure() {
		// Uses the latest dialog of any kind. confirmDelete below uses the latest AlertDialog
		// instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
	}

	private static void confirmDelete() {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirmdelete_tv).performClick();
	}

	/** A camera library screen with its grid filled. */
	private static <T extends Activity> T library(Class<T> type, Intent i) {
		T lib = Robolectric.buildActivity(type, i).setup().get();
		GridView grid = lib.findViewById(R.id.library_gv);
		// Waits for the adapter, which the screen sets once it has read its list.
		await(() -> grid.getAdapter() != null, 3000);
		return lib;
	}

	/** KxMainActivity page 0's gallery: SelectS91LibraryActivity, then its camera gallery AeeS91CameraLibraryActivityTwo. */
	private Activity cameraLibraryFromMain(Consumer<Activity> onSelect) {
		KxMainActivity main = Robolectric.buildActivity(KxMainActivity.class).setup().get();
		main.findViewById(R.id.kx_bt_gallery).performClick();
		SelectS91LibraryActivity select = Robolectric.buildActivity(SelectS91LibraryActivity.class, next(main)).setup().get();
		ImageView camera = select.findViewById(R.id.iv_camera_s91library);
		await(() -> camera.getDrawable() instanceof BitmapDrawable, 3000); // its list is read by then
		// onSelect runs before the camera entry is tapped, so a test can check the select screen
		// first.
		onSelect.accept(select);
		select.findViewById(R.id.rl_camera_s91library).performClick();
		Intent i = next(select);
		assertEquals(AeeS91CameraLibraryActivityTwo.class.getName(), i.getComponent().getClassName());
		return library(AeeS91CameraLibraryActivityTwo.class, i);
	}

	/** The S91 gallery folder, emptied. */
	private static File localGallery() {
		File dir = new File(AeeConstants.AEES91_GALLERY_PATH);
		// mkdirs creates the folder if it is missing, so that listFiles does not return null for
		// it.
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		return dir;
	}

	/** Where AeeS91DownloadActivity saves a camera file: the gallery folder, the file's time, its name. */
	private static File saved(ICatchFile f) {
		// The part of the file date after "T" is put in front of the name: a date "xT123" and the
		// name "A.JPG" give "123A.JPG".
		return new File(AeeConstants.AEES91_GALLERY_PATH, f.getFileDate().split("T")[1] + f.getFileName());
	}

	/** Selects the first n files in a camera gallery and presses download: the download screen, created. */
	private static ActivityController<AeeS91DownloadActivity> download(Activity lib, int n) {
		lib.findViewById(R.id.select_tv).performClick();
		for (int i = 0; i < n; i++) {
			tap(lib.findViewById(R.id.library_gv), i);
		}
		// With files ticked, library_right_iv starts the download screen.
		lib.findViewById(R.id.library_right_iv).performClick();
		// Only create() is run, so each caller chooses how far to take the screen's lifecycle.
		return Robolectric.buildActivity(AeeS91DownloadActivity.class, next(lib)).create();
	}

	@Test
	public void job9_selectedFilesDownloadIntoTheS91GalleryWithProgress() throws Exception {
		// One photo and one video are the two files downloaded below.
		shoot(1, true);
		localGallery();
		Activity lib = cameraLibraryFromMain(select -> {
		});
		List<ICatchFile> list = probe().getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL);
		ActivityController<AeeS91DownloadActivity> c = download(lib, 2).start().resume().visible();
		AeeS91DownloadActivity d = c.get();
		ListView rows = d.findViewById(R.id.download_file_list);
		String done = d.getString(R.string.load_finish);
		// Row 1 finishing is waited for. Then each saved file must have the size the camera lists,
		// and both rows must read finished.
		await(() -> done.equals(((TextView) cell(rows, 1).findViewById(R.id.tv_file_state)).getText().toString()), 5000);
		for (int i = 0; i < 2; i++) {
			assertEquals(list.get(i).getFileSize(), saved(list.get(i)).length());
			assertEquals(done, ((TextView) cell(rows, i).findViewById(R.id.tv_file_state)).getText().toString());
		}
		d.findViewById(R.id.iv_download_back).performClick();
		assertTrue(d.isFinishing());
		c.destroy();
	}

	@Test
	public void downloadCancelSkipsACancelledRowAndBackStopsTheRest() throws Exception {
		shoot(3, false);
		localGallery();
		Activity lib = cameraLibraryFromMain(select -> {
		});
		List<ICatchFile> list = probe().getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL);
		ActivityController<AeeS91DownloadActivity> c = download(lib, 3);
		AeeS91DownloadActivity d = c.get();
		// The download thread holds at the finished first file until the screen counts it, so the
		// looper stays still here.
		for (long end = System.currentTimeMillis() + 3000; saved(list.get(0)).length() < list.get(0).getFileSize()
				&& System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		ListView rows = d.findViewById(R.id.download_file_list);
		// A bare ACTION_DOWN is sent to row 1's cancel control while file 0 is complete.
		cell(rows, 1).findViewById(R.id.download_cancel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		d.onBackPressed();
		// Back asks for confirmation, and sure_tv gives it, after which the screen must be
		// finishing.
		dialogSure();
		assertTrue(d.isFinishing());
		c.destroy();
		// Both real time and looper time pass before the check. Only file 0 is complete, and files
		// 1 and 2 are absent.
		Thread.sleep(200);
		idle(300);
		assertEquals(list.get(0).getFileSize(), saved(list.get(0)).length());
		assertFalse(saved(list.get(1)).exists() || saved(list.get(2)).exists());
	}

	@Test
	public void downloadGoesOnPastAFileTheCameraNoLongerHas() throws Exception {
		shoot(2, false);
		localGallery();
		Activity lib = cameraLibraryFromMain(select -> {
		});
		List<ICatchFile> list = probe().getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL);
		probe().getPlaybackClient().deleteFile(list.get(0)); // gone from the card after the gallery listed it
		ActivityController<AeeS91DownloadActivity> c = download(lib, 2).start().resume().visible();
		ListView rows = c.get().findViewById(R.id.download_file_list);
		String done = c.get().getString(R.string.load_finish);
		// Row 1 reading finished shows that the download went on past the missing first file.
		await(() -> done.equals(((TextView) cell(rows, 1).findViewById(R.id.tv_file_state)).getText().toString()), 5000);
		assertEquals(list.get(1).getFileSize(), saved(list.get(1)).length());
		c.destroy();
	}

	@Test
	public void job7_galleryFromTheMainScreenShowsNewestFilesAndDeletesOnTheCamera() throws Exception {
		shoot(3, false);
		ICatchWificamSession p = probe();
		// A photo is copied into the S91 gallery, so the select screen has a local thumbnail to
		// show.
		new File(AeeConstants.AEES91_GALLERY_PATH).mkdirs();
		p.getPlaybackClient().downloadFile(p.getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_IMAGE).get(0),
				AeeConstants.AEES91_GALLERY_PATH + "/local.JPG");
		Activity lib = cameraLibraryFromMain(select -> {
			ImageView camera = select.findViewById(R.id.iv_camera_s91library), local = select.findViewById(R.id.iv_local_s91library);
			await(() -> camera.getDrawable() instanceof BitmapDrawable && local.getDrawable() instanceof BitmapDrawable, 3000);
			// The newest camera file here is a photo, so the play badge stays hidden.
			assertEquals(View.GONE, select.findViewById(R.id.iv_s91cameralib_play).getVisibility());
		});
		GridView grid = lib.findViewById(R.id.library_gv);
		int n = files();
		assertEquals(n, grid.getAdapter().getCount());
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.tv_done).performClick(); // select all, then none
		// After select all, tv_done reads select-none. Its second press clears the selection, so
		// the tap then ticks only file 0.
		assertEquals(lib.getString(R.string.library_selectNone), ((TextView) lib.findViewById(R.id.tv_done)).getText());
		lib.findViewById(R.id.tv_done).performClick();
		tap(grid, 0);
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		awaitFiles(n - 1);
	}

	@Test
	public void job7_galleryFromTheCameraScreenListsAndDeletesAll() throws Exception {
		shoot(2, true);
		AeeS91CameraActivity a = cameraScreen();
		a.findViewById(R.id.pb1).performClick();
		Intent si = next(a);
		// The camera screen names itself in the intent to the select screen.
		assertEquals("AeeS91CameraActivity", si.getStringExtra("whichActivity"));
		SelectS91LibraryActivity select = Robolectric.buildActivity(SelectS91LibraryActivity.class, si).setup().get();
		ImageView camera = select.findViewById(R.id.iv_camera_s91library);
		await(() -> camera.getDrawable() instanceof BitmapDrawable, 3000);
		assertEquals(View.VISIBLE, select.findViewById(R.id.iv_s91cameralib_play).getVisibility()); // the newest is the video
		select.findViewById(R.id.rl_camera_s91library).performClick();
		Intent i = next(select);
		assertEquals(AeeS91CameraLibraryActivity.class.getName(), i.getComponent().getClassName());
		Activity lib = library(AeeS91CameraLibraryActivity.class, i);
		// The grid holds as many cells as the camera holds files.
		assertEquals(files(), ((GridView) lib.findViewById(R.id.library_gv)).getAdapter().getCount());
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.tv_done).performClick();
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		awaitFiles(0);
	}

	@Test
	public void job10_localGallerySelectsSharesDeletesAndOpensAndPlaysFiles() throws Exception {
		shoot(2, true);
		File dir = localGallery();
		ICatchWificamSession p = probe();
		List<ICatchFile> camera = p.getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL); // video, photo, photo
		File[] local = {new File(dir, "S91_0000001.AVI"), new File(dir, "S91_0000002.JPG"), new File(dir, "S91_0000003.JPG")};
		for (int i = 0; i < 3; i++) {
			p.getPlaybackClient().downloadFile(camera.get(i), local[i].getPath());
			// Each file is 1 s older than the one before, so sorting newest first gives the video,
			// then photo, then photo.
			local[i].setLastModified(System.currentTimeMillis() - 1000 * i); // newest first: the video
		}
		KxMainActivity main = Robolectric.buildActivity(KxMainActivity.class).setup().get();
		main.findViewById(R.id.kx_bt_gallery).performClick();
		SelectS91LibraryActivity select = Robolectric.buildActivity(SelectS91LibraryActivity.class, next(main)).setup().get();
		select.findViewById(R.id.rl_local_s91library).performClick();
		Activity lib = Robolectric.buildActivity(AeeS91LocalLibraryActivity.class, next(select)).setup().get();
		GridView grid = lib.findViewById(R.id.library_gv);
		assertEquals(3, grid.getAdapter().getCount());
		lib.findViewById(R.id.select_tv).performClick();
		// Only item 2 is ticked, so the share chooser wraps a single ACTION_SEND.
		tap(grid, 2);
		lib.findViewById(R.id.library_right_iv).performClick(); // share the one selected
		Intent share = next(lib);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		// The delete runs off the main thread, so the file is polled every 20 ms for up to 3 s
		// without idling.
		for (long end = System.currentTimeMillis() + 3000; local[2].exists() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		assertFalse(local[2].exists());
		assertTrue(local[1].exists());
		idle(100);
		lib.findViewById(R.id.select_tv).performClick(); // out of selection: a tap opens the file
		tap(grid, 1);
		Intent open = next(lib);
		// Position 1 is the photo that survived, passed on to the viewer.
		assertEquals(1, open.getIntExtra("position", -1));
		Activity show = Robolectric.buildActivity(AeeS91ShowLocalFileActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, show.findViewById(R.id.s91pic_bottom).getVisibility());
		((LazyViewPager) show.findViewById(R.id.pic_viewpager)).setCurrentItem(0); // swipe to the video
		idle(10);
		assertEquals(View.VISIBLE, show.findViewById(R.id.video_play_bottom).getVisibility());
		show.findViewById(R.id.iv_s91video_playorpause).performClick();
		// Pressing play hands the local video's path to the player.
		assertEquals(local[0].getPath(), io.vov.vitamio.MediaPlayer.lastDataSource);
	}

	@Test
	public void cameraFileViewerDownloadsAgainAfterADownloadThatFailed() throws Exception {
		shoot(2, false);
		localGallery();
		// Set to 1 before the gallery is built, as in
		// job8_cameraFileViewerSwipesPlaysPausesSeeksDeletesAndDownloads.
		AeeApplication.pbMode = 1;
		Activity lib = cameraLibraryFromMain(select -> {
		});
		List<ICatchFile> list = probe().getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL);
		tap(lib.findViewById(R.id.library_gv), 0);
		Activity v = Robolectric.buildActivity(AeeS91ShowCameraFileActivity.class, next(lib)).setup().get();
		probe().getPlaybackClient().deleteFile(list.get(0)); // gone from the card while it is shown: its download fails
		v.findViewById(R.id.iv_showPic_download).performClick();
		// 300 ms lets the failed download end before the pager moves to the other file.
		Thread.sleep(300);
		((LazyViewPager) v.findViewById(R.id.pic_viewpager)).setCurrentItem(1);
		idle(10);
		v.findViewById(R.id.iv_showPic_download).performClick();
		// The viewer saves under the camera file's name alone, unlike the download screen's
		// time-prefixed name.
		File saved = new File(AeeConstants.AEES91_GALLERY_PATH, list.get(1).getFileName());
		await(() -> saved.length() == list.get(1).getFileSize(), 3000);
	}

	@Test
	public void job8_cameraFileViewerSwipesPlaysPausesSeeksDeletesAndDownloads() throws Exception {
		shoot(2, false);
		ICatchWificamSession p = probe(); // and a two-second video, the newest file
		p.getPreviewClient().start(new ICatchMJPGStreamParam(64, 36, 1000, 50), ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
		p.getControlClient().startMovieRecord();
		// Roughly 1.6 s of recording, which the camera rounds to the two-second video the comment
		// above names.
		Thread.sleep(1600);
		p.getControlClient().stopMovieRecord();
		p.getPreviewClient().stop();
		localGallery();
		AeeApplication.pbMode = 1; // as a camera gallery left last time sets it
		Activity lib = cameraLibraryFromMain(select -> {
		});
		List<ICatchFile> list = p.getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL);
		tap(lib.findViewById(R.id.library_gv), 1);
		Intent i = next(lib);
		// The tapped position reaches the viewer as pageIndex.
		assertEquals(1, i.getIntExtra("pageIndex", -1));
		Activity v = Robolectric.buildActivity(AeeS91ShowCameraFileActivity.class, i).setup().get();
		LazyViewPager pager = v.findViewById(R.id.pic_viewpager);
		// The first page must show a bitmap before the swipe.
		await(() -> ((ImageView) pager.getChildAt(0).findViewById(R.id.photo_view)).getDrawable() instanceof BitmapDrawable, 3000);
		pager.setCurrentItem(0); // swipe to the video
		idle(10);
		assertEquals(View.VISIBLE, v.findViewById(R.id.video_play_bottom).getVisibility());
		View play = v.findViewById(R.id.iv_s91video_playorpause);
		SeekBar bar = v.findViewById(R.id.seekbar_video);
		play.performClick();
		// Progress runs in hundredths of a second: by the test's own comments, 150 is 1.5 s, so a
		// maximum of 200 is two seconds.
		assertEquals(200, bar.getMax());
		SurfaceView video = pager.getChildAt(0).findViewById(R.id.video_playback);
		// No real surface exists, so the video's holder callbacks are told by hand that the
		// surface was created.
		for (SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(video.getHolder());
		}
		await(() -> bar.getProgress() > 0, 3000);
		play.performClick(); // pause
		idle(100);
		int paused = bar.getProgress();
		Thread.sleep(300);
		idle(100);
		// Progress is read after pausing and again after 300 ms of real time and 100 ms of looper
		// time, and it must not have moved.
		assertEquals(paused, bar.getProgress());
		bar.setProgress(150);
		// setProgress alone does not count as a user seek, so onStopTrackingTouch is called
		// through the bar's private listener field.
		SeekBar.OnSeekBarChangeListener seek = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
		seek.onStopTrackingTouch(bar);
		play.performClick(); // resume from 1.5 s
		await(() -> bar.getProgress() > 150, 3000);
		assertEquals(R.drawable.video_pause, drawable(play));
		// The icon turning back to play shows that playback reached the end.
		await(() -> drawable(play) == R.drawable.video_play, 3000); // played to its end
		pager.setCurrentItem(1);
		idle(10);
		v.findViewById(R.id.iv_s91photolib_del).performClick();
		dialogSure();
		// The delete takes effect on the camera within the click, with no wait: the count drops by
		// one.
		assertEquals(list.size() - 1, files());
		pager.setCurrentItem(1); // the other photo
		idle(10);
		v.findViewById(R.id.iv_showPic_download).performClick();
		File saved = new File(AeeConstants.AEES91_GALLERY_PATH, list.get(2).getFileName());
		await(() -> saved.length() == list.get(2).getFileSize(), 3000);
		NotificationManager nm = (NotificationManager) v.getSystemService(Context.NOTIFICATION_SERVICE);
		// The finished download posts exactly one notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	/** n photos in the emptied local S91 gallery, newest first. */
	private static File[] localPhotos(int n) throws Exception {
		shoot(n, false);
		File dir = localGallery();
		ICatchWificamSession p = probe();
		List<ICatchFile> camera = p.getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_IMAGE);
		File[] local = new File[n];
		for (int i = 0; i < n; i++) {
			// Names run S91_0000000.JPG, S91_0000001.JPG and so on, with the index appended.
			local[i] = new File(dir, "S91_000000" + i + ".JPG");
			p.getPlaybackClient().downloadFile(camera.get(i), local[i].getPath());
			// Each file is i seconds older, so index 0 is the newest.
			local[i].setLastModified(System.currentTimeMillis() - 1000 * i);
		}
		return local;
	}

	/**
	 * The local gallery screens this test built, which leaveLocalScreens takes down.
	 */
	private final List<ActivityController<AeeS91LocalLibraryActivity>> localScreens = new ArrayList<>();

	/** The selection mode is static: the local gallery screens are left, as a user leaves them, so later tests start outside it. */
	@After
	public void leaveLocalScreens() {
		for (ActivityController<AeeS91LocalLibraryActivity> c : localScreens) {
			// Each screen goes through pause, stop and destroy in turn.
			c.pause().stop().destroy();
		}
	}

	private Activity localLibrary() {
		// Built without an intent, straight into the local gallery.
		ActivityController<AeeS91LocalLibraryActivity> c = Robolectric.buildActivity(AeeS91LocalLibraryActivity.class).setup();
		localScreens.add(c);
		return c.get();
	}

	/** Presses delete, confirms it and waits until the progress dialog closes. */
	private static void deleteSelected(Activity lib) {
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		// The check is on the latest dialog, which is the delete's progress dialog.
		await(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000);
	}

	@Test
	public void localGalleryCancelledSelectionIsNotDeletedLater() throws Exception {
		File[] local = localPhotos(3);
		Activity lib = localLibrary();
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		tap(grid, 1);
		lib.findViewById(R.id.select_tv).performClick(); // cancel
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 2);
		deleteSelected(lib);
		assertFalse(local[2].exists());
		// Only the item ticked after the cancel is deleted, and the two ticked before it are kept.
		assertTrue(local[0].exists() && local[1].exists());
	}

	@Test
	public void localGallerySelectionLeftWithBackStartsEmptyNextTime() throws Exception {
		File[] local = localPhotos(2);
		Activity lib = localLibrary();
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		lib.onBackPressed(); // leaves selection mode
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		deleteSelected(lib);
		assertFalse(local[0].exists());
		// Only the item ticked in the second selection is deleted.
		assertTrue(local[1].exists());
	}

	@Test
	public void localGalleryItemDeselectedAfterSelectAllIsKept() throws Exception {
		File[] local = localPhotos(3);
		Activity lib = localLibrary();
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		lib.findViewById(R.id.tv_done).performClick(); // select all
		// After select all, a tap on item 0 unticks it, so the delete takes items 1 and 2.
		tap(grid, 0);
		deleteSelected(lib);
		assertTrue(local[0].exists());
		assertFalse(local[1].exists() || local[2].exists());
	}

	@Test
	public void localGalleryRedrawnWhileDeletingShowsTheItemsItsListHolds() throws Exception {
		File[] local = localPhotos(3);
		Activity lib = localLibrary();
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		cell(grid, 0); // the grid redraws with the item ticked
		lib.findViewById(R.id.library_delete_iv).performClick();
		confirmDelete();
		for (long end = System.currentTimeMillis() + 3000; local[0].exists() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		Thread.sleep(200); // the delete thread is past its file work; the looper has not run
		List<String> list = AeeApplication.getInstance().localLibFileList; // what a tap on a cell opens
		// Before the looper runs, the redrawn cell must show the item at the same index of the
		// shared list, so that a tap opens what the cell shows.
		assertEquals(list.get(0), cell(grid, 0).findViewById(R.id.item_content_iv).getTag());
		idle(100);
		// After idling, the grid has dropped the deleted file and starts with the next one.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(local[1].getPath(), cell(grid, 0).findViewById(R.id.item_content_iv).getTag());
	}

	@Test
	public void localGallerySelectAllWorksAfterADeleteInTheViewer() throws Exception {
		File[] local = localPhotos(2);
		Activity lib = localLibrary();
		tap(lib.findViewById(R.id.library_gv), 0);
		Intent open = next(lib);
		Activity show = Robolectric.buildActivity(AeeS91ShowLocalFileActivity.class, open).setup().get();
		show.findViewById(R.id.iv_s91photolib_del).performClick();
		dialogSure();
		show.onBackPressed();
		// The viewer's result is handed back by hand. local[0] was deleted in the viewer, and
		// select all must then take local[1].
		shadowOf(lib).receiveResult(open, shadowOf(show).getResultCode(), shadowOf(show).getResultIntent());
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.tv_done).performClick(); // select all
		deleteSelected(lib);
		assertFalse(local[0].exists() || local[1].exists());
	}

	/** The flight link's main loops running now. */
	private static long flightLoops() {
		// FlightControlA10$1 is that class's first anonymous class, the loop. Each thread with a
		// frame of it on its stack counts once.
		String loop = FlightControlA10.class.getName() + "$1";
		return Thread.getAllStackTraces().values().stream().filter(st -> Arrays.stream(st).anyMatch(e -> e.getClassName().equals(loop))).count();
	}

	@Test
	public void job11_backThenConnectAgainAtOnceKeepsOneFlightLoop() throws Exception {
		// The first screen is left straight away.
		cameraScreen().findViewById(R.id.iv_cam_back1).performClick();
		await(() -> flightLoops() == 0, 6000); // the loops of earlier screens have ended
		AeeS91CameraActivity a = cameraScreen();
		await(() -> AeeApplication.getInstance().bConnectDrone, 8000);
		KxMainActivity main = Robolectric.buildActivity(KxMainActivity.class).setup().get();
		a.findViewById(R.id.iv_cam_back1).performClick();
		connect(main); // at once, while the stopped loop still sleeps
		Thread.sleep(2600);
		// After 2.6 s the stopped loop has had time to end, and exactly one loop, the new
		// connection's, remains.
		assertEquals(1, flightLoops());
	}
}
