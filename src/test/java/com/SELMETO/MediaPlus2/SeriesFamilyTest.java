/*
 * Robolectric tests of the K (Series) family: the home screen, the live view and its bottom bar,
 * camera settings, the camera and phone galleries, the S91 libraries and the download screen, run
 * through ControlCMD and ControlThread against the CameraStandIn. home() must run before anything
 * that reads sent, because it attaches the sniffer that copies each outgoing JSON command into
 * that list. onCard bypasses the app and writes straight to the camera's control port to put files
 * on its card. close() detaches the sniffer, closes the screens in reverse start order, wakes the
 * live view's battery thread and waits for the link to settle, because the application singleton
 * and the connection thread carry over into the next test.
 */
package com.SELMETO.MediaPlus2;

import static com.SELMETO.MediaPlus2.AppTestSupport.camera;
import static com.SELMETO.MediaPlus2.AppTestSupport.phoneOnWifi;
import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.SELMETO.MediaPlus2.aeezone.activity.ShowPicOrVideoActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.parseconfig.ConfigKeyValue;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.playback.AeeSeriesCameraLibraryActivity;
import com.SELMETO.MediaPlus2.playback.AeeSeriesCameraLibraryActivityTwo;
import com.SELMETO.MediaPlus2.playback.AeeSeriesLocalLibraryActivity;
import com.SELMETO.MediaPlus2.playback.SelectSeriesLibraryActivity;
import com.SELMETO.MediaPlus2.playback.SeriesDownLoadActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.service.ControlThread;
import com.SELMETO.MediaPlus2.setting.CameraSettingActivity2;
import com.SELMETO.MediaPlus2.setting.SettingActivity;
import com.SELMETO.MediaPlus2.setting.SettingScreensTest;
import com.SELMETO.MediaPlus2.softwareupdate.DialogView;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.Activity.AeeS91ShowCameraFileActivity;
import com.lannotix.wcmapp3.Activity.AeeS91ShowLocalFileActivity;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import io.vov.vitamio.MediaPlayer;
import standin.CameraStandIn;

