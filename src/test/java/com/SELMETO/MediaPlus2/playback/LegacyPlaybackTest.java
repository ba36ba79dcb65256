/*
 * Drives the app's legacy playback screens under Robolectric against the CameraStandIn returned by
 * camera(). openPlayBack boots the home screen, waits for a session token and sends photo and
 * record commands. It then follows the "see pictures" button into PlayBackActivity, which the
 * camera tests use to switch to the remote list, check and download files, or open the newest JPG
 * or MP4 through showNewest and delete it with confirmDialog. The local tests first write files
 * with localFiles, then reach the grid and the ImageShowActivity or InternetVideoActivity viewers
 * through tapInLocalGrid and confirm deletes with confirmAlert. State passes between screens
 * through PlayBackActivity's static lists and AeeApplication's file lists, and leaveCamera runs
 * after every test.
 */
package com.SELMETO.MediaPlus2.playback;

import static com.SELMETO.MediaPlus2.AppTestSupport.camera;
import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.vov.vitamio.MediaPlayer;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.photoview.ImageViewActivity;
import com.SELMETO.MediaPlus2.photoview.VideoViewActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus3.MainActivity;
import com.SELMETO.MediaPlus3.R;

import standin.CameraStandIn;

/** The legacy gallery below the R package's home screen: camera files over HTTP and the phone's own files. */
@RunWith(RobolectricTestRunner.class)
public class LegacyPlaybackTest {

	/** See LegacyHomeTest.leaveCamera. */
	@After
	public void leaveCamera() throws Exception {
		// Runs after each test whatever its outcome, so the next test starts from a free channel.
		com.SELMETO.MediaPlus3.LegacyHomeTest.channelFree();
	}

