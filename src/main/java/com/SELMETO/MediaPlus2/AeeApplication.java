/*
 * Application subclass that holds process-wide shared state. It keeps a static instance set in
 * onCreate, static camera client handles that initClint copies from the current camera, and many
 * public flags and file lists that other screens read and write. onCreate first applies a saved
 * locale preference. It then creates the gallery and download directories and initialises the
 * HTTP, sharing and image-loading libraries. downLoadFile starts an HTTP download whose callbacks
 * rewrite the entry at a given position in fileslist and refresh PlayBackActivity's adapter, so
 * that list and the adapter must stay index-aligned. Activities register through addActivity so
 * that returnToMainActivity or returnToProductActivity can later finish them.
 */
package com.SELMETO.MediaPlus2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.aeezone.bean.FlightAData;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.playback.PlayBackActivity;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.SortFiles;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamInfo;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.lannotix.wificam.customer.ICatchWificamState;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.BitmapCache;
import org.xutils.x;

public class AeeApplication extends Application implements Handler.Callback {

	/**
	 * Camera event codes; all values in this block are distinct.
	 */
	public static final int EVENT_BATTERY_ELETRIC_CHANGED = 0x1001;
	public static final int EVENT_SD_CARD_FULL = 0x1002;
	public static final int EVENT_VIDEO_OFF = 0x1003;
	public static final int EVENT_CAPTURE_COMPLETED = 0x1004;
	public static final int EVENT_CAPTURE_START = 0x1005;
	public static final int EVENT_FILE_ADDED = 0x1006;
	public static final int EVENT_VIDEO_ON = 0x1007;
	public static final int EVENT_CONNECTION_FAILURE = 0x1008;
	public static final int EVENT_TIME_LAPSE_STOP = 0x1009;
	public static final int EVENT_SERVER_STREAM_ERROR = 0x100a;
	public static final int EVENT_VIDEO_RECORDING_TIME = 0x100b;
	public static final int EVENT_FILE_DOWNLOAD = 0x110c;
	public static final int EVENT_FW_UPDATE_COMPLETED = 0x110d;
	public static final int EVENT_FW_UPDATE_POWEROFF = 0x110e;
	public static final int EVENT_NO_SD_CARD = 0x110f;

	/**
	 * Values stored in pbMode and returned by getOperationStatus.
	 */
	public static final int MODE_PLAYBACK = 0x1;
	public static final int MODE_OPERATION = 0x2;
	public static final int MESSAGE_AWAKE_ONE_CAMERA = 0x2001;
	public static final int MESSAGE_REMOVE_CAMERA = 0x2002;
	public static final int MESSAGE_REMOVE_ALL_CAMERA = 0x2003;
	public static final int MESSAGE_AWAKE_ALL_CAMERA = 0x2004;
	public static final int MESSAGE_UPDATE_UI_BURST_ICON = 0x2005;
	public static final int MESSAGE_UPDATE_UI_WHITE_BALANCE_ICON = 0x2006;
	public static final int MESSAGE_UPDATE_UI_IMAGE_SIZE = 0x2007;
	public static final int MESSAGE_UPDATE_UI_VIDEO_SIZE = 0x2008;
	public static final int MESSAGE_UPDATE_UI_CAPTURE_DELAY = 0x2009;
	public static final int MESSAGE_SETTING_TIMELAPSE_STILL_MODE = 0x200f;
	public static final int MESSAGE_SETTING_TIMELAPSE_VIDEO_MODE = 0x2010;
	public static final int MESSAGE_LOAD_BITMAP_SUCCESS = 0x0a;
	public static final int MESSAGE_LOAD_BITMAP_FAILED = 0x0b;
	public static final int MESSAGE_ALL_TASKS_DONE = 0x0c;
	public static final int WIFI_DISCONNECT_CODE = -200;
	public static final int MESSAGE_FORMAT_SUCCESS = 0x200a;
	public static final int MESSAGE_FORMAT_FAILED = 0x200b;
	public static final int MESSAGE_FORMAT_SD_START = 0x200c;
	public static final int MESSAGE_CAMERA_SEARCH_SELECTED = 0x2025;
	public static final int MESSAGE_CAMERA_SCAN_TIME_OUT = 0x2027;
	public static final int MESSAGE_ZOOM_COMPLETED = 0x2011;
	public static final int MESSAGE_GET_NEW_CAMERA = 0x2012;
	public static final int MESSAGE_UPDATE_UI_SLOW_MOTION = 0x2013;
	public static final int MESSAGE_UPDATE_UI_UPSIDE_DOWN = 0x2014;
	public static final int MESSAGE_AUTO_DOWNLOAD_COMPLETED = 0x2015;
	public static final int MESSAGE_UPDATE_FW_SUCCESS = 0x2016;
	public static final int MESSAGE_UPDATE_FW_FAILED = 0x2017;
	public static final int MESSAGE_UPDATE_FW_POWEROFF = 0x2018;