/** The K (Series) family on the legacy command layer against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SeriesFamilyTest {

	/**
	 * Controllers in start order. close() walks this list from the end, so later screens are
	 * paused and destroyed first.
	 */
	private final List<ActivityController<?>> open = new ArrayList<>();
	/** The commands the app sent (ControlThread's notice 32779), as JSON texts. */
	private final List<String> sent = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The handler runs on the main looper, so sent only grows as main-thread messages are
	 * processed. home() attaches it to the connection thread and close() removes it.
	 */
	private final Handler sniffer = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			if (m.what == 32779) sent.add((String) m.obj);
		}
	};

	/**
	 * Closes the screens (the home screen is only stopped, as its destroy ends the session for
	 * good) and lets the link go quiet: a command sent while the next test connects makes the app
	 * connect again and lose the reply in flight, the session's among them.
	 */
	@After
	public void close() throws InterruptedException {
		// conThread stays null in tests that never connect, such as those working only through the
		// S91 session.
		if (ControlCMD.conThread != null) ControlCMD.conThread.removeHandler(sniffer);
		for (int i = open.size() - 1; i >= 0; i--) {
			open.get(i).pause().stop();
			if (!(open.get(i).get() instanceof SeriesMainActivity)) open.get(i).destroy();
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) { // the live view's battery poll, asleep for 10 s
			// The thread is found by a frame of VideoPlayerActivity2's third anonymous class
			// anywhere in its stack. Interrupting it cuts short its 10 s sleep.
			if (Arrays.toString(t.getStackTrace()).contains(VideoPlayerActivity2.class.getName() + "$3")) t.interrupt();
		}
		AeeApplication app = AeeApplication.getInstance();
		// The wait ends as soon as the app is disconnected or listMap is filled, or after 5 s. The
		// result is ignored, so close itself never fails on it.
		waitFor(() -> !app.isConnect || app.listMap != null, 5000);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		open.add(c);
		return c.get();
	}

	/** The next screen a started, waited for while a's threads run. */
	static Intent next(Activity a, Class<?> expected) throws InterruptedException {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda keep the intent it took. Only the first intent
		// started is compared, so another screen started earlier fails the second assertion.
		assertTrue(expected.getName(), waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null, 8000));
		assertEquals(expected.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/** The K home screen, connected with a session as its resume leaves it. */
	private SeriesMainActivity home() throws Exception {
		// camera() is called only so the camera is ready before the screen connects; its return
		// value is not needed here.
		camera();
		phoneOnWifi("192.168.42.2");
		SeriesMainActivity m = start(SeriesMainActivity.class, null);
		AeeApplication app = AeeApplication.getInstance();
		assertTrue("connect " + app.isConnect + ", token " + app.token + ", init " + app.isInit,
				waitFor(() -> app.isConnect && app.token > 0 && app.isInit, 20000));
		// The sniffer is attached only after the session is up, so sent holds just the commands
		// sent after connecting.
		ControlCMD.conThread.addHandler(sniffer);
		return m;
	}

	/** The live view, opened from the home screen's connect button, the camera not recording. */
	private VideoPlayerActivity2 live() throws Exception {
		// Command 4 ends any recording, so the live view opens with the camera idle.
		onCard(4);
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// that source. This registers the RTSP address with zero duration and zero preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.URL_RTSP), new ShadowMediaPlayer.MediaInfo(0, 0));
		SeriesMainActivity m = home();
		m.findViewById(R.id.se_bt_connect).performClick();
		return start(VideoPlayerActivity2.class, next(m, VideoPlayerActivity2.class));
	}

	private boolean sentId(int id) {
		synchronized (sent) {
			// The trailing comma keeps id 25 from matching a command whose msg_id is 258.
			return sent.stream().anyMatch(s -> s.contains("\"msg_id\":" + id + ","));
		}
	}

	/** A view of the topmost popup window that has it (the bottom bar's mode menu). */
	private static View popup(int id) {
		// The window manager's private list of root views includes popup windows, which are not in
		// the activity's view tree. Walking it from the end finds the most recently added window
		// first.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null) return v;
		}
		throw new AssertionError("no popup view " + id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Works the camera as its own buttons would (11 format, 5 a photo, 3 then 4 a recording), its
	 * current folder set to the photos' folder first.
	 */
	private static void onCard(int... ids) throws Exception {
		// Each command is written and then one read of up to 4096 bytes takes its reply before the
		// next write. The replies' contents are not checked.
		try (Socket s = new Socket("127.0.0.1", CameraStandIn.CONTROL_PORT)) {
			s.getOutputStream().write("{\"msg_id\":1283,\"token\":1,\"param\":\"/tmp/fuse_d/DCIM/100MEDIA\"}".getBytes());
			s.getInputStream().read(new byte[4096]);
			for (int id : ids) {
				s.getOutputStream().write(("{\"msg_id\":" + id + ",\"token\":1}").getBytes());
				s.getInputStream().read(new byte[4096]);
			}
		}
	}

	/** The file cells a library grid shows (its header and fillers left out). */
	private static List<View> cells(AbsListView g) {
		// Pending main-thread work, such as adapter updates, is run first so the grid's children
		// are laid out before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> cells = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			// Only views containing item_selected_iv are file cells. That excludes headers and
			// fillers.
			if (g.getChildAt(i).findViewById(R.id.item_selected_iv) != null) cells.add(g.getChildAt(i));
		}
		return cells;
	}

	/** Taps the n-th file cell the way a finger does: the item click gets the cell and its position. */
	private static void tap(AbsListView g, int n) {
		View cell = cells(g).get(n);
		// The position comes from the grid for that cell, so the tap reaches the same item a
		// finger would, whatever sits before it.
		g.performItemClick(cell, g.getPositionForView(cell), 0);
	}

	/** A small photo in the phone's gallery. */
	private static File photo(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8x8 JPEG at quality 90 gives a real image file that thumbnail loading can decode.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	private static int image(View v) {
		// The resource id the drawable was created from, so icons can be compared against
		// R.drawable values.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void job1HomeConnectsOpensLiveViewGalleryAndSettings() throws Exception {
		SeriesMainActivity m = home();
		CameraStandIn cam = camera();
		m.findViewById(R.id.pu_setting).performClick();
		next(m, SettingActivity.class);
		m.findViewById(R.id.se_bt_connect).performClick();
		next(m, VideoPlayerActivity2.class);
		m.findViewById(R.id.se_bt_gallery).performClick();
		next(m, SelectSeriesLibraryActivity.class);
		List<String> names = new ArrayList<>();
		for (FileContent f : AeeApplication.getInstance().fileslist) names.add(f.getName());
		// After the gallery tap, the application's file list holds the camera's files by name in
		// the camera's order.
		assertEquals(cam.files(), names);
		assertTrue(m.findViewById(R.id.se_bt_gallery).isEnabled());
	}

	@Test
	public void cameraUnreachableSendsToWifiSettingsAndGalleryOpensWithoutScan() throws Exception {
		camera();
		// The connection thread's static port is changed through reflection. It keeps its value
		// across tests, so the finally block puts it back.
		Field port = ControlThread.class.getDeclaredField("port");
		port.setAccessible(true);
		Object real = port.get(null);
		port.set(null, 9); // nothing listens there: the camera is out of reach
		try {
			SeriesMainActivity m = start(SeriesMainActivity.class, null);
			m.findViewById(R.id.se_bt_connect).performClick();
			// An unreachable camera starts the Wi-Fi settings screen at once, so the intent is
			// read without waiting.
			Intent wifi = shadowOf(m).getNextStartedActivity();
			assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
			// An empty FileContent is added so the test can show the gallery opens without a scan:
			// the list still holds exactly this one entry afterwards.
			FileContent kept = new FileContent();
			AeeApplication.getInstance().fileslist.add(kept);
			m.findViewById(R.id.se_bt_gallery).performClick();
			next(m, SelectSeriesLibraryActivity.class);
			assertEquals(Collections.singletonList(kept), AeeApplication.getInstance().fileslist);
			assertFalse(AeeApplication.getInstance().isConnect);
		} finally {
			port.set(null, real);
		}
	}

	@Test
	public void job2LiveStreamStatusAndReconnectDialog() throws Exception {
		CameraStandIn cam = camera();
		// On this screen "1280x720 60P 16:9" is shown as "720 60P/ 16:9", and a battery of 60
		// shows battery_2.
		cam.settings().put("video_resolution", "1280x720 60P 16:9");
		cam.settings().put("get_dv_bat", "60");
		VideoPlayerActivity2 v = live();
		assertEquals(Constants.URL_RTSP, MediaPlayer.lastDataSource);
		assertTrue(waitFor(() -> "720 60P/ 16:9".equals(v.resolutionTextView.getText().toString()), 5000));
		assertEquals(R.drawable.battery_2, image(v.findViewById(R.id.battery_status)));
		assertEquals("00:00:00", ((TextView) v.findViewById(R.id.show_time)).getText().toString());
		// Clearing the last data source lets the later wait see it set again, which proves the
		// stream was reopened.
		MediaPlayer.lastDataSource = null;
		AeeApplication.getInstance().isDo = true; // what ControlThread's reader sets when the camera reports the link lost
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogView && ShadowDialog.getLatestDialog().isShowing(), 3000));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// The dialog's OK reconnects and sets the RTSP source again within 10 s, and the new
		// session has a positive token.
		assertTrue(waitFor(() -> Constants.URL_RTSP.equals(MediaPlayer.lastDataSource), 10000));
		assertTrue(AeeApplication.getInstance().token > 0);
	}

	@Test
	public void job3ZoomPausePlayAndPictureSize() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every player created records its shadow, and the live view's player is the last one
		// created.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		VideoPlayerActivity2 v = live();
		v.findViewById(R.id.iv_zoomout).performClick();
		// A click on iv_zoomout is checked against AEE_CONTROL_ZOOM_IN, and a click on iv_zoomin
		// against AEE_CONTROL_ZOOM_OUT.
		assertTrue(waitFor(() -> sentId(Constants.AEE_CONTROL_ZOOM_IN), 3000));
		v.findViewById(R.id.iv_zoomin).performClick();
		assertTrue(waitFor(() -> sentId(Constants.AEE_CONTROL_ZOOM_OUT), 3000));
		ShadowMediaPlayer player = players.get(players.size() - 1);
		// The play/pause toggle only moves the player between STARTED and PAUSED once it has
		// reached PREPARED.
		assertTrue(waitFor(() -> player.getState() == ShadowMediaPlayer.State.PREPARED, 3000));
		v.findViewById(R.id.video_player_playpause).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		v.findViewById(R.id.video_player_playpause).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		assertEquals(R.drawable.ic_play_selector, image(v.findViewById(R.id.video_player_playpause)));
		v.onVideoSizeChanged(null, 1280, 720); // what the player reports once it decodes
		v.findViewById(R.id.video_player_size).performClick();
		View top = v.findViewById(R.id.layout_view), surface = ((ViewGroup) v.findViewById(R.id.main_surface)).getChildAt(0);
		assertEquals(top.getHeight(), surface.getLayoutParams().height);
		// The surface takes the full layout height and a width scaled to 1280:720. For example, a
		// 720-pixel-tall layout gives 720 * 1280 / 720.0 = 1280.
		assertEquals((int) (top.getHeight() * 1280 / 720.0), surface.getLayoutParams().width);
	}

	@Test
	public void job4BottomBarRecordsShootsSwitchesModesAndOpensGallery() throws Exception {
		CameraStandIn cam = camera();
		// The camera starts in VIDEO mode with shot mode photo_shot_03, which makes the later
		// burst yield three photos.
		cam.settings().put("get_dv_mode", "VIDEO");
		cam.settings().put("photo_shot_mode", "photo_shot_03");
		VideoPlayerActivity2 v = live();
		int before = cam.files().size();
		v.findViewById(R.id.operate).performClick(); // video mode: record
		assertTrue(waitFor(() -> cam.isRecording() && v.findViewById(R.id.record_operate_stop).getVisibility() == View.VISIBLE, 3000));
		v.findViewById(R.id.record_operate_stop).performClick();
		assertTrue(waitFor(() -> !cam.isRecording() && cam.files().size() == before + 1, 3000));
		assertTrue(cam.files().get(before).endsWith(".MP4"));
		v.findViewById(R.id.operate_type).performClick();
		// popup() is used because the mode menu's items sit in a popup window, not in the screen's
		// own views.
		popup(R.id.photo).performClick();
		assertEquals("PHOTO", cam.settings().get("get_dv_mode"));
		v.findViewById(R.id.operate).performClick();
		assertTrue(waitFor(() -> cam.files().size() == before + 2, 3000));
		v.findViewById(R.id.operate_type).performClick();
		popup(R.id.fast_shot).performClick();
		v.findViewById(R.id.operate).performClick(); // burst: photo_shot_03 gives three
		// Counts so far: one recording (before+1), one photo (before+2) and a burst of three
		// (before+5).
		assertTrue(waitFor(() -> cam.files().size() == before + 5, 3000));
		v.findViewById(R.id.iv_video_mode).performClick();
		assertTrue(waitFor(() -> "VIDEO".equals(cam.settings().get("get_dv_mode")), 3000));
		v.findViewById(R.id.replay).performClick();
		next(v, SelectSeriesLibraryActivity.class);
		// The replay button opens the gallery after a scan, so the application's list holds as
		// many files as the camera has.
		assertEquals(cam.files().size(), AeeApplication.getInstance().fileslist.size());
	}

	@Test
	public void refusedRecordStartShowsCardFullAndKeepsShootControls() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("get_dv_mode", "VIDEO");
		VideoPlayerActivity2 v = live();
		onCard(3); // the camera is already recording (started on the camera itself)
		try {
			v.findViewById(R.id.operate).performClick();
			// With the camera already recording, the start is refused. The toast reads card_full
			// and appStatus becomes 1.
			assertTrue(waitFor(() -> v.getString(R.string.card_full).equals(ShadowToast.getTextOfLatestToast())
					&& AeeApplication.getInstance().appStatus == 1, 3000));
			assertEquals(View.GONE, v.findViewById(R.id.record_operate_stop).getVisibility());
			assertEquals(View.VISIBLE, v.findViewById(R.id.operate).getVisibility());
			assertFalse(v.ViewBottomOperate2_2.isRecord());
		} finally {
			// Command 4 ends the recording started on the camera, so later tests begin with the
			// camera idle.
			onCard(4);
		}
	}

	@Test
	public void job5CameraSettingsShowSwitchSetFromListAndFormat() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("video_resolution", "1920x1080 30P 16:9");
		cam.settings().put("video_fov", "video_fov_wid");
		cam.settings().put("video_quality", "video_quality_fin");
		cam.settings().put("setup_loop_back", "setup_loop_back_off");
		cam.settings().put("language", "language_eng");
		// These values come back through the screen's display mapping: video_fov_wid as "Wide",
		// language_eng as "English", and the three parts of get_dv_info as pid "PID42" and version
		// "V1.2", with "K1" not shown.
		cam.settings().put("get_dv_info", "K1;PID42;V1.2");
		VideoPlayerActivity2 v = live();
		v.findViewById(R.id.iv_camera_setting).performClick();
		CameraSettingActivity2 s = start(CameraSettingActivity2.class, next(v, CameraSettingActivity2.class));
		assertEquals("1920x1080 30P 16:9", text(s, R.id.my_video_resoultion));
		assertEquals("Wide", text(s, R.id.video_te_type));
		assertEquals("English", text(s, R.id.my_dv_language));
		assertEquals("PID42 V1.2", text(s, R.id.dv_pid) + " " + text(s, R.id.dv_version));
		s.findViewById(R.id.bit_rate_switch).performClick();
		s.findViewById(R.id.setup_loop_back).performClick();
		// The bit-rate switch moves quality from video_quality_fin to video_quality_sfi. The
		// loop-back switch turns "setup_loop_back_off" into "setup_loop_back_on_", with its
		// trailing underscore.
		assertTrue(waitFor(() -> "video_quality_sfi".equals(cam.settings().get("video_quality"))
				&& "setup_loop_back_on_".equals(cam.settings().get("setup_loop_back")), 3000));
		s.findViewById(R.id.video_view_bg).performClick();
		ListView list = s.findViewById(R.id.right_listview);
		// populateItems creates the list's rows, so performItemClick has a row view to click.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(2);
		// Row 2 of the field-of-view list sets video_fov_nar, and the label then reads "Narrow".
		assertTrue(waitFor(() -> "video_fov_nar".equals(cam.settings().get("video_fov")) && "Narrow".equals(text(s, R.id.video_te_type)), 3000));
		assertFalse(cam.files().isEmpty());
		s.findViewById(R.id.format_bg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(waitFor(() -> cam.files().isEmpty(), 3000));
		assertTrue(waitFor(() -> s.getString(R.string.format_success).equals(ShadowToast.getTextOfLatestToast()), 3000));
	}

	@Test
	public void job5SettingMissingFromTheConfigIsSetFromTheAppsOwnList() throws Exception {
		CameraStandIn cam = camera();
		home();
		SettingScreensTest.liveViewLoaded();
		// Removing the resolution entry from the parsed config makes the screen fall back to its
		// own list. Row 1 of that list sets "1280x720 60P 16:9" and shows "Done".
		ConfigKeyValue entry = ParseConfig.ConfigHash.remove("video_resolution");
		String was = cam.settings().get("video_resolution");
		try {
			CameraSettingActivity2 s = start(CameraSettingActivity2.class, null);
			s.findViewById(R.id.video_resolution_bg).performClick();
			ListView list = s.findViewById(R.id.right_listview);
			shadowOf(list).populateItems();
			shadowOf(list).performItemClick(1);
			assertTrue(waitFor(() -> "1280x720 60P 16:9".equals(cam.settings().get("video_resolution"))
					&& "Done".equals(ShadowToast.getTextOfLatestToast()), 3000));
			// This waits until no thread has a frame in ControlCMD or its inner classes, which
			// means the command threads have ended. The result is not checked.
			waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
					st -> Arrays.stream(st).anyMatch(e -> e.getClassName().startsWith(ControlCMD.class.getName()))), 3000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the choice is stored 100 ms later
		} finally {
			cam.settings().put("video_resolution", was);
			// The camera setting and the config entry are both restored, because later tests share
			// the camera and the static hash.
			ParseConfig.ConfigHash.put("video_resolution", entry);
		}
	}

	@Test
	public void job6GalleryThumbnailsSelectDownloadDeleteAndViewer() throws Exception {
		CameraStandIn cam = camera();
		// The card is formatted, then gets a recording and two photos: three files, the newest a
		// photo. The local photo gives the phone-gallery tile a bitmap thumbnail.
		onCard(11, 3, 4, 5, 5); // a card with a recording and two photos
		photo(new File(Constants.GALLERY_PATH, "LOCAL_0001.JPG"));
		SeriesMainActivity m = home();
		m.findViewById(R.id.se_bt_gallery).performClick();
		SelectSeriesLibraryActivity g = start(SelectSeriesLibraryActivity.class, next(m, SelectSeriesLibraryActivity.class));
		List<String> names = cam.files();
		assertEquals(View.VISIBLE, g.findViewById(R.id.rl_camera_s91library).getVisibility());
		assertEquals(View.GONE, g.findViewById(R.id.iv_s91cameralib_play).getVisibility()); // newest is a photo
		assertTrue(waitFor(() -> ((ImageView) g.findViewById(R.id.iv_local_s91library)).getDrawable() instanceof BitmapDrawable, 3000));
		g.findViewById(R.id.rl_camera_s91library).performClick();
		AeeSeriesCameraLibraryActivity lib = start(AeeSeriesCameraLibraryActivity.class, next(g, AeeSeriesCameraLibraryActivity.class));
		GridView grid = lib.findViewById(R.id.library_gv);
		assertEquals(3, cells(grid).size());
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		assertEquals("1", text(lib, R.id.num_selected_tv));
		lib.findViewById(R.id.tv_done).performClick(); // select all
		// tv_done selects every file, so the count equals the camera's file count.
		assertEquals(String.valueOf(names.size()), text(lib, R.id.num_selected_tv));
		lib.findViewById(R.id.library_right_iv).performClick();
		SeriesDownLoadActivity d = start(SeriesDownLoadActivity.class, next(lib, SeriesDownLoadActivity.class));
		ListView rows = d.findViewById(R.id.download_file_list);
		assertEquals(names.size(), rows.getAdapter().getCount());
		String done = d.getString(R.string.load_finish);
		assertTrue(waitFor(() -> {
			for (int i = 0; i < names.size(); i++) {
				// Each poll builds a fresh row with no convertView and reads its state text. The
				// wait ends only when every row shows load_finish.
				View row = rows.getAdapter().getView(i, null, rows);
				if (!done.equals(((TextView) row.findViewById(R.id.tv_file_state)).getText().toString())) return false;
			}
			return true;
		}, 5000));
		for (String n : names) assertTrue(n, new File(Constants.GALLERY_PATH, n).length() > 0);
		lib.findViewById(R.id.tv_done).performClick(); // select none
		String newest = names.get(names.size() - 1);
		// The newest file is in the grid's last cell.
		tap(grid, names.size() - 1);
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		// The delete is confirmed only once the camera no longer lists the file and the grid is
		// down to two cells.
		assertTrue(waitFor(() -> !cam.files().contains(newest) && cells(grid).size() == 2, 3000));
		lib.findViewById(R.id.select_tv).performClick(); // back to browsing: a tap opens the viewer
		tap(grid, 1); // a photo; the recording is at 0
		ShowPicOrVideoActivity viewer = start(ShowPicOrVideoActivity.class, next(lib, ShowPicOrVideoActivity.class));
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0); // swipe back to the recording
		shadowOf(Looper.getMainLooper()).idle();
		String path = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof VideoView) path = shadowOf((VideoView) pager.getChildAt(i)).getVideoPath();
		}
		// The recording plays from strDownload followed by its camera file name.
		assertEquals(AeeApplication.getInstance().strDownload + names.get(0), path);
	}

	@Test
	public void deleteRefusedByCameraIsSentTwiceAndKeepsTheFileListed() throws Exception {
		CameraStandIn cam = camera();
		// One photo is put on the card and listed. The card is then formatted on the camera, so
		// the delete targets a file that no longer exists.
		onCard(11, 5);
		SeriesMainActivity m = home();
		m.findViewById(R.id.se_bt_gallery).performClick();
		SelectSeriesLibraryActivity g = start(SelectSeriesLibraryActivity.class, next(m, SelectSeriesLibraryActivity.class));
		g.findViewById(R.id.rl_camera_s91library).performClick();
		AeeSeriesCameraLibraryActivity lib = start(AeeSeriesCameraLibraryActivity.class, next(g, AeeSeriesCameraLibraryActivity.class));
		GridView grid = lib.findViewById(R.id.library_gv);
		String name = cam.files().get(0);
		onCard(11); // formatted on the camera itself: the listed file is gone
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		assertTrue(waitFor(() -> ("Delete " + name + " Failed").equals(ShadowToast.getTextOfLatestToast()), 3000));
		// A refused delete is sent exactly twice. The file stays listed and stays selected, and
		// the toast names it.
		assertEquals(2, sent.stream().filter(j -> j.contains("\"msg_id\":" + Constants.AMBA_DEL_FILE + ",")).count());
		assertEquals(1, cells(grid).size());
		assertEquals("1", text(lib, R.id.num_selected_tv));
	}

	@Test
	public void job7LocalGalleryListsSelectsSharesDeletesAndOpens() throws Exception {
		File dir = new File(Constants.GALLERY_PATH);
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete();
		for (int i = 1; i <= 3; i++) {
			File f = photo(new File(dir, "2024_01_0" + i + "_000000_IMG_000" + i + ".JPG"));
			// Modified times one second apart make IMG_0003 the newest and put it first in the
			// list.
			f.setLastModified(1700000000000L + i * 1000L);
		}
		SeriesMainActivity m = home();
		m.findViewById(R.id.se_bt_gallery).performClick();
		SelectSeriesLibraryActivity g = start(SelectSeriesLibraryActivity.class, next(m, SelectSeriesLibraryActivity.class));
		g.findViewById(R.id.rl_local_s91library).performClick();
		AeeSeriesLocalLibraryActivity lib = start(AeeSeriesLocalLibraryActivity.class, next(g, AeeSeriesLocalLibraryActivity.class));
		GridView grid = lib.findViewById(R.id.library_gv);
		assertEquals(3, cells(grid).size()); // newest first
		assertTrue(AeeApplication.getInstance().localLibFileList.get(0).endsWith("IMG_0003.JPG"));
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		assertEquals("1", text(lib, R.id.num_selected_tv));
		lib.findViewById(R.id.library_right_iv).performClick(); // share the one selected
		Intent chooser = shadowOf(lib).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the file name from IMG onward, without the prefix before it.
		assertEquals("IMG_0003.JPG", share.getStringExtra(Intent.EXTRA_TEXT));
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		assertTrue(waitFor(() -> dir.list().length == 2 && cells(grid).size() == 2, 3000));
		lib.findViewById(R.id.select_tv).performClick(); // leave selection: a tap opens the viewer
		tap(grid, 1);
		Intent open = next(lib, AeeS91ShowLocalFileActivity.class);
		// After the delete, cell 1 is the oldest photo, and the viewer's position extra indexes
		// the application's local list.
		assertTrue(AeeApplication.getInstance().localLibFileList.get(open.getIntExtra("position", -1)).endsWith("IMG_0001.JPG"));
	}

	@Test
	public void localGalleryDeletesOnlyTheFilesSelectedNow() throws Exception {
		File dir = new File(Constants.GALLERY_PATH);
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete();
		File older = photo(new File(dir, "2024_01_01_000000_IMG_0001.JPG")), newer = photo(new File(dir, "2024_01_02_000000_IMG_0002.JPG"));
		older.setLastModified(1700000000000L);
		newer.setLastModified(1700000001000L);
		AeeSeriesLocalLibraryActivity lib = start(AeeSeriesLocalLibraryActivity.class, null);
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0); // the newer one, then changed the mind: cancel and pick the older one
		// A second tap leaves selection and drops the earlier pick, and a third starts selecting
		// again. Only the older photo is then chosen.
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 1);
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		assertTrue(waitFor(() -> !older.exists() && cells(grid).size() == 1, 3000));
		assertTrue(newer.exists());
	}

	/** The S91 camera's files as the SDK stand-in lists them to a session of the test's own. */
	private static List<ICatchFile> s91Files() throws Exception {
		// A separate session prepared with empty strings lists every file type, so the test can
		// read the camera without touching the app's session.
		ICatchWificamSession probe = new ICatchWificamSession();
		probe.prepareSession("127.0.0.1", "", "");
		return probe.getPlaybackClient().listFiles(ICatchFileType.ICH_TYPE_ALL);
	}

	@Test
	public void job8CameraLibraryTwoByIntentListsDeletesAndOpens() throws Exception {
		camera();
		phoneOnWifi("192.168.1.2");
		AeeApplication.pbMode = AeeApplication.MODE_PLAYBACK;
		List<ICatchFile> files = s91Files();
		assertTrue(files.size() >= 2);
		// A copy is handed to the app, so the app's list and the test's list change separately.
		AeeApplication.getInstance().setFileList(new ArrayList<>(files)); // as the S91 gallery hands it on
		AeeSeriesCameraLibraryActivityTwo lib = start(AeeSeriesCameraLibraryActivityTwo.class, null);
		GridView grid = lib.findViewById(R.id.library_gv);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == files.size(), 5000));
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		assertEquals("1", text(lib, R.id.num_selected_tv));
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == files.size() - 1, 5000));
		List<ICatchFile> left = s91Files();
		assertEquals(files.size() - 1, left.size());
		// The removed file is found by file handle; none of the remaining files has the first
		// file's handle.
		assertTrue(left.stream().noneMatch(f -> f.getFileHandle() == files.get(0).getFileHandle()));
		lib.findViewById(R.id.select_tv).performClick(); // leave selection: a tap opens the file
		tap(grid, 0);
		Intent open = next(lib, AeeS91ShowCameraFileActivity.class);
		// Outside selection a tap opens the file viewer, with pageIndex equal to the tapped cell.
		assertEquals(0, open.getIntExtra("pageIndex", -1));
	}

	/** The second camera library on these S91 files, handed on as the S91 gallery does, its grid filled. */
	private AeeSeriesCameraLibraryActivityTwo libraryTwo(List<ICatchFile> files) throws Exception {
		phoneOnWifi("192.168.1.2");
		AeeApplication.pbMode = AeeApplication.MODE_PLAYBACK;
		AeeApplication.getInstance().setFileList(new ArrayList<>(files));
		AeeSeriesCameraLibraryActivityTwo lib = start(AeeSeriesCameraLibraryActivityTwo.class, null);
		GridView grid = lib.findViewById(R.id.library_gv);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == files.size(), 5000));
		return lib;
	}

	/** A photo the S91 camera takes, through a session of the test's own, so a delete leaves the card as full as it was. */
	private static ICatchFile s91Shot() throws Exception {
		ICatchWificamSession p = new ICatchWificamSession();
		p.prepareSession("127.0.0.1", "", "");
		// Preview is started in still mode before capturePhoto, and stopped after it.
		p.getPreviewClient().start(new ICatchMJPGStreamParam(64, 36, 1000, 50), ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
		p.getControlClient().capturePhoto();
		p.getPreviewClient().stop();
		return s91Files().get(0); // newest first
	}

	/**
	 * Confirms the delete, then taps the last cell once the delete thread has ended but before the
	 * main thread has had its turn, as a finger can while a slow camera deletes.
	 */
	private static void deleteThenTapTheLastCell(AeeSeriesCameraLibraryActivityTwo lib) throws Exception {
		GridView grid = lib.findViewById(R.id.library_gv);
		List<View> cells = cells(grid);
		View last = cells.get(cells.size() - 1);
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		// The screen's private executor is read through reflection. get blocks until the submitted
		// empty task has run, and the main looper has not run since, so the grid still shows its
		// old cells.
		ExecutorService worker = ReflectionHelpers.getField(lib, "executor");
		worker.submit(() -> null).get(5, TimeUnit.SECONDS); // the delete thread is done
		// The cell and position were taken before the delete's result reached the grid, as with a
		// tap that lands while the grid is still stale.
		grid.performItemClick(last, grid.getPositionForView(last), 0);
	}

	@Test
	public void cameraLibraryTwoTapWhileAPartDeleteEndsKeepsTheGrid() throws Exception {
		camera();
		s91Shot();
		List<ICatchFile> files = s91Files();
		AeeSeriesCameraLibraryActivityTwo lib = libraryTwo(files);
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		tap(grid, 0);
		deleteThenTapTheLastCell(lib);
		// The grid and the camera both end one file short, and the late tap does not disturb the
		// grid.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == files.size() - 1, 3000));
		assertEquals(files.size() - 1, s91Files().size());
	}

	@Test
	public void cameraLibraryTwoTapWhileDeletingAllEndsKeepsTheGrid() throws Exception {
		camera();
		// One freshly taken photo is listed, so selecting all and deleting empties the grid.
		AeeSeriesCameraLibraryActivityTwo lib = libraryTwo(Collections.singletonList(s91Shot()));
		GridView grid = lib.findViewById(R.id.library_gv);
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.tv_done).performClick(); // select all
		deleteThenTapTheLastCell(lib);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 0, 3000));
	}

	@Test
	public void cameraLibraryTwoTapOnACameraWithoutPlaybackSaysSo() throws Exception {
		camera();
		AeeSeriesCameraLibraryActivityTwo lib = libraryTwo(s91Files());
		// The screen's public cameraProperties field is replaced with one that reports no video
		// playback.
		lib.cameraProperties = new CameraProperties() {
			@Override
			public boolean supportVideoPlayback() {
				return false; // a camera that plays nothing back
			}
		};
		// No select mode is entered, so this tap asks to open the file. It is refused with the
		// no_surport toast and no screen starts.
		tap(lib.findViewById(R.id.library_gv), 0);
		assertEquals(lib.getString(R.string.no_surport), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lib).getNextStartedActivity());
	}

	/** The download screen for every file of a card with three photos, only created: its requests are queued. */
	private ActivityController<SeriesDownLoadActivity> downloadAll() throws Exception {
		camera();
		// The card gets three photos and the gallery directory is emptied, so every file has to be
		// downloaded.
		onCard(11, 5, 5, 5);
		File dir = new File(Constants.GALLERY_PATH);
		dir.mkdirs();
		for (File f : dir.listFiles()) f.delete(); // nothing downloaded before
		SeriesMainActivity m = home();
		m.findViewById(R.id.se_bt_gallery).performClick();
		SelectSeriesLibraryActivity g = start(SelectSeriesLibraryActivity.class, next(m, SelectSeriesLibraryActivity.class));
		g.findViewById(R.id.rl_camera_s91library).performClick();
		AeeSeriesCameraLibraryActivity lib = start(AeeSeriesCameraLibraryActivity.class, next(g, AeeSeriesCameraLibraryActivity.class));
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.tv_done).performClick(); // select all
		lib.findViewById(R.id.library_right_iv).performClick();
		// Only create() is run. The queued download work stays on the main looper until
		// untilOneDownloads runs it task by task.
		return Robolectric.buildActivity(SeriesDownLoadActivity.class, next(lib, SeriesDownLoadActivity.class)).create();
	}

	/**
	 * The row of the first file that is downloading. The stand-in serves its small files at once, so
	 * this runs the main thread's queue one task at a time until then.
	 */
	private static int untilOneDownloads(List<FileAttr> files) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 3000;
		// Up to 3 s: while no file has status 2, one main-thread task runs, or the loop sleeps 1
		// ms when the queue is empty.
		while (files.stream().noneMatch(f -> f.getDownLoadStatus() == 2) && System.currentTimeMillis() < end) {
			if (!main.isIdle()) main.runOneTask(); else Thread.sleep(1);
		}
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).getDownLoadStatus() == 2) return i;
		}
		throw new AssertionError("no download ran");
	}

	@Test
	public void backKeyDuringADownloadAsksFirst() throws Exception {
		ActivityController<SeriesDownLoadActivity> c = downloadAll();
		SeriesDownLoadActivity dl = c.get();
		// A copy is used because the application's list may change while the looper runs.
		untilOneDownloads(new ArrayList<>(AeeApplication.getInstance().need2DownloadFiles));
		KeyEvent.DispatcherState window = new KeyEvent.DispatcherState(); // as the shown screen's window tracks a key
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(dl, window, dl);
		// Down and up go through the same DispatcherState, so the up counts as a tracked back
		// press.
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(dl, window, dl);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(dl.isFinishing()); // the dialog decides
		// This controller is not in the open list, so the test destroys it itself.
		c.destroy();
	}

	@Test
	public void leavingTheDownloadsWhileTheyWaitStopsThem() throws Exception {
		ActivityController<SeriesDownLoadActivity> c = downloadAll();
		// The files are copied before leaving, because the screen's destroy may change the
		// application's list.
		List<FileAttr> files = new ArrayList<>(AeeApplication.getInstance().need2DownloadFiles);
		c.get().findViewById(R.id.iv_download_back).performClick(); // none running yet: closes at once
		assertTrue(c.get().isFinishing());
		c.destroy();
		waitFor(() -> false, 1000); // their callbacks come in
		// Leaving before any download starts clears every file's cancelable.
		assertTrue(files.stream().allMatch(f -> f.cancelable == null));
	}

	@Test
	public void cancelTappedTwiceOnARunningDownloadEndsIt() throws Exception {
		ActivityController<SeriesDownLoadActivity> c = downloadAll();
		List<FileAttr> files = new ArrayList<>(AeeApplication.getInstance().need2DownloadFiles);
		int row = untilOneDownloads(files);
		ListView list = c.get().findViewById(R.id.download_file_list);
		View cancel = list.getAdapter().getView(row, null, list).findViewById(R.id.download_cancel);
		cancel.performClick();
		// A second tap before the first is answered still ends the download: its status leaves 2
		// within 3 s.
		cancel.performClick(); // again, before the first tap is answered
		assertTrue(waitFor(() -> files.get(row).getDownLoadStatus() != 2, 3000));
		c.destroy();
	}
}
