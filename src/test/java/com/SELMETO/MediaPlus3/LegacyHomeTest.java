/*
 * Tests the R package's home screen and the live view it opens against the camera that camera()
 * sets up for the app to talk to. openLiveView builds each screen from the intent the screen
 * before it started, because the test runner starts nothing by itself. openLiveView also records
 * every live view it builds in a static list. After each test, leaveCamera takes those views down
 * and then waits until the command channel is free. The tests read and set the application
 * singleton's token, isDo, appStatus and camera settings map, and one test hooks a logging handler
 * onto the shared command thread for a short time.
 */
package com.SELMETO.MediaPlus3;

import static com.SELMETO.MediaPlus2.AppTestSupport.camera;
import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.VideoPlayerActivity;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.playback.SelectSeriesLibraryActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.service.ControlThread;
import com.SELMETO.MediaPlus2.setting.CameraSettingActivity;
import com.SELMETO.MediaPlus2.setting.SettingActivity;
import com.SELMETO.MediaPlus2.utils.Constants;

import io.vov.vitamio.MediaPlayer;
import standin.CameraStandIn;

/** The R package's own home screen (MainActivity) and the live view it opens, on the legacy command layer. */
@RunWith(RobolectricTestRunner.class)
public class LegacyHomeTest {

	/**
	 * Holds every live view built by openLiveView so that leaveCamera can take it down. The list
	 * is static because openLiveView is static.
	 */
	private static final List<ActivityController<VideoPlayerActivity>> opened = new ArrayList<>();

	/**
	 * A live view left open keeps its status threads posting into the next test, and a command still
	 * waiting for its reply holds the command channel: its 3 s timeout is a main-looper message, which
	 * the next test would drop. So the looper runs until the channel is free.
	 */
	@After
	public void leaveCamera() throws Exception {
		// Each controller goes through pause, stop and destroy in the order Android uses. The list
		// is then cleared so that the next test starts with none.
		opened.forEach(c -> c.pause().stop().destroy());
		opened.clear();
		channelFree();
	}

