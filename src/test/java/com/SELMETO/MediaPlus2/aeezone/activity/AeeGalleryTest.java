/*
 * Drives the aeezone gallery screens under Robolectric against a CameraStandIn camera. Each test
 * first makes sure the camera holds at least one MP4 and one JPG and empties the local gallery
 * folder. It then opens the main screen, the gallery chooser and a library screen in turn, handing
 * each the intent the previous one started. Selections, downloads and deletions are checked
 * through the shared AeeApplication lists (filesAee, need2DownloadFiles), the camera's own file
 * list and the files on disk. Every started controller is kept in one list so the @After hook can
 * tear down whatever a test left alive, and asynchronous results are polled with waitFor under a
 * time limit.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import static com.SELMETO.MediaPlus2.AppTestSupport.camera;
import static com.SELMETO.MediaPlus2.AppTestSupport.phoneOnWifi;
import static com.SELMETO.MediaPlus2.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.KjFamilyTest;
import com.SELMETO.MediaPlus2.KjMainActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus3.R;

import standin.CameraStandIn;

/** The aeezone gallery (camera and local files) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeeGalleryTest {

	/**
	 * Every controller started by start() or built by hand in a test is added here, so close() can
	 * reach it however the test ended.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			// Controllers a test already destroyed itself, as leavingWhileDownloadsWaitStopsThem
			// does, are skipped; the rest are driven through pause, stop and destroy in lifecycle
			// order.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the whole create, start and resume path, so the returned activity's views
		// can be clicked at once.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Camera buttons (shutter, record...) by command id, for files to browse. */
	private static void press(int... ids) throws Exception {
		// Each id becomes a JSON command with a fixed token of 2, sent one after another in
		// argument order.
		for (int id : ids) KjFamilyTest.cameraCommands("{\"msg_id\":" + id + ",\"token\":2}");
	}

	private static void deleteOnCamera(String name) throws Exception {
		// Sends command 1281 with the file's full path on the camera card; only the name is
		// appended, so name must be a bare file name from the camera listing.
		KjFamilyTest.cameraCommands("{\"msg_id\":1281,\"token\":2,\"param\":\"/tmp/SD0/DCIM/100MEDIA/" + name + "\"}");
	}

	/** The camera with at least one photo and one video on its card; an empty local gallery. */
	private static CameraStandIn cameraWithFiles() throws Exception {
		CameraStandIn cam = camera();
		phoneOnWifi("192.168.42.2");
		// Each command is sent only when its condition holds: 514 when the camera reports it is
		// recording, 513 then 514 when no MP4 is listed, and 769 when no JPG is.
		if (cam.isRecording()) press(514);
		if (cam.files().stream().noneMatch(f -> f.endsWith(".MP4"))) press(513, 514);
		if (cam.files().stream().noneMatch(f -> f.endsWith(".JPG"))) press(769);
		File gallery = new File(AeeConstants.AEE_GALLERY_PATH);
		gallery.mkdirs();
		// mkdirs just before gives listFiles a folder to list; every file in it is then deleted so
		// local listings and download checks start from an empty folder.
		for (File f : gallery.listFiles()) f.delete();
		return cam;
	}

	/** Opens the gallery chooser as the main and camera screens do, waiting for the camera listing. */
	private SelectLibraryActivity chooser(CameraStandIn cam) throws Exception {
		KjMainActivity main = start(KjMainActivity.class, null);
		// The camera connection must be up within 5 s before the gallery button is pressed.
		assertTrue(waitFor(() -> AeeApplication.getInstance().isConnect, 5000));
		main.findViewById(R.id.se_bt_gallery).performClick();
		// Robolectric does not launch the intent the click started, so it is taken from the main
		// screen's shadow and used to build the chooser by hand.
		SelectLibraryActivity sel = start(SelectLibraryActivity.class, shadowOf(main).getNextStartedActivity());
		// The chooser is ready only once filesAee holds as many entries as the camera lists.
		assertTrue(waitFor(() -> AeeApplication.getInstance().filesAee != null
				&& AeeApplication.getInstance().filesAee.size() == cam.files().size(), 5000));
		return sel;
	}

	private LibraryActivity library(SelectLibraryActivity sel, int row) {
		// row is the view id of the camera or local library row, such as R.id.rl_camera_library.
		sel.findViewById(row).performClick();
		return start(LibraryActivity.class, shadowOf(sel).getNextStartedActivity());
	}

	/** Clicks the grid cell of the file at index file (the grid also holds date headers and fillers). */
	static void clickFile(LibraryActivity lib, int file) throws Exception {
		// Grid positions and file indices differ because header and filler cells sit between
		// files. The adapter wrapper kept in the GridView's private mAdapter field is therefore
		// reached by reflection, and its translatePosition maps each grid position back to a file
		// position.
		GridView grid = lib.findViewById(R.id.library_gv);
		Field wrapperField = grid.getClass().getDeclaredField("mAdapter");
		wrapperField.setAccessible(true);
		Object wrapper = wrapperField.get(grid);
		Method translate = wrapper.getClass().getDeclaredMethod("translatePosition", int.class);
		translate.setAccessible(true);
		// Scans grid positions in order and clicks the first one whose translated mPosition equals
		// file.
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			Object pos = translate.invoke(wrapper, p);
			Field f = pos.getClass().getDeclaredField("mPosition");
			f.setAccessible(true);
			if (f.getInt(pos) == file) {
				// getChildAt takes an index among the views on screen, so the grid position is
				// shifted by the first visible position.
				grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, 0);
				return;
			}
		}
		// Reached when no grid position maps to the wanted index, for example an index past the
		// last file.
		throw new AssertionError("no cell for file " + file);
	}

	static byte[] cameraFile(String name) throws Exception {
		// Reads the bytes straight from the camera's HTTP server at AMBA_URL, apart from the app,
		// to serve as the expected content.
		try (InputStream in = new URL(AeeConstants.AMBA_URL + name).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void job10ChooserShowsNewestThumbnailsLibraryGroupsByDateSelectAndSelectAll() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		// A local photo copied from a camera JPG, with an older name and modification time, so the
		// local gallery is not empty and has a thumbnail to show.
		File old = new File(AeeConstants.AEE_GALLERY_PATH, "2020_01_02_030405_OLD.JPG");
		Files.write(old.toPath(), cameraFile(cam.files().stream().filter(f -> f.endsWith(".JPG")).findFirst().get()));
		old.setLastModified(1577934245000L);
		SelectLibraryActivity sel = chooser(cam);
		ImageView camIcon = sel.findViewById(R.id.iv_camera_library), localIcon = sel.findViewById(R.id.iv_local_library);
		// Both chooser icons start as the icon_lib_bg placeholder; each wait passes once a
		// drawable not created from that resource is set.
		assertTrue(waitFor(() -> camIcon.getDrawable() != null && shadowOf(camIcon.getDrawable()).getCreatedFromResId() != R.drawable.icon_lib_bg, 5000));
		assertTrue(waitFor(() -> localIcon.getDrawable() != null && shadowOf(localIcon.getDrawable()).getCreatedFromResId() != R.drawable.icon_lib_bg, 5000));
		LibraryActivity lib = library(sel, R.id.rl_camera_library);
		GridView grid = lib.findViewById(R.id.library_gv);
		int n = cam.files().size(), cols = grid.getNumColumns();
		// All camera files share one date, so the adapter holds one header row of cols cells plus
		// the files padded up to whole rows: with n = 5 and cols = 4 that is 4 + (5 + 3) / 4 * 4 =
		// 12.
		assertEquals(cols + (n + cols - 1) / cols * cols, grid.getAdapter().getCount()); // one date: a header row and the files
		// select_tv switches the grid to selection mode, so the click on file 0 marks it instead
		// of opening it.
		lib.findViewById(R.id.select_tv).performClick();
		clickFile(lib, 0);
		assertEquals(1, countSelected());
		// tv_done is then expected to mark every file, so all n entries of filesAee count as
		// selected.
		lib.findViewById(R.id.tv_done).performClick();
		assertEquals(n, countSelected());
	}

	private static int countSelected() {
		int s = 0;
		// Counts over the whole shared filesAee list, not only the cells on screen.
		for (FileAttr f : AeeApplication.getInstance().filesAee) s += f.isSelected() ? 1 : 0;
		return s;
	}

	/** The camera gallery with every file selected. */
	private LibraryActivity allSelected(CameraStandIn cam) throws Exception {
		// The same two clicks job10 uses to select every camera file: selection mode, then
		// tv_done.
		LibraryActivity lib = library(chooser(cam), R.id.rl_camera_library);
		lib.findViewById(R.id.select_tv).performClick();
		lib.findViewById(R.id.tv_done).performClick();
		return lib;
	}

	private static String state(ListView list, int row) {
		// Builds a fresh row from the adapter with no view to recycle, so the text reflects the
		// adapter's current data rather than a row on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_file_state)).getText().toString();
	}

	@Test
	public void job11DownloadSelectedFilesWithProgressIntoTheGallery() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		LibraryActivity lib = allSelected(cam);
		// library_right_iv with a camera selection starts the download screen, whose intent is
		// replayed into a new activity.
		lib.findViewById(R.id.library_right_iv).performClick();
		DownLoadActivity dl = start(DownLoadActivity.class, shadowOf(lib).getNextStartedActivity());
		ListView list = dl.findViewById(R.id.download_file_list);
		int n = cam.files().size();
		assertEquals(n, list.getAdapter().getCount());
		String done = dl.getString(R.string.load_finish);
		// Polls for up to 5 s until every one of the n rows shows the load_finish text.
		assertTrue(waitFor(() -> IntStream.range(0, n).allMatch(i -> done.equals(state(list, i))), 5000));
		// need2DownloadFiles is the shared list the download screen worked from. Each entry must
		// report a full byte count, and its saved copy under getSaveName must equal the camera's
		// bytes exactly.
		for (FileAttr f : AeeApplication.getInstance().need2DownloadFiles) {
			assertTrue(f.totalSize > 0 && f.currentSize == f.totalSize);
			assertArrayEquals(cameraFile(f.getName()), Files.readAllBytes(new File(AeeConstants.AEE_GALLERY_PATH, f.getSaveName()).toPath()));
		}
	}

	@Test
	public void downloadOfAFileGoneFromTheCameraFailsAndLeavesNothing() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		LibraryActivity lib = library(chooser(cam), R.id.rl_camera_library);
		lib.findViewById(R.id.select_tv).performClick();
		// Only file 0 is selected, so the download list has a single row, read below as row 0.
		clickFile(lib, 0);
		FileAttr gone = AeeApplication.getInstance().filesAee.get(0);
		deleteOnCamera(gone.getName()); // the listed file is removed on the camera before the download
		lib.findViewById(R.id.library_right_iv).performClick();
		DownLoadActivity dl = start(DownLoadActivity.class, shadowOf(lib).getNextStartedActivity());
		ListView list = dl.findViewById(R.id.download_file_list);
		assertTrue(waitFor(() -> dl.getString(R.string.load_fail).equals(state(list, 0)), 5000));
		File gallery = new File(AeeConstants.AEE_GALLERY_PATH);
		// cameraWithFiles emptied the gallery folder, so zero entries means the failed download
		// left no partial or temporary file behind.
		assertEquals(0, gallery.list().length);
	}

	@Test
	public void job12DeleteSelectedOnTheCamera() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		LibraryActivity lib = library(chooser(cam), R.id.rl_camera_library);
		lib.findViewById(R.id.select_tv).performClick();
		clickFile(lib, 0);
		clickFile(lib, 1);
		List<String> names = new ArrayList<>();
		// Names are taken before the delete, on the rule that clickFile indices 0 and 1 are
		// filesAee entries 0 and 1.
		for (int i = 0; i < 2; i++) names.add(AeeApplication.getInstance().filesAee.get(i).getName());
		int before = cam.files().size();
		lib.findViewById(R.id.library_delete_iv).performClick();
		// The delete button opens a confirmation dialog; nothing is deleted until its
		// confirmdelete_tv is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		// First the camera's own list must lose exactly two entries, neither of them a chosen
		// name; then the app's filesAee must shrink to match.
		assertTrue(waitFor(() -> cam.files().size() == before - 2, 5000));
		assertTrue(names.stream().noneMatch(cam.files()::contains));
		assertTrue(waitFor(() -> AeeApplication.getInstance().filesAee.size() == before - 2, 2000));
	}

	@Test
	public void deleteWhileTheCameraLinkIsDownEndsItsProgress() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		LibraryActivity lib = library(chooser(cam), R.id.rl_camera_library);
		lib.findViewById(R.id.select_tv).performClick();
		clickFile(lib, 0);
		AeeApplication.getInstance().isConnectCamera = false; // the link dropped
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		// The progress dialog shown for the delete must close within 3 s even though the camera is
		// reported as disconnected.
		assertTrue(waitFor(() -> !lib.mProgressDialog.isShowing(), 3000));
	}

	@Test
	public void job12ShareThenDeleteALocalFile() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		// The only file in the local gallery, copied from a camera JPG, so it is index 0 for
		// clickFile.
		File local = new File(AeeConstants.AEE_GALLERY_PATH, "2026_01_02_030405_IMG_0001.JPG");
		Files.write(local.toPath(), cameraFile(cam.files().stream().filter(f -> f.endsWith(".JPG")).findFirst().get()));
		LibraryActivity lib = library(chooser(cam), R.id.rl_local_library);
		lib.findViewById(R.id.select_tv).performClick();
		clickFile(lib, 0);
		lib.findViewById(R.id.library_right_iv).performClick();
		// In the local gallery library_right_iv shares instead of downloading: the started intent
		// is a chooser wrapping an ACTION_SEND whose stream is the file's Uri.
		Intent chooser = shadowOf(lib).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(local), send.getParcelableExtra(Intent.EXTRA_STREAM));
		lib.findViewById(R.id.library_delete_iv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmdelete_tv).performClick();
		// Deleting a local file removes it from the folder itself, polled for up to 3 s.
		assertTrue(waitFor(() -> !local.exists(), 3000));
	}

	@Test
	public void job13OpenACameraFileFullScreenAndSwipeToTheNext() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		LibraryActivity lib = library(chooser(cam), R.id.rl_camera_library);
		// Without selection mode a click opens the file full screen.
		clickFile(lib, 0);
		Intent open = shadowOf(lib).getNextStartedActivity();
		assertEquals(ShowPicOrVideoActivity.class.getName(), open.getComponent().getClassName());
		ShowPicOrVideoActivity show = start(ShowPicOrVideoActivity.class, open);
		// The cast requires the ViewPager to be the root view set on the activity.
		ViewPager pager = (ViewPager) ((ViewGroup) show.findViewById(android.R.id.content)).getChildAt(0);
		// One page per camera file.
		assertEquals(cam.files().size(), pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		List<FileAttr> files = AeeApplication.getInstance().filesAee;
		// Checks only the pages the pager has built around the current item. Video pages must
		// point at the camera URL of a listed file, and any other page is cast to ImageView and
		// must get a drawable within 3 s.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page instanceof VideoView) {
				String path = shadowOf((VideoView) page).getVideoPath();
				assertTrue(path, files.stream().anyMatch(f -> path.equals(AeeConstants.AMBA_URL + f.getName())));
			} else {
				assertTrue(waitFor(() -> ((ImageView) page).getDrawable() != null, 3000)); // the photo, fetched from the camera
			}
		}
	}

	@Test
	public void leavingWhileDownloadsWaitStopsThem() throws Exception {
		CameraStandIn cam = cameraWithFiles();
		LibraryActivity lib = allSelected(cam);
		lib.findViewById(R.id.library_right_iv).performClick();
		// Only create() runs, so the screen never resumes; it is still added to opened, and
		// close() skips it once it is destroyed.
		ActivityController<DownLoadActivity> c = Robolectric.buildActivity(DownLoadActivity.class, shadowOf(lib).getNextStartedActivity()).create();
		opened.add(c);
		// Copied before destroy so the checks below see the same entries whatever the screen does
		// to the shared list.
		List<FileAttr> files = new ArrayList<>(AeeApplication.getInstance().need2DownloadFiles);
		c.destroy(); // left at once, the downloads still waiting
		// waitFor on a condition that is never true is a plain 1 s pause, and its result is
		// ignored.
		waitFor(() -> false, 1000); // their callbacks come in
		// Every download that was still waiting must have dropped its cancelable handle.
		assertTrue(files.stream().allMatch(f -> f.cancelable == null));
	}

	/** The stand-in serves its small files at once, so the test runs the screen's message queue one task at a time. */
	@Test
	public void job11CancelOneThenCancelAllThroughTheBackDialog() throws Exception {
		// Extra photos are made until the camera lists at least six files, so several downloads
		// are in the list.
		CameraStandIn cam = cameraWithFiles();
		while (cam.files().size() < 6) press(769);
		LibraryActivity lib = allSelected(cam);
		lib.findViewById(R.id.library_right_iv).performClick();
		// Built with create() only, with its main looper tasks run by hand, so the test sees the
		// downloads' state changes one at a time.
		ActivityController<DownLoadActivity> c = Robolectric.buildActivity(DownLoadActivity.class, shadowOf(lib).getNextStartedActivity()).create();
		opened.add(c);
		DownLoadActivity dl = c.get();
		List<FileAttr> files = new ArrayList<>(AeeApplication.getInstance().need2DownloadFiles);
		// Robolectric's main looper shadow lets the test run queued tasks one by one.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (files.get(0).getDownLoadStatus() != 1 && !main.isIdle()) main.runOneTask(); // the first one waiting
		ListView list = dl.findViewById(R.id.download_file_list);
		// The cancel view of a freshly built row 0 acts on file 0's adapter entry, and its state
		// text must switch to load_cancel at once.
		list.getAdapter().getView(0, null, list).findViewById(R.id.download_cancel).performClick();
		assertEquals(dl.getString(R.string.load_cancel), state(list, 0));
		// Runs tasks, or sleeps 1 ms when the queue is empty, for at most 3 s until some file
		// reaches status 2, which the later comment calls a running download.
		long end = System.currentTimeMillis() + 3000;
		while (files.stream().noneMatch(f -> f.getDownLoadStatus() == 2) && System.currentTimeMillis() < end) {
			if (!main.isIdle()) main.runOneTask(); else Thread.sleep(1);
		}
		// Back is pressed while a download runs, so the screen must open a confirmation dialog
		// instead of finishing.
		dl.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dl.isFinishing()); // a download is running: asked first
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_tv).performClick();
		// Confirming with sure_tv finishes the screen.
		assertTrue(dl.isFinishing());
		// Right after confirming, each file must already be at status 3 or have no cancelable
		// left; within 3 s all of them must be at 3 or above.
		assertTrue(files.stream().allMatch(f -> f.getDownLoadStatus() == 3 || f.cancelable == null));
		assertTrue(waitFor(() -> files.stream().allMatch(f -> f.getDownLoadStatus() >= 3), 3000)); // each one ended
	}
}