	public static final int MESSAGE_DELETE_CAMERA = 0x201a;
	public static final int MESSAGE_RETURN_LOCAL_PHOTO_VIEW = 0x2019;
	public static final int MESSAGE_UPDATE_VIDEOPB_BAR = 0x2019;
	public static final String WIFILIST_SORT_WITH_STARTSTRING = "SBC";
	public static final String CAMERA_FILTER = "WDV8000";
	public static final String CAMERA_PASSWORD = "1234567890";
	/**
	 * Static and process-wide; it starts in playback mode until some screen assigns it.
	 */
	public static int pbMode = MODE_PLAYBACK;
	/**
	 * The client handles are static so any class can reach them without the Application instance;
	 * initClint fills them from the current camera.
	 */
	public static ICatchWificamPlayback currentphotoPlaybackClint;
	public static ICatchWificamInfo currentInfoClint;
	private MyCamera currentCamera;
	private List<MyCamera> cameraList = new LinkedList<MyCamera>();

	private List<ICatchFile> fileList;

	private Activity activity;
	private String ssid;
	public static ICatchWificamControl currentActionClint;
	public static ICatchWificamVideoPlayback currentPlaybackClint;
	public static ICatchWificamPreview currentpreviewStreamClint;
	public static ICatchWificamProperty currentPropertiesClint;
	public static ICatchWificamState currentStateClint;

	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there; it stays null
	 * until onCreate has run.
	 */
	private static Handler mHandler;

	/**
	 * Positions in this list are the positions the download callbacks pass to changeprogress and
	 * changeName.
	 */
	public List<FileContent> fileslist = new ArrayList<FileContent>();
	public List<FileContent> preFileslist = new ArrayList<FileContent>();
	public boolean isDo = false;
	public boolean isReadFinish = false;
	public boolean isDualStream = true;
	public boolean isDualStreamVideo = false;
	public boolean isConnect = false;
	public int token = -1000;
	public boolean isInit = false;
	public boolean isOL60S = false;
	public List<FileAttr> photoFiles;
	public List<FileAttr> videoFiles;
	public List<FileAttr> files;
	public int appStatus = 0;
	/**
	 * Lowered by one on each successful download and never taken below zero.
	 */
	public static int curdown = 0;
	public static int maxdown = 10;
	public static int type;
	public boolean isConnectCamera = false;
	private static BitmapUtils bitmapUtils;
	public boolean isFromat = false;
	public ArrayList<String> localLibFileList = new ArrayList<String>();
	public static final boolean isFirstCdFileDirectory = true;
	public static boolean isSdCardExist = true;
	public boolean isHeart = true;
	public boolean setSystemTime = false;
	public boolean isFastShotMode = false;
	public boolean setLookBack = false;
	public boolean session = false;
	public int iErrorCount = 0;
	public boolean photoToken = false;

	public boolean setMode = false;

