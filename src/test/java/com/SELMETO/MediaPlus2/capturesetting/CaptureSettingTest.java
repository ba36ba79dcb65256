/*
 * Drives the camera option picker (SelectNormalActivity) and the Wi-Fi name screen
 * (SSIDSettingActivity) under Robolectric, using connection and view helpers shared from
 * SettingScreensTest. Each test sets state on the CameraStandIn camera or in the app, opens a
 * screen, clicks rows or fills fields, and then polls toasts, the camera's settings and the
 * wifi.conf the camera serves over HTTP. One screen is held at a time in open, which the @After
 * hook tears down before settle(). The Wi-Fi tests also use the camera's control and data sockets
 * directly to put a crafted wifi.conf on its card.
 */
package com.SELMETO.MediaPlus2.capturesetting;

import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static com.SELMETO.MediaPlus2.setting.SettingScreensTest.connect;
import static com.SELMETO.MediaPlus2.setting.SettingScreensTest.settle;
import static com.SELMETO.MediaPlus2.setting.SettingScreensTest.liveViewLoaded;
import static com.SELMETO.MediaPlus2.setting.SettingScreensTest.selected;
import static com.SELMETO.MediaPlus2.setting.SettingScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.utils.MySharedPreferences;
import com.SELMETO.MediaPlus3.R;

import standin.CameraStandIn;

