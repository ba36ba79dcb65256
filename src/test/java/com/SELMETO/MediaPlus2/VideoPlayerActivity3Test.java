/*
 * Drives the third camera screen against a camera object that records settings, files and
 * recording state. connect() and settle() are shared with the settings screen tests. Each test
 * opens the screen and then acts through its views. Camera replies arrive asynchronously, so every
 * check polls with waitFor up to 5000 ms. The controller is kept in a field so that @After can
 * tear the activity down even when an assertion fails.
 */
package com.SELMETO.MediaPlus2;

import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static com.SELMETO.MediaPlus2.setting.SettingScreensTest.connect;
import static com.SELMETO.MediaPlus2.setting.SettingScreensTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.playback.SelectSeriesLibraryActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.setting.CameraSettingActivity2;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.AEEPlayView;

import standin.CameraStandIn;

/** The third camera screen, started by intent, against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivity3Test {

	/**
	 * Set by each test that builds the screen; null means nothing needs tearing down.
	 */
	private ActivityController<VideoPlayerActivity3> open;

	@After
	public void close() throws Exception {
		// Running pause, stop and destroy in order lets the activity release its connection before
		// settle() runs for the next test.
		if (open != null) open.pause().stop().destroy();
		settle();
	}

	/** Opens the photo-type popup and picks one of its entries. */
	private static void photoType(VideoPlayerActivity3 a, int entry) {
		a.findViewById(R.id.iv_photo_mode).performClick();
		// The popup is found through the application shadow because the screen keeps no public
		// reference to it.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(entry).performClick();
		// Picking an entry must also dismiss the popup.
		assertTrue(!pop.isShowing());
	}

	@Test
	public void job6PreviewPhotoTypesShotBurstRecordGalleryAndSettings() throws Exception {
		CameraStandIn cam = connect();
		// These settings are seeded before the screen opens, so its first status query already
		// sees video mode and a battery value of 95.
		cam.settings().put("get_dv_mode", "VIDEO");
		cam.settings().put("photo_shot_mode", "photo_shot_03");
		cam.settings().put("get_dv_bat", "95");
		open = Robolectric.buildActivity(VideoPlayerActivity3.class).setup();
		VideoPlayerActivity3 a = open.get();
		ViewGroup surface = a.findViewById(R.id.rtsp_surface);
		// The player view is expected as the last child of the surface container.
		assertTrue(surface.getChildAt(surface.getChildCount() - 1) instanceof AEEPlayView);
		assertEquals("VIDEO", AeeApplication.getInstance().cameraSettingMap.get("get_dv_mode"));
		ImageView battery = a.findViewById(R.id.iv_camera_battery);
		// A reported battery of 95 must select the full icon, icn_battery_100.
		assertTrue(waitFor(() -> "1080 30P 16:9".equals(((TextView) a.findViewById(R.id.tv_cam_resolution)).getText().toString())
				&& battery.getDrawable() != null && shadowOf(battery.getDrawable()).getCreatedFromResId() == R.drawable.icn_battery_100, 5000));
		View operate = a.findViewById(R.id.iv_operate);
		// File counts below are checked against this baseline: one more after the recording, two
		// after a single shot, five after the burst.
		int files = cam.files().size();
		operate.performClick(); // record
		assertTrue(waitFor(cam::isRecording, 5000));
		assertEquals(View.VISIBLE, operate.getVisibility());
		TextView time = a.findViewById(R.id.tv_video_time);
		View dot = a.findViewById(R.id.record_point);
		assertTrue(waitFor(() -> !"00:00:00".equals(time.getText().toString()) && dot.getVisibility() == View.VISIBLE, 5000));
		a.findViewById(R.id.iv_camera_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening settings while recording is refused with a toast instead of starting the screen.
		assertEquals(a.getString(R.string.please_stop_record), ShadowToast.getTextOfLatestToast());
		operate.performClick(); // stop
		assertTrue(waitFor(() -> !cam.isRecording() && cam.files().size() == files + 1
				&& "00:00:00".equals(time.getText().toString()) && dot.getVisibility() == View.INVISIBLE, 5000));
		photoType(a, R.id.tv_signal_shot);
		// Choosing single shot switches the camera itself into PHOTO mode.
		assertTrue(waitFor(() -> "PHOTO".equals(cam.settings().get("get_dv_mode")), 5000));
		operate.performClick();
		assertTrue(waitFor(() -> cam.files().size() == files + 2, 5000));
		// The shutter stays disabled after a shot and is enabled again within 2800 ms of looper
		// time.
		assertTrue(!operate.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
		assertTrue(operate.isEnabled());
		photoType(a, R.id.tv_brust_mode);
		operate.performClick();
		// A burst is expected to add three files, raising the count from files + 2 to files + 5.
		assertTrue(waitFor(() -> cam.files().size() == files + 5, 5000));
		// Lets pending delayed work from the burst run out before the gallery is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		a.findViewById(R.id.iv_libary).performClick();
		SeriesFamilyTest.next(a, SelectSeriesLibraryActivity.class);
		List<String> names = new ArrayList<>();
		for (FileContent f : AeeApplication.getInstance().fileslist) names.add(f.getName());
		// The gallery list must match the camera's file names in the same order.
		assertEquals(cam.files(), names);
		a.findViewById(R.id.iv_camera_setting).performClick();
		assertEquals(CameraSettingActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The screen opened on a camera in video mode, its first status shown. */
	private VideoPlayerActivity3 opened(CameraStandIn cam) throws Exception {
		cam.settings().put("get_dv_mode", "VIDEO");
		open = Robolectric.buildActivity(VideoPlayerActivity3.class).setup();
		VideoPlayerActivity3 a = open.get();
		// A non-empty resolution label marks that the first status reply has been applied.
		assertTrue(waitFor(() -> ((TextView) a.findViewById(R.id.tv_cam_resolution)).getText().length() > 0, 5000));
		return a;
	}

	@Test
	public void videoModeAfterAPhotoTypeRecordsOnTheShutter() throws Exception {
		CameraStandIn cam = connect();
		VideoPlayerActivity3 a = opened(cam);
		photoType(a, R.id.tv_signal_shot);
		assertTrue(waitFor(() -> "PHOTO".equals(cam.settings().get("get_dv_mode")), 5000));
		a.findViewById(R.id.iv_video_mode).performClick();
		assertTrue(waitFor(() -> "VIDEO".equals(cam.settings().get("get_dv_mode")), 5000));
		a.findViewById(R.id.iv_operate).performClick();
		// The finally block stops recording even if the assertion fails, so the camera is not left
		// recording for later tests.
		try {
			assertTrue(waitFor(cam::isRecording, 5000));
		} finally {
			a.findViewById(R.id.iv_operate).performClick(); // stop
			waitFor(() -> !cam.isRecording(), 5000);
		}
	}

	@Test
	public void photoTypeTellsTheSettingsScreenPhotoMode() throws Exception {
		VideoPlayerActivity3 a = opened(connect());
		photoType(a, R.id.tv_signal_shot);
		a.findViewById(R.id.iv_camera_setting).performClick();
		// The extra defaults to 0 here, so a value of 1 can only come from the screen reporting
		// photo mode.
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("currentMode", 0));
	}

	@Test
	public void intervalShotGivesTheControlsBack() throws Exception {
		VideoPlayerActivity3 a = opened(connect());
		photoType(a, R.id.tv_interval_mode);
		View operate = a.findViewById(R.id.iv_operate);
		operate.performClick();
		assertTrue(!operate.isEnabled());
		// Interval mode disables the shutter at once; both the shutter and the gallery button must
		// come back on their own.
		assertTrue(waitFor(() -> operate.isEnabled() && a.findViewById(R.id.iv_libary).isEnabled(), 5000));
	}

	@Test
	public void recordStartRefusedByCameraGivesTheControlsBack() throws Exception {
		CameraStandIn cam = connect();
		VideoPlayerActivity3 a = opened(cam);
		int token = AeeApplication.getInstance().token;
		// Recording is started outside the screen, so the screen's own start request meets a
		// camera that is already recording.
		ControlCMD.getInstance().cmd(new SendMsg(Constants.AMBA_RECORD_START, token, null, null)); // from the camera's own button
		try {
			a.findViewById(R.id.iv_operate).performClick();
			assertTrue(waitFor(() -> a.findViewById(R.id.iv_video_mode).isEnabled() && a.findViewById(R.id.iv_libary).isEnabled(), 5000));
			// After the refusal the shutter must show the idle video icon rather than a recording
			// state.
			assertEquals(R.drawable.btn_video_mode, shadowOf(((ImageView) a.findViewById(R.id.iv_operate)).getDrawable()).getCreatedFromResId());
		} finally {
			// Stops the recording started from outside so that later tests find the camera idle.
			ControlCMD.getInstance().cmd(new SendMsg(Constants.AMBA_RECORD_STOP, token, null, null));
		}
	}
}