	public boolean takePhotoSuccess = false;
	public boolean isRestVF = false;
	public boolean setBitRate = false;
	public boolean setVideoStamp = false;
	public boolean setPhotoStamp = false;
	public int gimbalLockStateFlag = 0;
	public boolean sendFile = false;
	public boolean isPutFile = false;
	public String value;
	public boolean videoStart = false;
	public boolean videoStop = false;
	public static boolean isSupportAutoReconnection = false;
	public boolean isStopVF;
	public boolean clearAppcacheRu = false;

	public Map<String, String[]> listMap;
	public Map<String, String> cameraSettingMap = null;
	/**
	 * Assigned in onCreate; static accessors return null before that.
	 */
	private static AeeApplication instance;
	public FlightAData fdata;
	public boolean isA7Mode = false;
	public int iTotalNum = 0;
	public int iCurrentNum = 0;
	public boolean bCardFull = false;
	public boolean bNoCard = false;

	public boolean bConnectDrone = false;

	public String strSSID = "";
	public String strLastPath = "/tmp/fuse_d/DCIM/100MEDIA/";
	/**
	 * Built once when the Application object is constructed, from the "camera.host" system
	 * property or its fallback, so later changes to the property are not seen.
	 */
	public String strDownload = "http://" + System.getProperty("camera.host", "192.168.42.1") + "/DCIM/100MEDIA/";

	public long iMainThreadId = 0L;

	public static Map<String, ImageView> checkViews = new HashMap<String, ImageView>();
	public static boolean forbidAudioOutput = false;
	public static boolean enableSoftwareDecoder = false;
	public long ConnectTime = 0l;
	public boolean bGetPara = false;
	public boolean setGensor = false;
	public int isEnterProduct = -1;
	 public static boolean autoDownloadAllow = false;
	 public static float autoDownloadSizeLimit = 1.0f;
	 public static final String UPDATEFW_FILENAME =
	 "/sdcard/SportCamResoure/sphost.BRN";
	 public static final String PROPERTY_CFG =
	 "/SportCamResoure/netconfig.properties";
	 public static final String CAMERA_CONNECTINFO_DATEBASE_NAME =
			 "camerainfo_db42.db";
	 public static final int CAMERA_SLOTSQLITE_VERSION = 1;
	 public static final String AUTO_DOWNLOAD_PATH = "/DCIM/WCMapp3/";
	 