	/**
	 * Reads ControlThread's private isPause flag by reflection and keeps waiting, for up to 5000
	 * ms, until there is no command thread or the flag is false.
	 */
	public static void channelFree() throws Exception {
		java.lang.reflect.Field busy = ControlThread.class.getDeclaredField("isPause");
		busy.setAccessible(true);
		waitFor(() -> {
			try {
				// A null conThread means no channel exists, and that counts as free. The
				// reflective read declares IllegalAccessException, which is rethrown unchecked
				// because the supplier cannot throw a checked exception.
				return ControlCMD.conThread == null || !busy.getBoolean(ControlCMD.conThread);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 5000);
	}

	@Test
	public void homeFollowsCameraLinkOpensSettingsAndAsksBeforeExit() throws Exception {
		// The camera is set up before the home screen is built, so the screen's link check has
		// something to find.
		camera();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		View notConnected = home.findViewById(R.id.not_connect_info);
		assertEquals(View.VISIBLE, notConnected.getVisibility());
		// The not-connected notice shows at first and must be gone within 5 s as the link comes
		// up. After that, the enter control is visible.
		assertTrue(waitFor(() -> notConnected.getVisibility() == View.GONE, 5000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.connect_status_enter).getVisibility());
		home.findViewById(R.id.set).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The first back press is consumed, because onKeyDown returns true. It shows the exit
		// toast and leaves the activity running.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(home.getString(R.string.exit_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	/**
	 * Polls for up to ms for the next activity that from started. getNextStartedActivity removes
	 * the intent from the queue and a later call returns null, so the lambda stores the intent it
	 * took in the one-element array.
	 */
	private static Intent next(Activity from, long ms) throws Exception {
		Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, ms));
		return started[0];
	}

	/**
	 * Opens the live view from the home screen as a user does and waits for its first status; the
	 * player is prepared, but no decoder reports a picture.
	 */
	static VideoPlayerActivity openLiveView() throws Exception {
		camera();
		// Registers 60000 ms of media with no preparation delay for the stream URL, so the player
		// can prepare it. lastDataSource is reset so that the later check sees only what this live
		// view sets.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.URL_RTSP), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer.lastDataSource = null;
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The show-video click is made only once the application holds a positive token.
		assertTrue(waitFor(() -> AeeApplication.getInstance().token > 0, 10000));
		home.findViewById(R.id.show_video).performClick();
		Intent open = next(home, 8000);
		assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
		// The intent that the home screen started is what builds the live view. It is also
		// recorded for leaveCamera.
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
		opened.add(controller);
		VideoPlayerActivity live = controller.get();
		TextView resolution = live.findViewById(R.id.resolution);
		// A non-empty resolution text shows that the first status has reached the screen.
		assertTrue(waitFor(() -> resolution.getText().length() > 0, 5000));
		return live;
	}

	@Test
	public void liveViewPlaysStreamShowsStatusTogglesBarsPausesResizesAndReconnects() throws Exception {
		VideoPlayerActivity live = openLiveView();
		assertEquals("rtsp://127.0.0.1/live", MediaPlayer.lastDataSource);
		assertEquals("1080 30P 16:9", ((TextView) live.findViewById(R.id.resolution)).getText().toString());
		View bars = live.findViewById(R.id.layout_view_title);
		// Taps on the video area toggle the title bars: the first tap hides them and the second
		// shows them again.
		live.findViewById(R.id.layout_view).performClick();
		assertEquals(View.GONE, bars.getVisibility());
		live.findViewById(R.id.layout_view).performClick();
		assertEquals(View.VISIBLE, bars.getVisibility());
		ImageView playPause = live.findViewById(R.id.video_player_playpause);
		// The play/pause icon is compared by the drawable resource it was created from. The first
		// click gives the pause selector and the second the play selector.
		playPause.performClick();
		assertEquals(R.drawable.ic_pause_selector, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertEquals(R.drawable.ic_play_selector, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		// A 1280x720 video size is reported before the size button is pressed. The surface is then
		// expected to be laid out 16:9 against the container height, within 1 pixel of rounding.
		// For example, a 720-high container gives a width of 1280.
		live.onVideoSizeChanged(null, 1280, 720);
		live.findViewById(R.id.video_player_size).performClick();
		View surface = ((ViewGroup) live.findViewById(R.id.main_surface)).getChildAt(0);
		assertEquals(live.findViewById(R.id.layout_view).getHeight() * 16 / 9, surface.getLayoutParams().width, 1);
		// the camera's "16777218" notice (the receive thread raises isDo) asks to reconnect
		AeeApplication.getInstance().isDo = true;
		// Waiting lets the app act on isDo, which it does by showing its reconnect dialog within 3
		// s.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
		// lastDataSource is cleared so that confirming the dialog has to set it again, which shows
		// the stream was reopened. The token must stay positive through the reconnect.
		MediaPlayer.lastDataSource = null;
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(waitFor(() -> MediaPlayer.lastDataSource != null, 6000));
		assertTrue(AeeApplication.getInstance().token > 0);
	}

	@Test
	public void liveBarsRecordSwitchToPhotoShootZoomAndOpenSettingsAndGallery() throws Exception {
		CameraStandIn cam = camera();
		// Video mode makes the operate button record. The mode is put back at the end of the test.
		cam.settings().put("get_dv_mode", "VIDEO");
		VideoPlayerActivity live = openLiveView();
		// The file count before recording. One recording and one photo should give files + 1 and
		// then files + 2.
		int files = cam.files().size();
		View operate = live.findViewById(R.id.operate), stop = live.findViewById(R.id.record_operate_stop);
		operate.performClick();
		// Recording is confirmed in two places: on the camera and by the recording layout becoming
		// visible.
		assertTrue(waitFor(() -> cam.isRecording() && live.findViewById(R.id.layout_record).getVisibility() == View.VISIBLE, 3000));
		stop.performClick();
		// Stop is enabled again only after the camera has stopped, and by then the new file must
		// exist.
		assertTrue(waitFor(() -> !cam.isRecording() && stop.isEnabled(), 3000));
		assertEquals(files + 1, cam.files().size());
		live.findViewById(R.id.operate_type).performClick();
		// The mode popup is the application's latest popup window. Picking photo changes the
		// camera's mode at once, as the next line checks.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo).performClick();
		assertEquals("PHOTO", cam.settings().get("get_dv_mode"));
		// The app's own settings map catches up later and operate is re-enabled, so both are
		// waited for before shooting.
		assertTrue(waitFor(() -> operate.isEnabled() && "PHOTO".equals(AeeApplication.getInstance().cameraSettingMap.get("get_dv_mode")), 3000));
		operate.performClick();
		assertTrue(waitFor(() -> cam.files().size() == files + 2, 3000));
		List<String> sent = new ArrayList<>(); // the command layer reports each command it writes (32779)
		// The callback's result is the result of the add, which is true, so matching messages
		// count as handled and all others return false. sent is only touched on the main looper,
		// where this handler runs.
		Handler log = new Handler(Looper.getMainLooper(), m -> m.what == 32779 && sent.add((String) m.obj));
		ControlCMD.conThread.addHandler(log);
		live.findViewById(R.id.ptz_magnify).performClick();
		live.findViewById(R.id.ptz_reduce).performClick();
		// Each anyMatch scans the whole list, so both message ids must have been written, in
		// either order.
		assertTrue(waitFor(() -> sent.stream().anyMatch(j -> j.contains("\"msg_id\":28")) && sent.stream().anyMatch(j -> j.contains("\"msg_id\":27")), 3000));
		// The handler is removed so that it does not stay on the shared command thread after this
		// test.
		ControlCMD.conThread.removeHandler(log);
		live.findViewById(R.id.play_set).performClick();
		// The settings screen is started on the click itself, so no wait is given. The replay
		// screen may take up to 5 s.
		assertEquals(CameraSettingActivity.class.getName(), next(live, 0).getComponent().getClassName());
		live.findViewById(R.id.replay).performClick();
		assertEquals(SelectSeriesLibraryActivity.class.getName(), next(live, 5000).getComponent().getClassName());
		cam.settings().put("get_dv_mode", "VIDEO"); // as the camera started
	}

	@Test
	public void recordStartRefusedByCameraKeepsShutterAndSaysCardFull() throws Exception {
		CameraStandIn cam = camera();
		cam.settings().put("get_dv_mode", "VIDEO");
		VideoPlayerActivity live = openLiveView();
		// The token is kept so that the finally block stops the recording with the same session
		// even if an assertion fails.
		int token = AeeApplication.getInstance().token;
		ControlCMD.getInstance().cmd(new SendMsg(Constants.AMBA_RECORD_START, token, null, null)); // recording from the camera's own button
		try {
			live.findViewById(R.id.operate).performClick();
			// The toast text and appStatus 1 must hold together within 2 s.
			assertTrue(waitFor(() -> live.getString(R.string.card_full).equals(ShadowToast.getTextOfLatestToast())
					&& AeeApplication.getInstance().appStatus == 1, 2000));
			// After the refusal, the shutter stays visible and the bottom bar does not think it is
			// recording.
			assertEquals(View.VISIBLE, live.findViewById(R.id.operate).getVisibility());
			assertFalse(live.viewBottomOperate.isRecord());
		} finally {
			// Stopping in finally leaves the camera idle for the tests that follow, which share
			// it.
			ControlCMD.getInstance().cmd(new SendMsg(Constants.AMBA_RECORD_STOP, token, null, null));
		}
	}
}
