/*
 * Tests the settings screens and the command console under Robolectric against the CameraStandIn
 * returned by camera(). connect opens the socket link before the command layer and waits for the
 * token and init flags. settle waits for ControlCMD threads to end and closes the link through
 * reflection, and liveViewLoaded reads the camera config and current settings on a worker thread.
 * Tests that open a settings screen keep its controller in open, so close can destroy it before
 * settle runs. Most tests seed cam.settings() or the stored preferences first, then check both the
 * shown text and what the camera or preferences hold after clicks.
 */
package com.SELMETO.MediaPlus2.setting;

import static com.SELMETO.MediaPlus2.AppTestSupport.camera;
import static com.SELMETO.MediaPlus2.AppTestSupport.phoneOnWifi;
import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.playback.RemoteFileManagerTestActivity;
import com.SELMETO.MediaPlus2.capturesetting.SelectNormalActivity;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.service.ControlThread;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MySharedPreferences;
import com.SELMETO.MediaPlus3.R;

import standin.CameraStandIn;

/** The settings screens and the command console against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

	/**
	 * The controller of the screen a test opened, torn down after the test; it stays null in tests
	 * that build and destroy their own screens.
	 */
	private ActivityController<?> open;

	@After
	public void close() throws Exception {
		// Tears the screen down before settle, which waits for the commands it may still have
		// under way.
		if (open != null) open.pause().stop().destroy();
		settle();
	}

	/**
	 * Lets the camera commands still under way end (a command waits for its reply until a timeout
	 * posted on this test's main looper, which the next test no longer runs), then closes the link
	 * as leaving the K screens does, so that its heartbeat does not run on into other tests.
	 */
	public static void settle() throws Exception {
		// Matches frames by class-name prefix, which also takes in ControlCMD's nested classes;
		// the waitFor result is ignored, so after 6 s the link is closed anyway.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(
				st -> Arrays.stream(st).anyMatch(e -> e.getClassName().startsWith(ControlCMD.class.getName()))), 6000);
		Method close = ControlThread.class.getDeclaredMethod("disConnect"); // keeps the command layer, as the app's process does
		// disConnect is private, so access must be forced before the call.
		close.setAccessible(true);
		close.invoke(ControlThread.getInstance());
	}

	/**
	 * The stack-S link as the K screens leave it: connected, with a session token. The socket is
	 * connected before the command layer starts its session, which otherwise races the connect.
	 */
	public static CameraStandIn connect() throws Exception {
		CameraStandIn cam = camera();
		phoneOnWifi("192.168.42.2");
		// The socket is connected and isConnect awaited before ControlCMD.getInstance, which
		// starts the session.
		ControlThread.getInstance().connectSocket();
		assertTrue(waitFor(() -> AeeApplication.getInstance().isConnect, 5000));
		ControlCMD.getInstance();
		// Waits up to 8 s for all three: the link still up, a positive token and the init flag.
		assertTrue(waitFor(() -> AeeApplication.getInstance().isConnect && AeeApplication.getInstance().token > 0
				&& AeeApplication.getInstance().isInit, 8000));
		return cam;
	}

	/** All texts below v, one per line. */
	public static String text(View v) {
		// A TextView, including buttons and switches, adds its text and a newline; any other view
		// adds nothing of its own, and group children are walked in order.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void job1ShowsVersionAndCacheSizeClearEmptiesItBackCloses() throws Exception {
		File cache = new File(Constants.DISKCACHEPATH, "a/b.png");
		cache.getParentFile().mkdirs();
		try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
			// 3 << 19 is 1,572,864 bytes, 1.5 times 1,048,576, which the screen shows as "1.50 M".
			f.setLength(3 << 19);
		}
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());
		TextView size = s.findViewById(R.id.tv_appcachesize);
		assertEquals("1.50 M", size.getText().toString());
		s.findViewById(R.id.clear_appcache).performClick();
		// After clearing, the size reads "0.00M", with no space, and the whole cache folder is
		// deleted.
		assertEquals("0.00M", size.getText().toString());
		assertFalse(new File(Constants.DISKCACHEPATH).exists());
		s.findViewById(R.id.iv_settingback).performClick();
		assertTrue(s.isFinishing());
	}

	/**
	 * What the K live view (VideoPlayerActivity) has loaded when its settings button opens the
	 * camera settings: the camera's /pref/config and its current settings.
	 */
	public static void liveViewLoaded() throws Exception {
		// Clearing ConfigHash first means the wait below can only pass on config read by this
		// call.
		ParseConfig.ConfigHash = null;
		// Both reads run on a separate thread; the test waits up to 20 s for it to end and for the
		// config to hold setup_loop_back.
		Thread t = new Thread(() -> {
			ParseConfig.Client().startConfigThread();
			ControlCMD.getInstance().getAllCurrentSettingForNotRepeat();
		});
		t.start();
		assertTrue(waitFor(() -> !t.isAlive() && ParseConfig.ConfigHash.get("setup_loop_back") != null, 20000));
	}

	private CameraSettingActivity cameraSettings() throws Exception {
		liveViewLoaded();
		ActivityController<CameraSettingActivity> c = Robolectric.buildActivity(CameraSettingActivity.class).setup();
		// Kept so close destroys the screen after the test.
		open = c;
		return c.get();
	}

	@Test
	public void job2TablesShowSettingsSwitchesSetThemRowOpensPickerFormat() throws Exception {
		CameraStandIn cam = connect();
		// Key and value pairs, read two at a time by the loop below into the camera's settings
		// before the screen loads them.
		String[] set = {"video_resolution", "1920x1080 30P 16:9", "video_fov", "video_fov_wid", "photo_size", "12.0M (4000x3000 4:3)",
				"setup_key_tone", "setup_key_tone_med", "setup_selflamp", "setup_selflamp_on_", "setup_system_type", "setup_system_type_nts",
				"language", "language_eng", "video_quality", "video_quality_fin", "setup_loop_back", "setup_loop_back_off", "get_dv_mode", "VIDEO"};
		for (int i = 0; i < set.length; i += 2) cam.settings().put(set[i], set[i + 1]);
		CameraSettingActivity s = cameraSettings();
		ViewGroup rec = s.findViewById(R.id.tableView_record_settings), par = s.findViewById(R.id.tableView_param_setting);
		String all = text(rec) + text(s.findViewById(R.id.tableView_capture_setting)) + text(par);
		// The labels the tables must show for the values set above, each as a whole line of the
		// collected text.
		for (String v : new String[] {"1920x1080 30P 16:9", "Wide", "12.0M (4000x3000 4:3)", "Medium", "On", "NTSC", "English"})
			assertTrue(v + " in " + all, all.contains(v + "\n"));
		// Row 2 of the record table and row 2 of the parameter table carry the switches that set
		// video_quality and setup_loop_back.
		rec.getChildAt(2).findViewById(R.id.id_switch).performClick();
		par.getChildAt(2).findViewById(R.id.id_switch).performClick();
		assertTrue(waitFor(() -> "video_quality_sfi".equals(cam.settings().get("video_quality"))
				&& "setup_loop_back_on_".equals(cam.settings().get("setup_loop_back")), 5000));
		rec.getChildAt(0).performClick();
		Intent pick = shadowOf(s).getNextStartedActivity();
		assertEquals(SelectNormalActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(32774, pick.getIntExtra("fromFlag", 0));
		// The clicked row hands its current value to the picker through AeeApplication.value.
		assertEquals("1920x1080 30P 16:9", AeeApplication.getInstance().value);
		// Row 5 of the parameter table asks for confirmation; after OK the card is empty and
		// get_dv_fs ends in ";0;0", followed by a "Done" toast.
		par.getChildAt(5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(waitFor(() -> cam.files().isEmpty() && AeeApplication.getInstance().cameraSettingMap.get("get_dv_fs").endsWith(";0;0"), 5000));
		assertTrue(waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()), 3000));
	}

	@Test
	public void job2RefusedSwitchFlipsBackRowsNeedTheirCameraMode() throws Exception {
		CameraStandIn cam = connect();
		cam.settings().put("get_dv_mode", "PHOTO");
		cam.settings().put("photo_cap_mode", "photo_cap_mode_nor");
		String quality = cam.settings().remove("video_quality"); // the camera refuses to set it
		try {
			CameraSettingActivity s = cameraSettings();
			ViewGroup rec = s.findViewById(R.id.tableView_record_settings);
			CompoundButton sw = rec.getChildAt(2).findViewById(R.id.id_switch);
			boolean was = sw.isChecked();
			sw.performClick();
			// When the camera refuses, a "Failed" toast shows and the switch returns to its
			// earlier state.
			assertTrue(waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()) && sw.isChecked() == was, 5000));
			rec.getChildAt(0).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// In PHOTO mode the video row shows the chang_video toast and starts nothing, while
			// the capture row opens its picker.
			assertEquals(s.getString(R.string.chang_video), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(s).getNextStartedActivity());
			((ViewGroup) s.findViewById(R.id.tableView_capture_setting)).getChildAt(0).performClick();
			assertEquals(32776, shadowOf(s).getNextStartedActivity().getIntExtra("fromFlag", 0));
		} finally {
			// Restored in finally so the value comes back even when an assertion fails.
			cam.settings().put("video_quality", quality);
		}
	}

	@Test
	public void job2OpenedBeforeTheCameraConfigIsReadRowsAskForTheCameraMode() throws Exception {
		// With no config and no settings map, the screen has no camera mode to check against.
		ParseConfig.ConfigHash = null;
		AeeApplication.getInstance().cameraSettingMap = null;
		ActivityController<CameraSettingActivity> c = Robolectric.buildActivity(CameraSettingActivity.class).setup();
		open = c;
		((ViewGroup) c.get().findViewById(R.id.tableView_record_settings)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The record row then shows the same chang_video toast and opens no picker.
		assertEquals(c.get().getString(R.string.chang_video), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	/** Index of the highlighted row of a choice list (SelectNormal, SetDisConnect), or -1. */
	public static int selected(ViewGroup table) {
		for (int i = 0; i < table.getChildCount(); i++) {
			TextView t = table.getChildAt(i).findViewById(R.id.title);
			// A row counts as highlighted when its title text colour equals R.color.blue; the
			// first such row wins.
			if (t.getCurrentTextColor() == table.getContext().getColor(R.color.blue)) return i;
		}
		return -1;
	}

	@Test
	public void job5DisconnectSwitchBehaviourAndAltitudeAreSavedAndShownAgain() {
		// All three values are reset first, so round 0 sees the defaults: switch off, status row
		// 0, spinner position 0.
		MySharedPreferences.putBoolean("record_stop", false);
		MySharedPreferences.putInt("disconnet_status", 0);
		MySharedPreferences.putInt("altitude_restrictions", 0);
		// Round 0 checks the defaults and changes each value; round 1 builds fresh screens and
		// expects the changed ones: switch on, status row 2, spinner 3.
		for (int round = 0; round < 2; round++) {
			ActivityController<SetDisConnectActivity> d = Robolectric.buildActivity(SetDisConnectActivity.class).setup();
			ViewGroup stop = d.get().findViewById(R.id.tableView_stop_record), status = d.get().findViewById(R.id.tableView_status);
			CompoundButton sw = stop.getChildAt(0).findViewById(R.id.id_switch);
			assertEquals(round == 1, sw.isChecked());
			assertEquals(round * 2, selected(status));
			ActivityController<AltitudeRestrictionsActivity> a = Robolectric.buildActivity(AltitudeRestrictionsActivity.class).setup();
			ViewGroup table = a.get().findViewById(R.id.tableView);
			Spinner sp = table.findViewById(R.id.spinner1);
			assertEquals(round * 3, sp.getSelectedItemPosition());
			if (round == 0) {
				sw.performClick();
				status.getChildAt(2).performClick();
				assertEquals(2, selected(status));
				table.getChildAt(0).performClick();
				sp.setSelection(3);
				// Running the main looper delivers the spinner's selection callback posted by
				// setSelection.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Both screens are torn down before the next round builds them again.
			d.pause().stop().destroy();
			a.pause().stop().destroy();
		}
		// The stored values match what round 0 chose.
		assertTrue(MySharedPreferences.getBoolean("record_stop"));
		assertEquals(2, MySharedPreferences.getInt("disconnet_status"));
		assertEquals(3, MySharedPreferences.getInt("altitude_restrictions"));
	}

	@Test
	public void job7ConsoleSendsCommandsLogsRepliesFileBrowserWalksAndDeletes() throws Exception {
		CameraStandIn cam = connect();
		ActivityController<CMDTestActivity> c = Robolectric.buildActivity(CMDTestActivity.class).setup();
		open = c;
		ListView list = c.get().findViewById(R.id.listView1);
		TextView log = c.get().findViewById(R.id.showInfo);
		// The console lists 41 commands.
		assertEquals(41, list.getAdapter().getCount());
		int photos = cam.files().size();
		// The battery reply must carry this value, which the second expected reply checks.
		cam.settings().put("get_dv_bat", "85");
		int[] rows = {4, 10, 17, 19}, ids = {5, 7, 7, 9}; // photo, battery, camera clock, photo size options
		String[] replies = {"\"msg_id\":5", "\"type\":\"get_dv_bat\",\"param_size\":4,\"param\":\"85\"", "\"type\":\"camera_clock\"",
				"\"options\":[\"16.0M"};
		for (int k = 0; k < rows.length; k++) {
			String sent = "\"msg_id\":" + ids[k], reply = replies[k];
			shadowOf(list).performItemClick(rows[k]);
			// The (?s) flag lets the pattern span lines: the log needs a sent line with the
			// msg_id, then a received line starting with an rval of 0 that contains the quoted
			// reply.
			assertTrue(reply + " in " + log.getText(), waitFor(() -> log.getText().toString().matches("(?s).*发送：[^\n]*" + sent + ".*接收：\\{\"rval\":0,[^\n]*"
					+ Pattern.quote(reply) + ".*"), 5000));
		}
		// The photo command adds exactly one file to the card.
		assertTrue(waitFor(() -> cam.files().size() == photos + 1, 3000));
		// Row 6 opens the remote file browser instead of sending a command.
		shadowOf(list).performItemClick(6);
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(RemoteFileManagerTestActivity.class.getName(), i.getComponent().getClassName());
		RemoteFileManagerTestActivity f = Robolectric.buildActivity(RemoteFileManagerTestActivity.class, i).setup().get();
		ListView files = f.findViewById(R.id.listView1);
		f.findViewById(R.id.rebackRoot).performClick();
		// Compared as sets, since the order of the listing is not fixed.
		assertTrue(waitFor(() -> names(files).equals(Set.of("DCIM/", "MISC/")), 5000));
		// DCIM/ is opened from whichever of the two rows holds it.
		int dcim = ((FileAttr) files.getItemAtPosition(0)).getName().equals("DCIM/") ? 0 : 1;
		shadowOf(files).performItemClick(dcim);
		assertTrue(waitFor(() -> names(files).equals(Set.of("100MEDIA/")), 5000));
		f.findViewById(R.id.rebackPre).performClick();
		assertTrue(waitFor(() -> names(files).equals(Set.of("DCIM/", "MISC/")), 5000));
		f.findViewById(R.id.enterDir).performClick();
		assertTrue(waitFor(() -> names(files).equals(new HashSet<>(cam.files())), 5000));
		shadowOf(list).performItemClick(4); // one more photo on the card, then refresh
		assertTrue(waitFor(() -> cam.files().size() == photos + 2, 3000));
		f.findViewById(R.id.reFresh).performClick();
		// After refresh the listing holds the files from both photo commands.
		assertTrue(waitFor(() -> names(files).size() == photos + 2, 5000));
		String name = ((FileAttr) files.getItemAtPosition(0)).getName();
		// The long click is sent through the listener directly, and the delete is confirmed on the
		// negative button, as in the playback tests.
		files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The file must leave both the card and the browser's listing.
		assertTrue(waitFor(() -> !cam.files().contains(name) && !names(files).contains(name), 5000));
	}

	private static Set<String> names(ListView files) {
		// Order and repeats are dropped, so listings are compared by content only.
		Set<String> names = new HashSet<>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) names.add(((FileAttr) files.getItemAtPosition(i)).getName());
		return names;
	}
}