	// get the context
	public Context getContext() {
		// Returns the activity last passed to setCurrentApp, not the Application; it is null until
		// that call.
		return activity;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	// for universal image loader
	private void initImageLoader() {
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Call after setCurrentCamera. With no current camera it does nothing and the static handles
	 * keep their previous values.
	 */
	public void initClint() {
		if (currentCamera != null) {
			currentPropertiesClint = currentCamera.getCameraPropertyClint();
			currentActionClint = currentCamera.getcameraActionClient();
			currentStateClint = currentCamera.getCameraStateClint();
			currentpreviewStreamClint = currentCamera.getpreviewStreamClient();
			currentphotoPlaybackClint = currentCamera.getplaybackClient();
			currentInfoClint = currentCamera.getCameraInfoClint();
			currentInfoClint = currentCamera.getCameraInfoClint();
		}
	}

	public static int getOperationStatus() {
		return pbMode;
	}

	public List<MyCamera> getCameraList() {
		return this.cameraList;
	}

	public void setCurrentApp(Activity activity) {
		this.activity = activity;
	}

	public boolean setFileList(List<ICatchFile> fileList) {
		this.fileList = fileList;
		return true;
	}

	public List<ICatchFile> getFileList() {
		// Both branches yield the same field, so the result is the stored list or null.
		return (this.fileList == null) ? null : this.fileList;
	}

	public Activity getCurrentApp() {
		return this.activity;
	}

	public MyCamera getCurrentCamera() {
		return this.currentCamera;
	}

	public static AeeApplication getInstance() {
		// Before onCreate has assigned instance, a stack trace is printed to show the caller, and
		// null is still returned.
		if (instance == null) {

			try {
				throw new Exception("Application is null!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();

		// The Handler binds to the main looper because onCreate runs on the main thread;
		// handleMessage does not consume its messages.
		mHandler = new Handler(AeeApplication.this);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// An unset preference gives the empty string, and then the system locale is left
		// untouched.
		String lang = preferences.getString("set_locale", "");
		if (lang != null && !lang.equals("")) {
			Locale locale = null;
			// "zh-TW" is tested before the general "zh" prefix so it is not caught by the
			// simplified-Chinese branch; "zh-CN" maps to Locale.CHINA.
			if (lang.equals("zh-TW")) {
				locale = Locale.TRADITIONAL_CHINESE;
			} else if (lang.startsWith("zh")) {
				locale = Locale.CHINA;
			} else if (lang.equals("pt-BR")) {
				locale = new Locale("pt", "BR");
			} else if (lang.equals("bn-IN") || lang.startsWith("bn")) {
				locale = new Locale("bn", "IN");
			} else {

				// Other tags keep only the language part; for example, "fr-CA" becomes "fr" and
				// gives new Locale("fr").
				if (lang.contains("-")) {
					int position = lang.indexOf('-');
					lang = lang.substring(0, position);
				}

				locale = new Locale(lang);
			}
			// Changes both the JVM default and the base context's resources, so resources loaded
			// after this use the chosen language; updateConfiguration is deprecated, hence the
			// suppression.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}

		// Set after the locale step, so getInstance or getAppResources called earlier still see
		// null.
		instance = this;

		if (fdata == null) {
			fdata = new FlightAData();
		}

		// Directories are created before the libraries are initialised.
		createSDFile();

		x.Ext.init(this);
		MobSDK.init(this);

		initImageLoader();
		
	}

	/**
	 * Creates each of the five directories only when it is missing; the result of mkdirs is not
	 * checked, so a failure is silent.
	 */
	private void createSDFile() {
		File file = new File(AeeConstants.AEE_GALLERY_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(AeeConstants.AEE_GALLERY_TEMP);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		File file2 = new File(AeeConstants.DOWNLOAD_PATH);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		File file3 = new File(AeeConstants.FW_UPDATE_PATH);
		if (!file3.exists()) {
			file3.mkdirs();
		}
		File file4 = new File(AeeConstants.AEES91_GALLERY_PATH);
		if (!file4.exists()) {
			file4.mkdirs();
		}
	}

	/**
	 * Lazily builds one static BitmapUtils that every caller shares, with a 50 MiB memory cache
	 * (52,428,800 bytes) and a 300 MiB disk cache.
	 */
	public BitmapUtils getBitmapUtils() {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this, Constants.DISKCACHEPATH,
					50 * 1024 * 1024, 300 * 1024 * 1024);
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
			bitmapUtils.configDefaultShowOriginal(false);
			bitmapUtils.configThreadPoolSize(5);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_aee);

			// RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory used by
			// decoded thumbnails.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		}
		return bitmapUtils;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Frees decoded video frames that are held in the player's bitmap cache.
		BitmapCache.getInstance().clear();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message unhandled by this callback.
		return false;
	}

	public static Context getAppContext() {
		return AeeApplication.instance;
	}

	public static Resources getAppResources() {
		// Returns null before onCreate instead of failing.
		if (instance == null)
			return null;

		return instance.getResources();
	}

	public List<Activity> activitys;

	public List<Activity> getActivitys() {
		return activitys;
	}

	public void setActivitys(List<Activity> activitys) {
		this.activitys = activitys;
	}

	public void addActivity(Activity activity) {
		// Created on first registration. Duplicates are not checked, so the same activity can
		// appear twice.
		if (activitys == null) {
			activitys = new ArrayList<Activity>();
		}
		activitys.add(activity);
	}

	public void returnToMainActivity() {
		// Requires at least one addActivity call, because the list is null until then. Finished
		// activities stay in the list.
		for (Activity activity : activitys) {
			if (activity != null
					&& !activity.getClass().getName()
							.contains("SplashActivity")) {
				activity.finish();
			}
		}
	}

	public void returnToProductActivity() {
		// Finishes what stands above the device family's main screen (and the splash screens).
		for (Activity activity : activitys) {
			// Compares the simple class name, so splash screens and every class whose name ends in
			// "MainActivity" are kept open.
			String name = activity == null ? "" : activity.getClass().getSimpleName();
			if (activity != null && !name.contains("SplashActivity") && !name.endsWith("MainActivity")) {
				activity.finish();
			}
		}

	}

	public static void downLoadFile(final String url, final String filename,
			final int position) {
		try {
			final HttpUtils http = new HttpUtils();
			// The directory name is the three characters before "MEDIA" in the URL; for example,
			// ".../DCIM/100MEDIA/a.jpg" saves to AEE_GALLERY_PATH/100/filename. If "MEDIA" is
			// absent, substring throws and the empty catch ends the call without downloading.
			int index = url.indexOf("MEDIA");
			String directory = url.substring(index - 3, index);
			http.configRequestThreadPoolSize(10);
			// The xUtils arguments true and false turn on resuming a partial file and turn off
			// renaming from the server response.
			http.download(url, Constants.AEE_GALLERY_PATH
					+ java.io.File.separator + directory + java.io.File.separator+filename, true, false,
					new RequestCallBack<File>() {

						@Override
						public void onStart() {
							MyToast.showInfo(R.string.startdownLoad,
									true);

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							// Gives an integer percentage that truncates; for example, 2,500,000
							// of 10,000,000 bytes gives 25 and the row shows "25%".
							long downloadSpeed = (current * 100) / total;
							changeprogress(downloadSpeed + "%", position);
						}

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {

							// Locks on the Application instance so concurrent completions each
							// lower the shared counter exactly once.
							synchronized (getInstance()) {
								if (curdown > 0) {
									curdown--;
								}
							}
							// changeName touches the adapter and the lists, so it is posted to the
							// main-thread handler.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									changeName(position);
								}
							});
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// On failure the row keeps the last percentage it showed.
							PlayBackActivity.isDowns.remove(filename);
							MyToast.showInfo("download failed,msg:" + arg1,
									true);

						}
					});

		} catch (Exception e) {

		}
	}

	/**
	 * Reloads both local file lists, marks the entry as downloaded, clears the adapter's item at
	 * the same position from isDowns, then redraws. This relies on fileslist and the adapter's
	 * list sharing positions.
	 */
	private static void changeName(int position) {
		PlayBackActivity.localRemoteFiles = SortFiles.getLocalFiles(true,Constants.AEE_GALLERY_PATH);
		PlayBackActivity.localFiles = SortFiles.getLocalFiles(false,
				com.SELMETO.MediaPlus2.utils.Constants.GALLERY_PATH);
		getInstance().fileslist.get(position).setDown(
				getStr(R.string.downLoaded));
		PlayBackActivity.isDowns.remove(((FileContent) PlayBackActivity.cusAdapter
				.getHashlist().get(position)).getName());
		PlayBackActivity.cusAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes the progress text into the entry at position and redraws the whole list for each
	 * progress callback.
	 */
	private static void changeprogress(String path, int position) {
		getInstance().fileslist.get(position).setDown(path);

		PlayBackActivity.cusAdapter.notifyDataSetChanged();
	}

	public static String getStr(int id) {
		return getAppResources().getString(id);
	}

	public void addCamera(MyCamera currentCamera) {
		cameraList.add(currentCamera);
	}

	public void setCurrentCamera(MyCamera currentCamera) {
		this.currentCamera = currentCamera;
	}

	// add for init the camera
	public void InitCameraSetting() {
		// Creates a fresh map on each call, with the first item of each string array as the
		// default for its key; an empty array would throw.
		cameraSettingMap = new HashMap<String, String>();
		String[] video_resolution_name = getResources().getStringArray(
				R.array.video_resolution_name);
		cameraSettingMap.put("video_resolution", video_resolution_name[0]);

		String[] video_fov_name = getResources().getStringArray(
				R.array.video_fov_name);
		cameraSettingMap.put("video_fov", video_fov_name[0]);

		String[] video_quality_name = getResources().getStringArray(
				R.array.video_quality_name);
		cameraSettingMap.put("video_quality_name", video_quality_name[0]);

		String[] photo_size_name = getResources().getStringArray(
				R.array.photo_size_name);
		cameraSettingMap.put("photo_size", photo_size_name[0]);

		String[] video_stamp_name = getResources().getStringArray(
				R.array.video_stamp_name);
		cameraSettingMap.put("video_stamp", video_stamp_name[0]);

		String[] photo_shot_mode = getResources().getStringArray(
				R.array.photo_shot_mode_name);
		cameraSettingMap.put("photo_shot_mode", photo_shot_mode[0]);

		String[] photo_stamp_name = getResources().getStringArray(
				R.array.photo_stamp_name);
		cameraSettingMap.put("photo_stamp", photo_stamp_name[0]);

		String[] photo_tlm_name = getResources().getStringArray(
				R.array.photo_tlm_name);
		cameraSettingMap.put("photo_tlm", photo_tlm_name[0]);

		String[] photo_selftimer_name = getResources().getStringArray(
				R.array.photo_selftimer_name);
		cameraSettingMap.put("photo_selftimer", photo_selftimer_name[0]);

		String[] video_standard_name = getResources().getStringArray(
				R.array.video_standard_name);
		cameraSettingMap.put("video_standard", video_standard_name[0]);

	}

	/**
	 * delete camera files from the file lists
	 * 
	 * @param fileNameList
	 *            the names of the deleted camera files
	 */
	public void delSeriesCameraFile(List<String> fileNameList) {
		// For each name it removes at most one case-insensitive match from fileslist and one from
		// filesAee. The break stops the loop before shifted indices can be skipped. filesAee must
		// be non-null whenever both lists are non-empty.
		if (fileNameList.isEmpty() || fileslist.isEmpty()) {
			return;
		}
		for (int i = 0; i < fileNameList.size(); i++) {
			for (int j = 0; j < fileslist.size(); j++) {
				if (fileNameList.get(i).equalsIgnoreCase(
						fileslist.get(j).getName())) {
					fileslist.remove(j);
					break;
				}
			}
			for (int j = 0; j < filesAee.size(); j++) {
				if (fileNameList.get(i).equalsIgnoreCase(
						filesAee.get(j).getName())) {
					filesAee.remove(j);
					break;
				}
			}
		}
	}

	public void delSeriesCameraFile(String fileName) {
		if (fileName.isEmpty() || fileslist.isEmpty()) {
			return;
		}
		for (int i = 0; i < fileslist.size(); i++) {
			// Only the first case-insensitive match is removed.
			if (fileName.equalsIgnoreCase(fileslist.get(i).getName())) {
				fileslist.remove(i);
				break;
			}
		}
	}

	public Context getAeeAppContext() {
		// Always returns the Application itself, unlike getContext, which returns the current
		// activity.
		return this;
	}

	public String settingBurstShow;
	public LinkedList<ICatchFile> s91IsSelectedTaskList;
	/**
	 * Also edited by delSeriesCameraFile when camera files are deleted.
	 */
	public List<com.SELMETO.MediaPlus2.aeezone.bean.FileAttr> filesAee;
	public List<com.SELMETO.MediaPlus2.aeezone.bean.FileAttr> localFiles;
	public List<com.SELMETO.MediaPlus2.aeezone.bean.FileAttr> need2DownloadFiles;
}