	/**
	 * Polls the shadow of from until an activity start is queued or ms run out, and fails the test
	 * on timeout; getNextStartedActivity removes the intent it returns, so the one-slot array
	 * keeps the intent that satisfied the check instead of asking a second time.
	 */
	static Intent next(Activity from, long ms) throws Exception {
		Intent[] started = new Intent[1];
		assertTrue(waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, ms));
		return started[0];
	}

	/** Home screen → "see pictures": the HTTP scan of the card, then the playback screen. */
	static PlayBackActivity openPlayBack() throws Exception {
		camera();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits up to 10 s for a positive token, because each command below is built with it.
		assertTrue(waitFor(() -> AeeApplication.getInstance().token > 0, 10000));
		// Taking a photo and starting then stopping a recording is what gives showNewest camera
		// files ending in .JPG and .MP4 to look up.
		for (int id : new int[] {Constants.AMBA_TAKE_PHOTO, Constants.AMBA_RECORD_START, Constants.AMBA_RECORD_STOP}) {
			ControlCMD.getInstance().cmd(new SendMsg(id, AeeApplication.getInstance().token, null, null));
		}
		home.findViewById(R.id.see_picture).performClick();
		// The click starts the playback screen through the home activity, so its intent is read
		// from the home shadow.
		Intent open = next(home, 5000);
		assertEquals(PlayBackActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(PlayBackActivity.class, open).setup().get();
	}

	@Test
	public void cameraFilesListSwitchSelectAllAndDownloadIntoGallery() throws Exception {
		CameraStandIn cam = camera();
		PlayBackActivity back = openPlayBack();
		ListView list = back.findViewById(R.id.listView);
		// The remote list starts hidden and the local photo tile starts shown, until
		// btn_remote_push switches the view.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, back.findViewById(R.id.photo).getVisibility());
		back.findViewById(R.id.btn_remote_push).performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		List<String> files = cam.files();
		// One adapter row per camera file.
		assertEquals(files.size(), list.getAdapter().getCount());
		// populateItems creates the row views; without it getChildAt(0) has no child to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// checkDowns is PlayBackActivity's static list of checked row positions, so clicking row 0
		// leaves exactly [0].
		assertEquals(List.of(0), PlayBackActivity.checkDowns);
		back.findViewById(R.id.cbSelectAll).performClick();
		// Select-all puts every row position into checkDowns.
		assertEquals(files.size(), PlayBackActivity.checkDowns.size());
		// Removes earlier copies in AEE_GALLERY_PATH/100 so that a non-empty file afterwards can
		// only come from this download.
		files.forEach(f -> new File(Constants.AEE_GALLERY_PATH + "/100/" + f).delete());
		back.findViewById(R.id.btdownFile).performClick();
		// The download finishes off the click, so the test polls for up to 5 s until every file
		// has content.
		assertTrue(waitFor(() -> files.stream().allMatch(f -> new File(Constants.AEE_GALLERY_PATH + "/100/" + f).length() > 0), 5000));
		back.findViewById(R.id.btn_local_normal).performClick();
		assertEquals(View.GONE, list.getVisibility());
	}

	/** Presses the row's "show" button of the newest camera file with that extension. */
	private static Intent showNewest(PlayBackActivity back, CameraStandIn cam, String ext) throws Exception {
		// reduce((a, b) -> b) keeps the last matching name in the order cam.files() returns; get()
		// throws if the card has no file with that extension.
		String name = cam.files().stream().filter(f -> f.endsWith(ext)).reduce((a, b) -> b).get();
		ListView list = back.findViewById(R.id.listView);
		// The remote list must be shown and populated before its row views and their btdisplay
		// buttons exist.
		back.findViewById(R.id.btn_remote_push).performClick();
		shadowOf(list).populateItems();
		// Every row whose FileContent name equals name has its show button pressed; only the first
		// started intent is checked below.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileContent) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.getChildAt(i).findViewById(R.id.btdisplay).performClick();
			}
		}
		// A wait of 0 means the show button must already have started the viewer by the time it
		// returns.
		Intent open = next(back, 0);
		assertEquals(name, open.getStringExtra("fileName"));
		// The viewer gets the bare file name plus its full URL, built as AMBA_URL followed by the
		// name.
		assertEquals(Constants.AMBA_URL + name, open.getStringExtra("fileURL"));
		return open;
	}

	private static void confirmDialog() {
		// The app's own dialog layout carries the OK button, so it is found by id on the latest
		// dialog rather than through an AlertDialog button slot.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
	}

	@Test
	public void cameraPhotoZoomsAndDeletesCameraVideoPlaysPausesAndDeletes() throws Exception {
		CameraStandIn cam = camera();
		PlayBackActivity back = openPlayBack();
		Intent open = showNewest(back, cam, ".JPG");
		assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());
		ImageViewActivity photo = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
		ImageView image = photo.findViewById(R.id.photoViewd);
		// The photo is loaded asynchronously, so the test polls up to 5 s for a drawable before
		// touching it.
		assertTrue(waitFor(() -> image.getDrawable() != null, 5000));
		// Copied now so that the later comparison sees the matrix as it was before the taps.
		android.graphics.Matrix before = new android.graphics.Matrix(image.getImageMatrix());
		long t = SystemClock.uptimeMillis();
		// Each pair is {action, time offset}, with 0 as ACTION_DOWN and 1 as ACTION_UP, all at
		// (100, 100): down at 0 ms, up at 50, down at 150, up at 200 is two taps 150 ms apart, a
		// double tap that must change the image matrix.
		for (int[] e : new int[][] {{0, 0}, {1, 50}, {0, 150}, {1, 200}}) {
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 100, 100, 0));
		}
		assertTrue(waitFor(() -> !image.getImageMatrix().equals(before), 2000));
		// The row count is read before the delete so the list can be checked for exactly one row
		// fewer.
		int rows = ((ListView) back.findViewById(R.id.listView)).getAdapter().getCount();
		photo.findViewById(R.id.delete_image).performClick();
		confirmDialog();
		// The viewer closes only after the camera answers the delete, hence the 3 s poll.
		assertTrue(waitFor(() -> photo.isFinishing(), 3000));
		assertTrue(!cam.files().contains(open.getStringExtra("fileName")));
		assertEquals(rows - 1, ((ListView) back.findViewById(R.id.listView)).getAdapter().getCount());

		open = showNewest(back, cam, ".MP4");
		assertEquals(VideoViewActivity.class.getName(), open.getComponent().getClassName());
		// Registers a 5 s clip for the video URL with ShadowMediaPlayer so the player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(open.getStringExtra("fileURL")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
		ImageView playPause = video.findViewById(R.id.play_or_pause);
		video.findViewById(R.id.play).performClick();
		// The vitamio MediaPlayer class records the source it was last given in lastDataSource,
		// which shows the play button loaded the camera URL.
		assertEquals(open.getStringExtra("fileURL"), MediaPlayer.lastDataSource);
		// Runs the tasks posted to the main looper during preparation before the video size is
		// reported.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		video.onVideoSizeChanged(null, 1280, 720); // what the decoder reports
		// While playing, the large play button is hidden; pausing through play_or_pause shows it
		// again.
		assertEquals(View.GONE, video.findViewById(R.id.play).getVisibility());
		playPause.performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.play).getVisibility());
		video.findViewById(R.id.delete).performClick();
		confirmDialog();
		// As with the photo, the viewer finishes only after the camera confirms, and the file is
		// then gone from the card.
		assertTrue(waitFor(() -> video.isFinishing(), 3000));
		assertTrue(!cam.files().contains(open.getStringExtra("fileName")));
	}

	@Test
	public void deletingACameraPhotoKeepsTheCheckedRowOnItsFile() throws Exception {
		CameraStandIn cam = camera();
		PlayBackActivity back = openPlayBack();
		Intent open = showNewest(back, cam, ".JPG");
		ListView list = back.findViewById(R.id.listView);
		// The last row is chosen and checked to differ from the photo about to be deleted, so the
		// check sits on a different file from the one removed.
		int last = list.getAdapter().getCount() - 1;
		String kept = ((FileContent) list.getAdapter().getItem(last)).getName();
		assertTrue(!kept.equals(open.getStringExtra("fileName")));
		// Checks that row before the delete, which changes the list the checked position refers
		// to.
		list.performItemClick(list.getChildAt(last), last, 0);
		ImageViewActivity photo = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
		photo.findViewById(R.id.delete_image).performClick();
		confirmDialog();
		assertTrue(waitFor(() -> photo.isFinishing(), 3000));
		File copy = new File(Constants.AEE_GALLERY_PATH + "/100/" + kept);
		// With its gallery copy removed, the copy reappears only if the download still fetches the
		// file kept, not whichever file now sits at the old position.
		copy.delete();
		back.findViewById(R.id.btdownFile).performClick();
		assertTrue(waitFor(() -> copy.length() > 0, 5000));
	}

	@Test
	public void cameraVideoThatCannotBeOpenedSaysFailed() throws Exception {
		CameraStandIn cam = camera();
		Intent open = showNewest(openPlayBack(), cam, ".MP4");
		// Makes the player throw an IOException for this URL, so play must end in the failed toast
		// instead of playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(open.getStringExtra("fileURL")), new java.io.IOException("unreachable"));
		VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, open).setup().get();
		video.findViewById(R.id.play).performClick();
		assertTrue(waitFor(() -> video.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()), 2000));
	}

	/** Files as the download leaves them in the gallery folder (and one the phone's camera made). */
	static File[] localFiles(String dir, String... names) throws Exception {
		// Writes each named file under dir, creating the folder when missing; the four bytes start
		// with the JPEG marker 0xFF 0xD8 whatever the extension, and existing files are
		// overwritten.
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(dir, names[i]);
			files[i].getParentFile().mkdirs();
			Files.write(files[i].toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2});
		}
		return files;
	}

	@Test
	public void localPhotosGridSelectAllShareFirstAndDelete() throws Exception {
		// Two files go into the folder the downloads use and one into GALLERY_PATH, so each tile
		// has a file of its own to find.
		File[] mine = localFiles(Constants.AEE_GALLERY_PATH + "/100", "L1.JPG", "L2.JPG");
		localFiles(Constants.GALLERY_PATH, "P1.MP4");
		PlayBackActivity back = openPlayBack();
		// The scan of both folders fills PlayBackActivity's static lists asynchronously:
		// localFiles must hold P1.MP4 and localRemoteFiles L2.JPG.
		assertTrue(waitFor(() -> PlayBackActivity.localFiles != null && PlayBackActivity.localFiles.stream().anyMatch(f -> f.getName().equals("P1.MP4"))
				&& PlayBackActivity.localRemoteFiles.stream().anyMatch(f -> f.getName().equals("L2.JPG")), 3000));
		back.findViewById(R.id.layout_video).performClick();
		Intent open = next(back, 0);
		// The video tile starts its screen with type 3 and fills AeeApplication's files only from
		// GALLERY_PATH.
		assertEquals(3, open.getIntExtra("type", 0));
		assertTrue(AeeApplication.getInstance().files.stream().allMatch(f -> f.getUri().startsWith(Constants.GALLERY_PATH)));
		back.findViewById(R.id.layout_photo).performClick();
		open = next(back, 0);
		// The photo tile uses type 2, and the grid it opens shows one cell per entry of
		// localRemoteFiles.
		assertEquals(2, open.getIntExtra("type", 0));
		RemoteFileManagerActivity grid = Robolectric.buildActivity(RemoteFileManagerActivity.class, open).setup().get();
		int count = PlayBackActivity.localRemoteFiles.size();
		assertEquals(count, grid.fileGrid.getAdapter().getCount());
		grid.findViewById(R.id.change_selected).performClick();
		// change_selected switches the grid into selection mode, which shows the bottom bar with
		// share and delete.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.layout_play_bottom).getVisibility());
		grid.titleLeft.performClick();
		grid.findViewById(R.id.share).performClick();
		// The share button starts a chooser; the ACTION_SEND it wraps sits in EXTRA_INTENT and
		// carries the first file's path as EXTRA_STREAM.
		Intent share = next(grid, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(AeeApplication.getInstance().files.get(0).getUri(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		grid.findViewById(R.id.delete).performClick();
		// Sleeps in 20 ms steps, at most 150 times or 3 s, until both files are deleted, rather
		// than using waitFor.
		for (int i = 0; i < 150 && (mine[0].exists() || mine[1].exists()); i++) Thread.sleep(20); // main looper held
		// An extra 200 ms pause after the files are gone, before the layout pass below.
		Thread.sleep(200);
		grid.fileGrid.layout(0, 0, 480, 800); // a layout pass while the worker finishes
		// The grid empties once the delete has run, and neither file remains on disk.
		assertTrue(waitFor(() -> grid.fileGrid.getAdapter().getCount() == 0, 3000));
		assertTrue(!mine[0].exists() && !mine[1].exists());
	}

	/** Playback → local photos tile → the grid (type 2) over the gallery folder, then a tap on the named file. */
	private static Intent tapInLocalGrid(String name) throws Exception {
		PlayBackActivity back = openPlayBack();
		// Waits until the scan has put name into localRemoteFiles, since the grid is built from
		// that list.
		assertTrue(waitFor(() -> PlayBackActivity.localRemoteFiles != null
				&& PlayBackActivity.localRemoteFiles.stream().anyMatch(f -> f.getName().equals(name)), 3000));
		back.findViewById(R.id.layout_photo).performClick();
		RemoteFileManagerActivity grid = Robolectric.buildActivity(RemoteFileManagerActivity.class, next(back, 0)).setup().get();
		for (int i = 0; i < grid.fileGrid.getAdapter().getCount(); i++) {
			// Each cell is built straight from the adapter, as the grid has no laid-out children;
			// cell i matches entry i of AeeApplication's files list.
			View cell = grid.fileGrid.getAdapter().getView(i, null, grid.fileGrid);
			if (AeeApplication.getInstance().files.get(i).getName().equals(name)) {
				cell.findViewById(R.id.arc_hf_file_icon).performClick();
			}
		}
		// The tap on the icon starts the matching viewer from the grid, and its intent is returned
		// for the test to build.
		return next(grid, 0);
	}

	/** The delete question's confirm button (the app puts it on the negative side). */
	private static void confirmAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper lets the work the confirm button posts finish before the test
		// checks the files.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String title(Activity a) {
		// Reads the viewer's title view, which shows the position as current/total.
		return ((TextView) a.findViewById(android.support.v4.R.id.title)).getText().toString();
	}

	@Test
	public void localPhotoViewerSwipesSharesAndDeletes() throws Exception {
		File[] mine = localFiles(Constants.AEE_GALLERY_PATH + "/100", "S1.JPG", "S2.JPG");
		Intent open = tapInLocalGrid("S2.JPG");
		ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, open).setup().get();
		int count = AeeApplication.getInstance().photoFiles.size();
		// Defaults to -1 when the grid sent no position, which would then fail the lookup below.
		int at = open.getIntExtra("position", -1);
		assertEquals(mine[1].getPath(), AeeApplication.getInstance().photoFiles.get(at).getUri());
		// The title is 1-based: a photo at index 1 of 3 reads "2/3".
		assertEquals((at + 1) + "/" + count, title(show));
		// The download button is hidden for files already on the phone.
		assertEquals(View.GONE, show.findViewById(R.id.download).getVisibility());
		((android.support.v4.view.ViewPager) show.findViewById(R.id.viewpager)).setCurrentItem((at + 1) % count);
		// Paging to the next photo wraps with the modulo: from index count-1 the pager moves to 0
		// and the title reads "1/count".
		assertEquals(((at + 1) % count + 1) + "/" + count, title(show));
		String shown = AeeApplication.getInstance().photoFiles.get((at + 1) % count).getUri();
		show.findViewById(R.id.share).performClick();
		Intent share = next(show, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(shown, ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		show.findViewById(R.id.delete).performClick();
		confirmAlert();
		// The delete removes the photo now on screen, the one after the tapped one, not the tapped
		// file.
		assertTrue(!new File(shown).exists());
		assertEquals(count - 1, AeeApplication.getInstance().photoFiles.size());
		// Only the denominator is checked, since the position shown after a delete depends on
		// where the pager lands.
		assertTrue(title(show).endsWith("/" + (count - 1)));
	}

	@Test
	public void localVideoPlaysPausesSeeksStepsSharesAndDeletes() throws Exception {
		File[] mine = localFiles(Constants.AEE_GALLERY_PATH + "/100", "V1.MP4", "V2.MP4");
		for (File f : mine) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///" + f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		Intent open = tapInLocalGrid("V1.MP4");
		InternetVideoActivity video = Robolectric.buildActivity(InternetVideoActivity.class, open).setup().get();
		int count = AeeApplication.getInstance().videoFiles.size(), at = open.getIntExtra("position", -1);
		assertEquals(mine[0].getPath(), AeeApplication.getInstance().videoFiles.get(at).getUri());
		View play = video.findViewById(R.id.play);
		play.performClick();
		assertEquals("file:///" + mine[0].getPath(), MediaPlayer.lastDataSource);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		video.onVideoSizeChanged(null, 1280, 720); // what the decoder reports
		TextView total = video.findViewById(R.id.totalTime), time = video.findViewById(R.id.playTime);
		// The 60000 ms duration shows as "1:00" once the player has prepared and the size is
		// reported.
		assertTrue(waitFor(() -> total.getText().toString().equals("1:00"), 3000));
		SeekBar seek = video.findViewById(R.id.seekBar1);
		// The seek bar's listener is driven by hand: start, progress 50, stop, as a drag would
		// deliver it.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		drag.onProgressChanged(seek, 50, true);
		drag.onStopTrackingTouch(seek);
		// Only the leading "0:3" is checked, so any play time from 0:30 to 0:39 passes after the
		// seek to progress 50.
		assertTrue(waitFor(() -> time.getText().toString().startsWith("0:3"), 3000));
		video.findViewById(R.id.play_or_pause).performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		video.findViewById(R.id.next).performClick();
		// next moves one entry forward and wraps: at the last index of 2 videos it goes back to
		// index 0.
		int second = (at + 1) % count;
		assertEquals((second + 1) + "/" + count, title(video));
		assertEquals("file:///" + AeeApplication.getInstance().videoFiles.get(second).getUri(), MediaPlayer.lastDataSource);
		video.findViewById(R.id.pre).performClick();
		// pre moves back to the tapped video, which the player loads again.
		assertEquals("file:///" + mine[0].getPath(), MediaPlayer.lastDataSource);
		video.findViewById(R.id.share).performClick();
		Intent share = next(video, 0).getParcelableExtra(Intent.EXTRA_INTENT);
		// Share sends the file currently shown, which is the first video again after pre.
		assertEquals(mine[0].getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		video.findViewById(R.id.delete).performClick();
		confirmAlert();
		assertTrue(!mine[0].exists());
		// The delete removes the file and its entry from AeeApplication's videoFiles.
		assertEquals(count - 1, AeeApplication.getInstance().videoFiles.size());
	}

	@Test
	public void deletingThePlayingVideoThenPlayLoadsTheNextOne() throws Exception {
		File[] mine = localFiles(Constants.AEE_GALLERY_PATH + "/100", "W1.MP4", "W2.MP4");
		for (File f : mine) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///" + f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		Intent open = tapInLocalGrid("W1.MP4");
		InternetVideoActivity video = Robolectric.buildActivity(InternetVideoActivity.class, open).setup().get();
		int at = open.getIntExtra("position", -1);
		video.findViewById(R.id.play).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		video.onVideoSizeChanged(null, 1280, 720); // what the decoder reports
		video.findViewById(R.id.delete).performClick();
		confirmAlert();
		var left = AeeApplication.getInstance().videoFiles;
		// After the delete the entry that moved into the same index plays next, or index 0 when
		// the deleted one was last: with 2 videos and at = 1, one remains, 1 < 1 fails, and index
		// 0 is expected.
		String next = "file:///" + left.get(at < left.size() ? at : 0).getUri();
		video.findViewById(R.id.play).performClick();
		assertEquals(next, MediaPlayer.lastDataSource);
	}

	@Test
	public void downloadNeedsACheckedFileAndARefusedDeleteKeepsThePhoto() throws Exception {
		CameraStandIn cam = camera();
		PlayBackActivity back = openPlayBack();
		// With nothing checked, the download button only shows the cbSelectInfo toast, which the
		// looper run lets appear.
		PlayBackActivity.checkDowns.clear();
		back.findViewById(R.id.btdownFile).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(back.getString(R.string.cbSelectInfo), ShadowToast.getTextOfLatestToast());
		Intent open = showNewest(back, cam, ".JPG");
		ImageViewActivity photo = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
		String name = open.getStringExtra("fileName");
		ControlCMD.getInstance().cmd(new SendMsg(Constants.AMBA_DEL_FILE, "DCIM/100MEDIA/" + name, null)); // gone from the card meanwhile
		assertTrue(!cam.files().contains(name));
		// Rows are counted before the failing delete to show the list keeps its row.
		int rows = ((ListView) back.findViewById(R.id.listView)).getAdapter().getCount();
		photo.findViewById(R.id.delete_image).performClick();
		confirmDialog();
		// The viewer's own delete now fails at the camera, so it shows the failed toast, stays
		// open and leaves the playback list unchanged.
		assertTrue(waitFor(() -> photo.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(!photo.isFinishing());
		assertEquals(rows, ((ListView) back.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