/** The option picker and the camera Wi-Fi name screen against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CaptureSettingTest {

	/**
	 * The screen currently open; pick() destroys the previous one before replacing it.
	 */
	private ActivityController<?> open;

	@After
	public void close() throws Exception {
		// Destroys whatever screen the test left open before settle() runs.
		if (open != null) open.pause().stop().destroy();
		settle();
	}

	/** The picker for a flag, as a camera settings row opens it, once its rows are built. */
	private ViewGroup pick(int fromFlag) throws Exception {
		if (open != null) open.pause().stop().destroy();
		// fromFlag tells the picker which setting to list; the first test pairs each numeric flag
		// with its config key.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectNormalActivity.class).putExtra("fromFlag", fromFlag);
		ActivityController<SelectNormalActivity> c = Robolectric.buildActivity(SelectNormalActivity.class, i).setup();
		open = c;
		ViewGroup rows = c.get().findViewById(R.id.tableView);
		// Rows are filled asynchronously, so the picker is returned only once at least one row
		// exists, or the test fails after 5 s.
		assertTrue(waitFor(() -> rows.getChildCount() > 0, 5000));
		return rows;
	}

	@Test
	public void job3ListsEachFlagsOptionsAppliesCameraSystemTypeAndOwnChoices() throws Exception {
		CameraStandIn cam = connect();
		cam.settings().put("video_resolution", "1920x1080 30P 16:9");
		cam.settings().put("setup_system_type", "setup_system_type_nts");
		liveViewLoaded();
		// Each pair is a picker flag and the camera config key whose options that picker lists.
		String[][] flags = {{"32774", "video_resolution"}, {"32775", "video_fov"}, {"32776", "photo_size"}, {"32777", "photo_shot_mode"},
				{"32784", "setup_key_tone"}, {"32785", "setup_selflamp"}, {"32789", "language"}, {"32788", "setup_system_type"}};
		ViewGroup rows = null;
		for (String[] f : flags) {
			// The picker marks the row of AeeApplication.value, so that value is set to the
			// camera's current one before each picker opens.
			AeeApplication.getInstance().value = cam.settings().get(f[1]);
			rows = pick(Integer.parseInt(f[0]));
			String[] options = ParseConfig.ConfigHash.get(f[1]).option;
			assertEquals(f[1], options.length, rows.getChildCount());
			// The marked row must be the index of the current value in the config's option list;
			// indexOf gives -1 for a value not in the list.
			assertEquals(f[1], Arrays.asList(options).indexOf(cam.settings().get(f[1])), selected(rows));
		}
		// After the loop, rows is the last picker, setup_system_type, whose two rows read NTSC and
		// PAL.
		assertEquals("NTSC\nPAL\n", text(rows));
		rows.getChildAt(1).performClick(); // PAL: set, encoding stopped, the config read again, encoding started
		// One wait of up to 8 s covers the camera setting, the re-read config and the Done toast
		// together.
		assertTrue(waitFor(() -> "setup_system_type_pal".equals(cam.settings().get("setup_system_type"))
				&& ParseConfig.ConfigHash.get("setup_system_type") != null
				&& "setup_system_type_pal".equals(ParseConfig.ConfigHash.get("setup_system_type").stateVal)
				&& "Done".equals(ShadowToast.getTextOfLatestToast()), 8000));
		AeeApplication.getInstance().value = "1920x1080 30P 16:9";
		// Row 0 of the video_resolution options is expected to be the 3840x2160 value, so picking
		// it moves the camera off the preset 1920x1080 one.
		pick(32774).getChildAt(0).performClick();
		assertTrue(waitFor(() -> "3840x2160 30P 16:9".equals(cam.settings().get("video_resolution")), 5000));
		// Flag 32771 is kept in the parameter_unit preference rather than on the camera; it is
		// preset to 0 here, and reopening the picker must mark the stored row.
		MySharedPreferences.putInt("parameter_unit", 0);
		pick(32771).getChildAt(1).performClick();
		assertEquals(1, MySharedPreferences.getInt("parameter_unit"));
		assertEquals(1, selected(pick(32771)));
	}

	@Test
	public void job3ReadOnlySettingIsRefusedAndNotSent() throws Exception {
		CameraStandIn cam = connect();
		cam.settings().put("video_fov", "video_fov_wid");
		liveViewLoaded();
		// The permission is changed in the parsed config after loading, so the picker sees the key
		// as read-only.
		ParseConfig.ConfigHash.get("video_fov").permission = "readonly"; // as the camera's config reports it
		AeeApplication.getInstance().value = "video_fov_wid";
		ViewGroup rows = pick(32775);
		// The click on row 2 must be refused with the settable toast, keep row 0 marked and leave
		// the camera unchanged.
		rows.getChildAt(2).performClick();
		String refused = RuntimeEnvironment.getApplication().getString(R.string.settable);
		assertTrue(waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(0, selected(rows));
		assertEquals("video_fov_wid", cam.settings().get("video_fov"));
	}

	@Test
	public void job3RefusedChoiceIsReportedAndTheCurrentRowMarkedAgain() throws Exception {
		CameraStandIn cam = connect();
		cam.settings().put("video_fov", "video_fov_wid");
		liveViewLoaded();
		AeeApplication.getInstance().value = "video_fov_wid";
		cam.settings().remove("video_fov"); // the camera refuses to set it
		try {
			ViewGroup rows = pick(32775);
			rows.getChildAt(2).performClick();
			// The row is marked as soon as it is clicked, before the camera answers.
			assertEquals(2, selected(rows));
			// The camera's failure comes back as the toast Failed:-3, after which the mark returns
			// to row 0.
			assertTrue(waitFor(() -> "Failed:-3".equals(ShadowToast.getTextOfLatestToast()) && selected(rows) == 0, 5000));
		} finally {
			// Restored in finally so the camera keeps video_fov for later tests even when an
			// assertion fails.
			cam.settings().put("video_fov", "video_fov_wid");
		}
	}

	/** The camera's wifi.conf as served on its web server. */
	private static Properties wifiConf() throws Exception {
		// Parsed as Java properties, so the AP_SSID and AP_PASSWD lines read as keys.
		Properties p = new Properties();
		try (InputStream in = new URL("http://127.0.0.1/MISC/wifi.conf").openStream()) {
			p.load(in);
		}
		return p;
	}

	private SSIDSettingActivity ssidScreen() throws Exception {
		ActivityController<SSIDSettingActivity> c = Robolectric.buildActivity(SSIDSettingActivity.class).setup();
		open = c;
		String ssid = wifiConf().getProperty("AP_SSID");
		TextView shown = c.get().findViewById(R.id.current_ssid);
		// The screen has loaded wifi.conf once it shows the same AP_SSID the camera serves.
		assertTrue(waitFor(() -> ssid.equals(shown.getText().toString()), 5000));
		return c.get();
	}

	private static void save(SSIDSettingActivity a, String... fields) {
		// fields fill, in order, the new name, the current password, the new password and its
		// confirmation; fewer than four fields throw.
		int[] ids = {R.id.new_ssid, R.id.current_password, R.id.new_password_a, R.id.confirm_password};
		for (int k = 0; k < ids.length; k++) ((EditText) a.findViewById(ids[k])).setText(fields[k]);
		a.findViewById(R.id.save).performClick();
	}

	@Test
	public void job4ReadsWifiConfSendsNewNameAndPasswordRestartsWifi() throws Exception {
		CameraStandIn cam = connect();
		SSIDSettingActivity a = ssidScreen();
		// The current password is the camera's own AP_PASSWD, and the new password is typed the
		// same twice.
		save(a, "t14-cam", wifiConf().getProperty("AP_PASSWD"), "t14-pass-1", "t14-pass-1");
		assertTrue(waitFor(() -> a.getString(R.string.wifi_restart).equals(ShadowToast.getTextOfLatestToast()), 8000));
		String put = new String(cam.lastPutFile(), StandardCharsets.UTF_8);
		// lastPutFile holds the bytes the screen uploaded; both new lines must be in it, and the
		// served wifi.conf must now carry the new name.
		assertTrue(put, put.contains("AP_SSID=t14-cam") && put.contains("AP_PASSWD=t14-pass-1"));
		assertEquals("t14-cam", wifiConf().getProperty("AP_SSID"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void job4EmptyShortWrongOrUnchangedFieldsAreRefused() throws Exception {
		CameraStandIn cam = connect();
		SSIDSettingActivity a = ssidScreen();
		Properties conf = wifiConf();
		String ssid = conf.getProperty("AP_SSID"), pass = conf.getProperty("AP_PASSWD");
		// Each case breaks one check in turn: an empty name, a 7 character password, a wrong
		// current password, a confirmation differing in its last letter, and values equal to the
		// current ones.
		String[][] cases = {{"", pass, "abcdefgh", "abcdefgh"}, {"x", pass, "abcdefg", "abcdefg"}, {"x", "wrong-pass", "abcdefgh", "abcdefgh"},
				{"x", pass, "abcdefgh", "abcdefgX"}, {ssid, pass, pass, pass}};
		// Toasts are listed in the same order as the cases.
		int[] toasts = {R.string.new_ssid_is_empty, R.string.password_is_too_short, R.string.current_password_is_wrong,
				R.string.password_is_not_consistent, R.string.current_configuration_of_unmodified};
		// assertEquals on arrays compares references, so the check after the loop holds only if
		// lastPutFile still returns the same array object as before the refused saves.
		byte[] before = cam.lastPutFile();
		for (int k = 0; k < cases.length; k++) {
			save(a, cases[k]);
			String want = a.getString(toasts[k]);
			assertTrue(want, waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()), 2000));
		}
		assertEquals(before, cam.lastPutFile());
		// The served name is also unchanged.
		assertEquals(ssid, wifiConf().getProperty("AP_SSID"));
	}

	/** A camera file's bytes as served on its web server. */
	private static byte[] cameraFile(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1/" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Reads the camera's control channel until marker has come. */
	private static void readUntil(InputStream in, String marker) throws Exception {
		StringBuilder got = new StringBuilder();
		// Appends each byte as a char until marker appears in the text or the stream ends; with
		// the caller's 5 s socket timeout, a silent camera makes read throw.
		for (int b; !got.toString().contains(marker) && (b = in.read()) != -1; ) got.append((char) b);
	}

	/** Puts a file on the camera's card as any client of the camera does: put_file on 7878, the bytes on 8787. */
	private static void putOnCamera(String path, byte[] data) throws Exception {
		// Two sockets are needed: the control channel carries the 1286 request and the completion
		// notice, and the data channel carries the bytes.
		try (Socket c = new Socket("127.0.0.1", CameraStandIn.CONTROL_PORT)) {
			c.setSoTimeout(5000);
			c.getOutputStream().write(("{\"msg_id\":1286,\"token\":2,\"param\":\"/tmp/fuse_d/" + path + "\"}").getBytes(StandardCharsets.UTF_8));
			// The data socket is opened only after the camera has answered with a message
			// containing 1286.
			readUntil(c.getInputStream(), "1286");
			// Closing the data socket at the end of this block ends the transfer, after which the
			// control channel reports put_file_complete.
			try (Socket d = new Socket("127.0.0.1", CameraStandIn.DATA_PORT)) {
				d.getOutputStream().write(data);
			}
			readUntil(c.getInputStream(), "put_file_complete");
		}
	}

	@Test
	public void job4WifiConfLargerThanOneReadIsReadWhole() throws Exception {
		connect();
		byte[] old = cameraFile("MISC/wifi.conf");
		StringBuilder conf = new StringBuilder();
		while (conf.length() < 1 << 20) conf.append("# a comment line of the camera's wifi.conf\n");
		// Comment lines are added until the text reaches 1 << 20 = 1,048,576 characters, which
		// pushes the real settings, AP_SSID among them, past the first megabyte.
		putOnCamera("MISC/wifi.conf", conf.append(new String(old, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8));
		try {
			ssidScreen(); // the SSID, on the file's last lines, is shown
		} finally {
			// The original file is put back even if the screen check fails, so later tests read
			// the normal wifi.conf.
			putOnCamera("MISC/wifi.conf", old);
		}
	}

	@Test
	public void job4WifiConfWhoseMd5StartsWithZeroIsConfirmedByTheCamera() throws Exception {
		connect();
		SSIDSettingActivity a = ssidScreen();
		String conf = new String(cameraFile("MISC/wifi.conf"), StandardCharsets.UTF_8), ssid = null;
		// Tries names zero-md5-cam-0, -1 and so on, rebuilding the whole file each time with the
		// AP_SSID and AP_PASSWD lines replaced and every line ended by a newline.
		for (int n = 0; ssid == null; n++) { // the file the screen sends back, with a new name picked so that its MD5 starts with 0
			StringBuilder sent = new StringBuilder();
			for (String line : conf.split("\n")) {
				sent.append(line.startsWith("AP_SSID=") ? "AP_SSID=zero-md5-cam-" + n : line.startsWith("AP_PASSWD=") ? "AP_PASSWD=zero-md5-pass" : line).append('\n');
			}
			// Masking the first digest byte with 0xF0 keeps its high four bits, so a name is taken
			// when the hex MD5 starts with 0; about one name in 16 qualifies.
			if ((MessageDigest.getInstance("MD5").digest(sent.toString().getBytes(StandardCharsets.UTF_8))[0] & 0xF0) == 0) ssid = "zero-md5-cam-" + n;
		}
		// Saving that name and password makes the screen send the file just rebuilt, so the camera
		// has to confirm a checksum with a leading zero for the restart toast and the new name to
		// appear.
		save(a, ssid, wifiConf().getProperty("AP_PASSWD"), "zero-md5-pass", "zero-md5-pass");
		assertTrue(waitFor(() -> a.getString(R.string.wifi_restart).equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(ssid, wifiConf().getProperty("AP_SSID"));
	}
}
