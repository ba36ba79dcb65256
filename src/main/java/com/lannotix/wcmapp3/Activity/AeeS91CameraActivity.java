/*
 * Runs the live-view screen of a Wi-Fi camera: it shows the camera's preview stream, takes photos,
 * records video and runs time-lapse shooting. onCreate finds the views and binds the camera SDK
 * singletons, and picks video or still preview depending on what the camera supports. onStart asks
 * the camera for a preview mode and starts the MJPG or H264 preview view that matches the stream
 * codec. It also subscribes to SDK events and Wi-Fi signal broadcasts. The int curMode acts as a
 * state machine shared by every method: button clicks move it between preview and capture states.
 * MainHandler applies timer ticks, countdown steps and SDK events on the main thread. Before it
 * opens playback or settings, and before it finishes, the screen stops the preview and the media
 * stream. The static flashUIHandler lets other screens push a new resolution label.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.global.sdk.SDKEvent;
import com.SELMETO.MediaPlus2.aeezone.service.FlightCMDA10;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.ExtendComponent.PreviewH264;
import com.lannotix.wcmapp3.ExtendComponent.PreviewMjpg;
import com.lannotix.wcmapp3.SDKAPI.CameraAction;
import com.lannotix.wcmapp3.SDKAPI.CameraFixedInfo;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.SDKAPI.CameraState;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.SDKAPI.PreviewStream;
import com.lannotix.wcmapp3.Tool.ConvertTools;
import com.lannotix.wcmapp3.Tool.ResolutionConvert;
import com.lannotix.wcmapp3.baseItems.Tristate;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wcmapp3.function.CameraCaptureThread;
import com.lannotix.wcmapp3.function.SettingView;
import com.lannotix.wcmapp3.function.WifiCheck;
import com.lannotix.wcmapp3.global.App.AppProperties;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.global.App.SettingMenu;
import com.lannotix.wificam.customer.ICatchWificamConfig;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.type.ICatchCustomerStreamParam;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener, so every button and popup row lands in onClick and is told apart
 * by view id.
 */
public class AeeS91CameraActivity extends FragmentActivity implements View.OnClickListener {
	// 相机模式
	public static final int APP_STATE_STILL_PREVIEW = 1;
	/**
	 * curMode holds one of these eight values. Values 1, 3, 7 and 8 are preview states, from which
	 * the buttons may switch mode or leave the screen. Values 2, 4, 5 and 6 are capture states,
	 * during which most controls are disabled.
	 */
	public static final int APP_STATE_VIDEO_PREVIEW = 3;
	private static final int APP_STATE_STILL_CAPTURE = 2;
	private static final int APP_STATE_VIDEO_CAPTURE = 4;
	private static final int APP_STATE_TIMELAPSE_VIDEO_CAPTURE = 5;
	private static final int APP_STATE_TIMELAPSE_STILL_CAPTURE = 6;
	private static final int APP_STATE_TIMELAPSE_PREVIEW_VIDEO = 7;
	private static final int APP_STATE_TIMELAPSE_PREVIEW_STILL = 8;
	// UI
	private PreviewMjpg previewMjpg;
	private PreviewH264 previewH264;
	private MyCamera currentCamera;
	private PreviewStream previewStream;
	private ImageView captureBtn;
	private ImageView iv_back;
	private ImageView iv_back_home;
	private ImageView videoToggle;
	private ImageView stillToggle;
	private ImageView setupBtn;
	private ImageView pbBtn;
	private ImageView recordingPoint;
	private ImageView batteryStatus;
	private ImageView iv_wifi;
	private ImageView iv_zoomOut;
	private ImageView iv_zoomIn;
	private PopupWindow photoPop;
	private TextView recordingTime;
	/**
	 * Static so that the static flashUIHandler can reach it; it points at the label of whichever
	 * instance last ran initView.
	 */
	private static TextView tv_resolution;
	private static String showDefaultPhotoResolution;
	private static String showDefaultVideoResolution;
	private TextView tv_zoomRate;
	private TextView tv_recordDelay;
    private TextView tv_timeLapseWarn;
	private MediaPlayer videoCaptureStartBeep;
	private MediaPlayer stillCaptureStartBeep;
	private MediaPlayer modeSwitchBeep;
	/**
	 * These message codes share one switch in MainHandler with the application's EVENT_ constants,
	 * so their values must differ from those or the switch will not compile.
	 */
	private static final int MESSAGE_VIDEO_CAPTURE_ON = 2;
	private static final int MESSAGE_UPDATE_RECORDING_TIME = 4;
	private static final int MESSAGE_CHANGEBATTERY = 9;
	private static final int MESSAGE_STARTRECORDDELAY = 18;
	private static final int MESSAGE_RECORDDELAYCOUNT = 19;
	/**
	 * Fires once a second while recording is shown; startMovieRecordingTimer cancels any earlier
	 * one before it creates another, so at most one runs.
	 */
	private Timer recordingTimer;
	private Timer batteryChangeTimer;
	private static String cameraName;

	// Other variables
	private MainHandler mainHandler;
	private WifiSSReceiver wifiSSReceiver;
	private Future<Object> future;
	private WifiCheck wifiTool;
	/**
	 * initStatus overwrites this with still preview when the camera does not support video mode.
	 */
	private int curMode = APP_STATE_VIDEO_PREVIEW;
	private Boolean captureDelayMode = false;
	private int lapseTime = 0;
	private ExecutorService executor;
    /**
     * Set by each changeCameraMode call: false after an ABNORMAL result, with both preview views
     * hidden. onResume restarts the preview only while it is true.
     */
    private Boolean supportStreaming = true;
	private CameraProperties cameraProperties;
	private CameraAction cameraAction;
	private CameraState cameraState;
	private int cacheTime;
	private AeeApplication globalInfo;
	private ICatchWificamPreview cameraPreviewStreamClint;
	/**
	 * Codec recorded by the last startPreview call. stopPreview uses it to choose the view to
	 * stop, and it stays 0 until a preview has started, in which case stopPreview returns false.
	 */
	private int currentCodec;
	private FileOperation fileOperation;
	/**
	 * Flipped on every recording tick, so the red dot blinks with a one-second period.
	 */
	private boolean isRecordingPointShow = false;
	private boolean isBurstting = true;
	/**
	 * Set once the library screen is launched, so repeated taps cannot launch it twice; onStart
	 * and onResume clear it.
	 */
	private boolean intentLock=false;
	private boolean isSelectVideoMode =false;
	private long lastCilckTime=0L;
	/**
	 * Re-entry guard for the mode switches and the screen launches; onStart and onResume set it
	 * back to true.
	 */
	private boolean allowClickButtoms =true;
	private boolean isFirstEnter=true;
	/**
	 * Limits getCameraParams to the first onResume.
	 */
	private boolean isFirstGetPictureParams=true;
    /**
     * Blocks a second finish attempt while one is under way; finishThisActivity clears it on the
     * paths that keep the activity open.
     */
    private boolean isPressBackButton = false;
    private boolean sdCardFullWarning;
	/**
	 * Set to 1 or 3 when the settings screen opens, so that flashUIHandler only relabels for the
	 * mode that screen edits.
	 */
	private static int currentModeWhenFlashUI;
	// 拍照模式
	private final static int SINGLESHOT = 1;
	private final static int SNAPSHOTS = 2;
	private final static int VIDEO = 4;
	private final static int BURST = 3;
	/**
	 * Photo sub-mode picked in the popup. It is 0 until a choice is made and after the video
	 * toggle is pressed. onDismiss treats 0 like SINGLESHOT, and 3 means interval shooting.
	 */
	private int CURRENTMODE = 0;

	private String currentBurstMode;
	private long lastTime;
	/**
	 * Countdown length in seconds. The countdown thread reads it, and MESSAGE_STARTRECORDDELAY
	 * resets it to 0.
	 */
	private int startToRecordDelay = 0;
	public static final int MESSAGE_PHOTORESOLUTION = 16;
	public static final int MESSAGE_VIDEORESOLUTION = 17;

	/**
	 * A class-level handler that other screens can post to without holding this activity. Each
	 * case changes the label only when currentModeWhenFlashUI matches: 1 for photo and 3 for
	 * video.
	 */
	public static Handler flashUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MESSAGE_PHOTORESOLUTION:
					String getResolution = (String) msg.obj;
					if (currentModeWhenFlashUI == 1) {
						String showResolution;
						// A 14-character resolution value is shortened to its first three
						// characters, and any other value to its first two; shorter values would
						// throw.
						if (getResolution.length() == 14) {
							showResolution = getResolution.substring(0, 3);
						} else {
							showResolution = getResolution.substring(0, 2);
						}
						tv_resolution.setText(showResolution);
						showDefaultPhotoResolution = showResolution;
					}
					break;
				case MESSAGE_VIDEORESOLUTION:
					if (currentModeWhenFlashUI == 3) {
						// The video case ignores msg.obj and reads the current video size from the
						// camera property instead.
						String resolution = CameraProperties.getInstance()
								.getCurrentStringPropertyValue(54789);
						// The text after the first "x" is split on a space. Its first token
						// becomes the label; a token containing 2160 shows as "4K" and one
						// containing 1524 as "2.7K". The second token is followed by "fps".
						String[] arr = resolution.split("x");
						String resList = arr[1];
						String[] resArr = resList.split(" ");
						String showResolution;
						if (resArr[0].contains("2160")) {
							resArr[0] = "4K";
						} else if (resArr[0].contains("1524")) {
							resArr[0] = "2.7K";
						}
						showResolution = resArr[0] + "/" + resArr[1] + "fps";
						tv_resolution.setText(showResolution);
						showDefaultVideoResolution = showResolution;
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the live preview runs.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera_s91);
		// mainHandler must exist before initData, because initStatus passes it to the SDKEvent
		// constructor.
		mainHandler = new MainHandler();
		// initView runs first because initData, through initStatus and setBatteryLevelIcon,
		// already writes to the battery icon view.
		initView();
		initData();
		initListener();
		
	}

	private void initView() {
		previewMjpg = (PreviewMjpg) findViewById(R.id.preview_mjpg);
		previewH264 = (PreviewH264) findViewById(R.id.preview_h264);
		captureBtn = (ImageView) findViewById(R.id.doCapture1);
		videoToggle = (ImageView) findViewById(R.id.videoToggle1);
		stillToggle = (ImageView) findViewById(R.id.stillToggle1);
		iv_back = (ImageView) findViewById(R.id.iv_cam_back1);
		iv_back_home = (ImageView) findViewById(R.id.iv_cam_home);
		setupBtn = (ImageView) findViewById(R.id.settingBtnToggle1);
		pbBtn = (ImageView) findViewById(R.id.pb1);
		recordingPoint = (ImageView) findViewById(R.id.record_point);
		batteryStatus = (ImageView) findViewById(R.id.iv_battery_status);
		iv_wifi = (ImageView) findViewById(R.id.iv_wifi_signal);
		iv_zoomOut = (ImageView) findViewById(R.id.iv_zoomout);
		iv_zoomIn = (ImageView) findViewById(R.id.iv_zoomin);
		recordingTime = (TextView) findViewById(R.id.tv_video_time);
		tv_zoomRate = (TextView) findViewById(R.id.tv_zoomrate);
		tv_resolution = (TextView) findViewById(R.id.tv_cam_resolution);
		tv_recordDelay= (TextView) findViewById(R.id.tv_recorddelay);
        tv_timeLapseWarn = (TextView) findViewById(R.id.tv_warn1);
	}
	
	private void initData() {
		currentCamera = AeeApplication.getInstance().getCurrentCamera();
		cameraName = CameraFixedInfo.getInstance().getCameraName();
		videoCaptureStartBeep = MediaPlayer.create(this, R.raw.camera_timer);
		stillCaptureStartBeep = MediaPlayer.create(this, R.raw.captureburst);
		modeSwitchBeep = MediaPlayer.create(this, R.raw.focusbeep);
		// initClint fills cameraProperties and the other SDK fields that initStatus and the SD
		// card check read, so it must come first.
		initClint();
		initStatus();
		// Only shows a dialog; the activity still finishes setting up, and the capture paths check
		// the card again before shooting.
		if (!cameraProperties.isSDCardExist()) {
			sdCardIsNotReadyAlert(getString(R.string.dialog_card_removed));
			return;
		}
	}

	private void initListener() {
		captureBtn.setOnClickListener(this);
		stillToggle.setOnClickListener(this);
		videoToggle.setOnClickListener(this);
		iv_back_home.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		setupBtn.setOnClickListener(this);
		pbBtn.setOnClickListener(this);
		iv_zoomOut.setOnClickListener(this);
		iv_zoomIn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this instance with the application again on every resume, since another screen
		// may have become current meanwhile.
		globalInfo.setCurrentApp(this);
		intentLock =false;
		allowClickButtoms=true;
		lastCilckTime=0L;
		if (isFirstGetPictureParams) {
			isFirstGetPictureParams=false;
			// Runs only once, after initData has bound cameraProperties, and fills both cached
			// resolution labels and the zoom text.
			getCameraParams();
		}
		// onStart has already chosen the mode and started the preview, and it sets isFirstEnter, so
		// an onResume that follows onStart only clears isFirstEnter. Resumes without a preceding
		// onStart re-apply the camera mode from curMode and restart the preview if streaming is
		// supported.
		if (!isFirstEnter) {
			Tristate result = Tristate.FALSE;
			if (curMode == APP_STATE_VIDEO_PREVIEW) {
				result = changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
				if (result == Tristate.FALSE) {
					return;
				}
			} else if (curMode == APP_STATE_STILL_PREVIEW) {
				result = changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
				if (result == Tristate.FALSE) {
					return;
				}
			} else if (curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) {
				AppProperties.getInstanse().setTimeLapseMode(0);
				result = changeCameraMode(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
				if (result == Tristate.FALSE) {
					return;
				}
				curMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;
			}
			if (supportStreaming) {
				startPreview();
			}
		}else{
			isFirstEnter=false;
		}
	}

	private void getCurrentShowResolution(){
        // Called just before video recording starts. The warning appears when the label contains
        // "4K" or "2.7K" and is hidden otherwise.
        String currentResolution= tv_resolution.getText().toString().trim();
        if(currentResolution.contains("4K") || currentResolution.contains("2.7K")){
					tv_timeLapseWarn.setVisibility(View.VISIBLE);
					tv_timeLapseWarn.setText(R.string.no_surport);
		}else{
			tv_timeLapseWarn.setVisibility(View.GONE);
		}
	}

	/**
	 * Relies on the order of the settings lists: in the photo list, entry 0 is the resolution and
	 * entry 1 the burst mode; in the video list, entry 0 is the resolution. This follows the same
	 * 14-character rule as flashUIHandler for the photo label.
	 */
	private void getCameraParams() {
		SettingView sv = new SettingView(this,currentCamera);
		List<SettingMenu> photoMenu = sv.getPhotoSettingParams();
		List<SettingMenu> videoMenu = sv.getVideoSettingParams();
		String getPhotoShowResolution = photoMenu.get(0).value;
		String shotPhotoShowResolution;
		if (getPhotoShowResolution.length()==14) {
			shotPhotoShowResolution = getPhotoShowResolution.substring(0,3);
		} else {
			shotPhotoShowResolution = getPhotoShowResolution.substring(0,2);
		}
		showDefaultPhotoResolution=shotPhotoShowResolution;
		currentBurstMode = photoMenu.get(1).value;
		//videoShowResolution
		String resolution = videoMenu.get(0).value;
		// Drops the last three characters, then splits twice. Example: "3840x2160 30fps" becomes
		// "3840x2160 30", then "2160 30", then the tokens "2160" and "30", giving "4K/30fps".
		String resolution2 =  resolution.substring(0, resolution.length() - 3);
		String resolutions[] = resolution2.split("x");
		String resolutions2 = resolutions[1];
		String rs[] = resolutions2.split(" ");
		String showResolution ;
		if (rs[0].contains("2160")) {
			rs[0] = "4K";
		}else if(rs[0].contains("1524")){
			rs[0] = "2.7K";
		}
		showResolution= rs[0]+"/"+rs[1]+"fps" ;
		tv_resolution.setText(showResolution);
		showDefaultVideoResolution=showResolution;
		// The camera reports zoom as ten times the ratio; for example, 25 gives "x2.5".
		float rate = cameraProperties.getCurrentZoomRatio()/10.0f;
		tv_zoomRate.setText("x"+rate);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// onStart registers the Wi-Fi receiver again each time, so it is unregistered here to keep
		// the two calls paired.
		if (wifiSSReceiver != null) {
			unregisterReceiver(wifiSSReceiver);
			wifiSSReceiver = null;
		}
		if (batteryChangeTimer != null) {
			batteryChangeTimer.cancel();
			batteryChangeTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate built: the recording timer, the capture executor and the three
		// beep players.
		if (recordingTimer != null) {
			recordingTimer.cancel();
			recordingTimer = null;
		}
		if (executor != null) {
			executor.shutdown();
		}
		if (videoCaptureStartBeep != null) {
			videoCaptureStartBeep.release();
			videoCaptureStartBeep = null;
		}
		if (stillCaptureStartBeep != null) {
			stillCaptureStartBeep.release();
			stillCaptureStartBeep = null;
		}
		if (modeSwitchBeep != null) {
			modeSwitchBeep.release();
			modeSwitchBeep = null;
		}
	}
		
	@Override
	protected void onStart() {
		super.onStart();
		sdCardFullWarning = false;
		lastCilckTime=0L;
		allowClickButtoms=true;
		intentLock=false;
		// Makes the onResume that follows this onStart skip its own mode switch and preview start.
		isFirstEnter=true;
		// The remaining-photo count is only queried here; failures are printed and do not stop the
		// start-up.
		try {
			int photoNum = cameraProperties.getRemainImageNum();
			Integer.valueOf(photoNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Tristate result = Tristate.FALSE;
		// While the camera is recording a movie, no preview mode is requested, so result stays
		// FALSE and no preview starts below.
		if (!cameraState.isMovieRecording()) {
			// A time-lapse that is already running on the camera is picked up again: curMode
			// enters the matching capture state and the timer continues from the camera's reported
			// recording time.
			if (cameraState.isTimeLapseVideoOn()) {
				curMode = APP_STATE_TIMELAPSE_VIDEO_CAPTURE;
				AppProperties.getInstanse().setTimeLapseMode(1);
				result = changeCameraMode(ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
				if (result == Tristate.FALSE) {
					return;
				}
				AeeApplication.getInstance().getCurrentCamera().resetTimeLapseVideoSize();
				startMovieRecordingTimer(cameraProperties.getVideoRecordingTime());
			}else if(cameraState.isTimeLapseStillOn()){
				AppProperties.getInstanse().setTimeLapseMode(0);
				result = changeCameraMode(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
				if (result == Tristate.FALSE) {
					return;
				}
				curMode = APP_STATE_TIMELAPSE_STILL_CAPTURE;
				AeeApplication.getInstance().getCurrentCamera().resetTimeLapseVideoSize();
				startMovieRecordingTimer(cameraProperties.getVideoRecordingTime());
			} else {
				// Without an active capture, the preview mode that curMode last held is requested
				// again.
				if (curMode == APP_STATE_VIDEO_PREVIEW) {
					result = changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
					if (result == Tristate.FALSE) {
						return;
					}
				} else if (curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
					AppProperties.getInstanse().setTimeLapseMode(1);
					result = changeCameraMode(ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
					if (result == Tristate.FALSE) {
						return;
					}
				} else if (curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) {
					AppProperties.getInstanse().setTimeLapseMode(0);
					result = changeCameraMode(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
					if (result == Tristate.FALSE) {
						return;
					}
				} else if (curMode == APP_STATE_STILL_PREVIEW) {
					result = changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
					if (result == Tristate.FALSE) {
						return;
					}
				}
			}

		}
		// Decides, from the preview stream, whether preview audio may be played.
		if (previewStream.supportAudio(cameraPreviewStreamClint)) {
			AeeApplication.forbidAudioOutput = false;
		} else {
			AeeApplication.forbidAudioOutput = true;
		}

		// The preview view starts only on a NORMAL result; ABNORMAL has already hidden both views.
		if (result == Tristate.NORMAL) {
			startPreview();
		}
		registerWifiReceiver();
		// These eleven SDK event ids are the same set that the playback launch and
		// deleteTheListener remove, so every exit path undoes this registration.
		sdkEvent.addEventListener(17);
		sdkEvent.addEventListener(36);
		sdkEvent.addEventListener(34);
		sdkEvent.addEventListener(33);
		sdkEvent.addEventListener(82);
		sdkEvent.addEventListener(35);
		sdkEvent.addEventListener(1);
		sdkEvent.addEventListener(74);
		sdkEvent.addEventListener(81);
		sdkEvent.addCustomizeEvent(20481);
		sdkEvent.addEventListener(99);
     }
	
	private void registerWifiReceiver() {
		IntentFilter intentFilter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
		wifiSSReceiver = new WifiSSReceiver();
		registerReceiver(wifiSSReceiver, intentFilter);
	}
	
	private void batteryChangeListener() {
		batteryChangeTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
			}
		};
		batteryChangeTimer.schedule(task, 6000, 5000);
	}

	private void startMovieRecordingTimer(final int elapseTime) {
		// The timer runs only if the camera reports this capability, the start value is not
		// negative, and curMode is already a capture state. Callers must set curMode before they
		// call this.
		if (!CameraProperties.getInstance().hasFuction(55293)) {
			return;
		}
		if (elapseTime < 0) {
			return;
		}
		if (curMode == APP_STATE_VIDEO_CAPTURE || curMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE || curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
			if (recordingTimer != null) {
				recordingTimer.cancel();
				recordingTimer = null;
			}
			lapseTime = elapseTime;
			// A daemon timer: its first tick comes after one second, then one every second. Each
			// tick adds one to lapseTime and posts the total; starting from 0, the third tick
			// posts 3.
			recordingTimer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					lapseTime++;
					mainHandler.obtainMessage(MESSAGE_UPDATE_RECORDING_TIME,
							lapseTime, 0).sendToTarget();

				}
			};
			recordingTimer.schedule(task, 1000, 1000);
		}
	}


	/**
	 * Requests a preview mode and returns the SDK result. FALSE shows a toast. ABNORMAL marks
	 * streaming unsupported and hides both views. NORMAL marks it supported. Callers return on
	 * FALSE and start the preview view only on NORMAL.
	 */
	private Tristate changeCameraMode(ICatchPreviewMode mMode) {
		Tristate result = Tristate.FALSE;
		String streamInfo = cameraProperties.getCurrentStreamInfo();

		// When the camera gives no stream description, default MJPG parameters are used.
		if (streamInfo==null) {
			result= changeCameraModeNormal(mMode);
			return result;
		}
		if (streamInfo.contains("MJPG")) {
			ICatchMJPGStreamParam param;
			// Width, height and bitrate come from the description, plus a fixed 50. For
			// "MJPG?W=1280&H=720&BR=4000000", the helpers return 1280, 720 and 4000000.
			param = new ICatchMJPGStreamParam(getResolutionWidth(streamInfo),
												getResolutionHeigth(streamInfo),
													getResolutionBitrate(streamInfo), 50);
			result = previewStream.startMediaStream(cameraPreviewStreamClint, param,mMode);
			if (result == Tristate.FALSE) {
				Toast.makeText(AeeS91CameraActivity.this,R.string.text_stream_launch_failed, Toast.LENGTH_LONG).show();
			} else if(result == Tristate.ABNORMAL){
				supportStreaming = false;
				previewMjpg.setVisibility(View.GONE);
				previewH264.setVisibility(View.GONE);
			}else {
				supportStreaming = true;
			}
			return result;
		}
		// With the software decoder enabled, the stream description is rewritten before it is
		// passed on.
		if (AeeApplication.enableSoftwareDecoder) {
			streamInfo = ResolutionConvert.convert(streamInfo);
		}

		// Descriptions that are not MJPG are handed to the SDK whole, with the fixed value 554.
		ICatchCustomerStreamParam param = new ICatchCustomerStreamParam(554, streamInfo);
		result = previewStream.startMediaStream(cameraPreviewStreamClint, param,mMode);
		if (result == Tristate.FALSE) {
			Toast.makeText(AeeS91CameraActivity.this, R.string.stream_set_error,
					Toast.LENGTH_LONG).show();
		}else if (result == Tristate.ABNORMAL){
			supportStreaming = false;
			previewMjpg.setVisibility(View.GONE);
			previewH264.setVisibility(View.GONE);
		}  else {
			supportStreaming = true;
		}
		return result;
	}
	/**
	 * Takes the same result branches as changeCameraMode, but with default MJPG parameters.
	 */
	private Tristate changeCameraModeNormal(ICatchPreviewMode mMode) {
		ICatchMJPGStreamParam param = new ICatchMJPGStreamParam();
		Tristate result = Tristate.FALSE;
		result = previewStream.startMediaStream(cameraPreviewStreamClint, param,mMode);
		if (result == Tristate.FALSE) {
			Toast.makeText(AeeS91CameraActivity.this,R.string.text_stream_launch_failed,Toast.LENGTH_LONG).show();
		} else if(result == Tristate.ABNORMAL){
			previewMjpg.setVisibility(View.GONE);
			previewH264.setVisibility(View.GONE);
			supportStreaming = false;
		}else {
			supportStreaming = true;
		}
		return result;
	}

	private void initClint() {
		cameraProperties = CameraProperties.getInstance();
		cameraAction = CameraAction.getInstance();
		cameraState = CameraState.getInstance();
		// The preview client is read from the application only after the application's own
		// initClint call has run.
		AeeApplication.getInstance().initClint();
		previewStream = PreviewStream.getInstance();
		fileOperation = FileOperation.getInstance();
		cameraPreviewStreamClint = AeeApplication.currentpreviewStreamClint;
	}


	private SDKEvent sdkEvent;

	private void initStatus() {
        sdCardFullWarning = false;
		ExitApp.getInstance().addActivity(this);
		// A single thread, so delayed captures submitted from onClick run one after another.
		executor = Executors.newSingleThreadExecutor();
		globalInfo = AeeApplication.getInstance();
		globalInfo.setCurrentApp(this);
		// Cameras without video mode open in still preview; all others open in video preview.
		if (!cameraProperties.cameraModeSupport(ICatchMode.ICH_MODE_VIDEO)) {
			curMode = APP_STATE_STILL_PREVIEW;
		} else {
			curMode = APP_STATE_VIDEO_PREVIEW;
		}
		setBatteryLevelIcon();
		sdkEvent = new SDKEvent(mainHandler);
		wifiTool = new WifiCheck();
		wifiTool.openConnectCheck();
		wifiTool.checkWifiPolicy();
		// Because of the short-circuit, the capture delay mode is only requested when the
		// capability is present, and captureDelayMode turns true only if that request succeeds.
		if (cameraProperties.hasFuction(55280) && cameraProperties.setCaptureDelayMode(1)) {
			captureDelayMode = true;
		}
		cacheTime = cameraProperties.getPreviewCacheTime();
		// Sets a floor of 200 on the cache time: a reported 150 becomes 200, while 500 stays 500.
		if (cacheTime < 200) {
			cacheTime = 200;
		}

		ICatchWificamConfig.getInstance().setPreviewCacheParam(cacheTime, 200);
	}

	/**
	 * The icon changes only for levels 0 to 32, exactly 33, 66 or 100, or above 100 for charging.
	 * Any other value, such as 50 or a negative level, keeps the current icon.
	 */
	public void setBatteryLevelIcon() {
		int batteryLevel = cameraProperties.getBatteryElectric();
		if ((batteryLevel < 33) && (batteryLevel >= 0)) {
			batteryStatus.setImageResource(R.drawable.s91_battery_0);
		} else if (batteryLevel == 33) {
			batteryStatus.setImageResource(R.drawable.s91_battery_1);
		} else if (batteryLevel == 66) {
			batteryStatus.setImageResource(R.drawable.s91_battery_2);
		} else if (batteryLevel == 100) {
			batteryStatus.setImageResource(R.drawable.s91_battery_3);
		} else if (batteryLevel > 100) {
			batteryStatus.setImageResource(R.drawable.battery_charge);
		}

	}
	
	private void initUiInterface() {
		if (curMode == APP_STATE_STILL_PREVIEW) {
			if (cameraProperties.hasFuction(20483)) {
				Integer.valueOf(cameraProperties.getRemainImageNum());
			}
		} else if (curMode != APP_STATE_VIDEO_PREVIEW
				&& curMode != APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
			if (curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL) {
				if (cameraProperties.hasFuction(20483)) {
					Integer.valueOf(cameraProperties.getRemainImageNum());
				}
			} else if (curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
				if (cameraProperties.hasFuction(20483)) {
					Integer.valueOf(cameraProperties.getRemainImageNum());
				}
			} else if (curMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE) {
				cameraProperties.hasFuction(54789);
				cameraProperties.hasFuction(20485);
			}
		}
		cameraProperties.getCurrentTimeLapseInterval();
	}
	
	/**
	 * The view that matches the codec is shown and started and the other is hidden. For any other
	 * codec, no view starts, but that codec is still stored in currentCodec.
	 */
	private void startPreview() {
		// codec 134: MJPG preview, codec 41: H264 preview
		if (previewStream.getCodec(cameraPreviewStreamClint) == 134){
			previewMjpg.setVisibility(View.VISIBLE);
			previewMjpg.start(globalInfo.getCurrentCamera());
			if (previewH264 != null) {
				previewH264.setVisibility(View.GONE);
			}
		} else if (previewStream.getCodec(cameraPreviewStreamClint) == 41) {
			previewH264.setVisibility(View.VISIBLE);
			previewH264.start(globalInfo.getCurrentCamera());
			if (previewMjpg != null) {
				previewMjpg.setVisibility(View.GONE);
			}
		}
		currentCodec = previewStream.getCodec(cameraPreviewStreamClint);
	}

	public void sdCardIsNotReadyAlert(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {				
							dialog.dismiss();
						
					}
				});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.setCancelable(true);
		myAlertDialog.show();
	}

	/**
	 * The three helpers share one rewrite: "MJPG?W=" is removed, and "&H=", "&BR=" and any other
	 * "&" turn into spaces. They then take token 0, 1 or 2. A missing or non-numeric token throws.
	 */
	private int getResolutionWidth(String res) {
		res = res.replace("MJPG?W=", "").replace("&H=", " ")
				.replace("&BR=", " ").replace("&", " ");
		String[] resArr = res.split(" ");
		return Integer.parseInt(resArr[0]);
	}

	private int getResolutionHeigth(String res) {
		res = res.replace("MJPG?W=", "").replace("&H=", " ")
				.replace("&BR=", " ").replace("&", " ");
		String[] resArr = res.split(" ");
		return Integer.parseInt(resArr[1]);
	}

	private int getResolutionBitrate(String res) {
		res = res.replace("MJPG?W=", "").replace("&H=", " ")
				.replace("&BR=", " ").replace("&", " ");
		String[] resArr = res.split(" ");
		return Integer.parseInt(resArr[2]);
	}

	private void popPhotoWindow(){
		// The popup rows report back through onClick, which sets CURRENTMODE and dismisses the
		// popup, so the chosen mode is applied in onDismiss.
		View photoModeWindow = getLayoutInflater().inflate(R.layout.photo_mode_window, null);
		TextView tv_signal_shot = (TextView) photoModeWindow.findViewById(R.id.tv_signal_shot);
		TextView tv_brust_mode = (TextView) photoModeWindow.findViewById(R.id.tv_brust_mode);
		TextView tv_interval_mode = (TextView) photoModeWindow.findViewById(R.id.tv_interval_mode);
		tv_signal_shot.setOnClickListener(this);
		tv_brust_mode.setOnClickListener(this);
		tv_interval_mode.setOnClickListener(this);
		photoPop = new PopupWindow(photoModeWindow,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		photoPop.setFocusable(true);
		photoPop.setOutsideTouchable(true);
		photoPop.setBackgroundDrawable(new BitmapDrawable());
		photoPop.setAnimationStyle(R.style.right2left_popstyle);
		// Negative offsets of 240 dp and 45 dp move the popup left of and up from the bottom-left
		// corner of the still toggle.
		photoPop.showAsDropDown(stillToggle, DensityUtil.dp2px(this, -240f),
				DensityUtil.dp2px(this, -45f));
		
		// Runs on every dismissal, including a touch outside the popup; in that case the
		// CURRENTMODE that was already set is applied again.
		photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
                tv_timeLapseWarn.setVisibility(View.GONE);
				if (CURRENTMODE==0 || CURRENTMODE==SINGLESHOT) {
					stillToggle.setImageResource(R.drawable.btn_photo_h);
                    captureBtn.setImageResource(R.drawable.btn_operate);
					changeToPhotoMode();
					currentCamera.getBurst().setValueByPosition(0);
				}else if (CURRENTMODE==SNAPSHOTS) {
					stillToggle.setImageResource(R.drawable.btn_burst_h);
                    captureBtn.setImageResource(R.drawable.btn_operate);
					changeToPhotoMode();
					String brustValue = AeeApplication.getInstance().settingBurstShow;
					// The burst setting label is mapped to a burst position: 3 shots to 1, 5 to 2
					// and 10 to 3. An empty label uses position 1, and an unknown label leaves the
					// burst unchanged.
					if (!TextUtils.isEmpty(brustValue)) {
						if (brustValue.equals(getResources().getString(R.string.burst_3))) {
							currentCamera.getBurst().setValueByPosition(1);
						}else if (brustValue.equals(getResources().getString(R.string.burst_5))) {
							currentCamera.getBurst().setValueByPosition(2);
						}else if (brustValue.equals(getResources().getString(R.string.burst_10))) {
							currentCamera.getBurst().setValueByPosition(3);
						}
					}else{
						currentCamera.getBurst().setValueByPosition(1);
					}

				}else if (CURRENTMODE==3) {
					// interval shooting
					String mode = currentCamera.getTimeLapseInterval().getCurrentValue();
					stillToggle.setImageResource(R.drawable.btn_interval_h);
                    captureBtn.setImageResource(R.drawable.btn_operate);
					// A time-lapse interval of 1 or 2 seconds additionally shows a warning.
					changeToTimelapseMode(false, true);
                    if(mode.contains("1 Sec") || mode.contains("2 Sec")){
                        tv_timeLapseWarn.setVisibility(View.VISIBLE);
                        tv_timeLapseWarn.setText(R.string.timelapse_warn);
                    }
				}
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.doCapture1:
			// The capture button acts according to curMode: it starts or stops a time-lapse,
			// starts or stops video, or takes a photo. Each failed check resets the click flag.
			if ((curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL)) {
				if (!cameraProperties.isSDCardExist()) {
					sdCardIsNotReadyAlert(getString(R.string.dialog_card_removed));
					allowClickButtoms=true;
					return;
				}
				if (forbidePhotoCapture()) {
					sdCardFullWarning = false;
					allowClickButtoms=true;
					return;
				}
				// curMode is moved to the capture state before the camera call and rolled back if
				// the start fails. While the time-lapse runs, navigation and mode controls stay
				// disabled.
				curMode = APP_STATE_TIMELAPSE_STILL_CAPTURE;
				if (!cameraAction.startTimeLapse()) {
					curMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;
					allowClickButtoms=true;
					return;
				} else {
					videoToggle.setEnabled(false);
					stillToggle.setEnabled(false);
					pbBtn.setEnabled(false);
					setupBtn.setEnabled(false);
					iv_back.setEnabled(false);
					iv_back_home.setEnabled(false);
					captureBtn.setImageResource(R.drawable.btn_stop);
					isBurstting = true;
				}

			} else if ((curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE)) {
				allowClickButtoms=true;
				if (!cameraAction.stopTimeLapse()) {
					return;
				} else {
					videoToggle.setEnabled(true);
					stillToggle.setEnabled(true);
					pbBtn.setEnabled(true);
					setupBtn.setEnabled(true);
					iv_back.setEnabled(true);
					iv_back_home.setEnabled(true);
					captureBtn.setImageResource(R.drawable.btn_operate);
					curMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;
					isBurstting = false;
				}

			} else if ((curMode == APP_STATE_VIDEO_PREVIEW)) {
				if (!cameraProperties.isSDCardExist()) {
					sdCardIsNotReadyAlert(getString(R.string.dialog_card_removed));
					allowClickButtoms=true;
					return;
				}
				// A remaining recording time of zero or less means the card is full, and recording
				// does not start.
				int mVtime = cameraProperties.getRecordingRemainTime();
				if (mVtime <= 0) {
					sdCardFullWarning = false;
					allowClickButtoms=true;
					return;
				} else {
					curMode = APP_STATE_VIDEO_CAPTURE;
					getCurrentShowResolution();
                    // A delay value of 0 records immediately. Values of 5, 10 and 20 count down
                    // that many seconds. Any other value leaves startToRecordDelay at its earlier
                    // value, normally 0, so the countdown sends only the start message.
                    int timeDelay = CameraProperties.getInstance().getCurrentPropertyValue(55041);
                   try {
						TimeUnit.MILLISECONDS.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    if (timeDelay == 0) {
                        startToRecordDelay=0;
						startToRecord();
					}else{
                        if(timeDelay == 5){
                            startToRecordDelay=5;
                        }else if(timeDelay == 10){
                            startToRecordDelay=10;
                        }else if (timeDelay==20){
                            startToRecordDelay=20;
                        }
						captureBtn.setEnabled(false);
						stillToggle.setEnabled(false);
						videoToggle.setEnabled(false);
						iv_back.setEnabled(false);
						iv_back_home.setEnabled(false);
						tv_recordDelay.setVisibility(View.VISIBLE);
						tv_recordDelay.setText(""+startToRecordDelay);
						// With a 5-second delay, the thread posts 4, 3, 2, 1 and 0 about one
						// second apart. After a further 80 ms it posts the start message, so
						// startToRecord runs on the main thread.
						new Thread(){
							@Override
							public void run() {
								int i;
								for ( i = 1;  i <= startToRecordDelay;i++){
									SystemClock.sleep(984);
									Message msg = mainHandler.obtainMessage();
									msg.what=MESSAGE_RECORDDELAYCOUNT;
									msg.arg1 = startToRecordDelay-i;
									msg.sendToTarget();
								}
								try {
									TimeUnit.MILLISECONDS.sleep(80);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mainHandler.sendEmptyMessage(MESSAGE_STARTRECORDDELAY);
							}
						}.start();
					}
				}
			} else if ((curMode == APP_STATE_VIDEO_CAPTURE)) {
				// Plays the beep before the stop request; the state changes only if the camera
				// confirms the stop.
				videoCaptureStartBeep.start();
				if (!stopMoiveRecording()) {
					allowClickButtoms=true;
					return;
				} else {
					showRecordingStopped();
					curMode = APP_STATE_VIDEO_PREVIEW;
				}
			} else if ((curMode == APP_STATE_STILL_PREVIEW)) {
				lastTime = System.currentTimeMillis();
				if (!cameraProperties.isSDCardExist()) {
					sdCardIsNotReadyAlert(getString(R.string.dialog_card_removed));
					allowClickButtoms=true;
					return;
				}
				if (forbidePhotoCapture()) {
					sdCardFullWarning = false;
					allowClickButtoms=true;
					return;
				}
				// Enters still capture and disables the controls. The state is left only when
				// MainHandler receives the capture-completed event.
				curMode = APP_STATE_STILL_CAPTURE;
				captureBtn.setImageResource(R.drawable.operate_pressed);
				captureBtn.setEnabled(false);
				videoToggle.setEnabled(false);
				stillToggle.setEnabled(false);
				pbBtn.setEnabled(false);
				lastTime = System.currentTimeMillis();
				// With capture delay, the capture task is submitted to the executor. The preview
				// and stream are stopped 500 ms before the delay ends, or at once when the delay
				// is under one second. For example, a 3000 ms delay stops them at 2500 ms.
				if (captureDelayMode) {
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if (!stopPreview()) {
								return;
							}
							if(!previewStream.stopMediaStream(AeeApplication
											.getInstance().getCurrentCamera()
											.getpreviewStreamClient())){

							}
						}
					};
					Timer timer = new Timer(true);
					int delayTime = cameraProperties.getCurrentCaptureDelay();
					if (delayTime >= 1000) {
						delayTime = delayTime - 500;
						timer.schedule(task, delayTime);
					} else {
						stopPreview();
						lastTime = System.currentTimeMillis();
						previewStream.stopMediaStream(AeeApplication
								.getInstance().getCurrentCamera()
								.getpreviewStreamClient());
					}
					future = executor.submit(new CameraCaptureThread(
							AeeS91CameraActivity.this, mainHandler), null);
				} else {
					// Without a delay, the preview and stream stop first and the photo is then
					// taken directly.
					stopPreview();
					lastTime = System.currentTimeMillis();
					previewStream.stopMediaStream(AeeApplication.getInstance()
							.getCurrentCamera().getpreviewStreamClient());
					CameraAction.getInstance().capturePhoto();
				}
			}
			break;
		case R.id.iv_cam_back1:
		case R.id.iv_cam_home:
			// Both buttons lead to the same exit. The flag ignores repeated taps until
			// finishThisActivity either finishes or clears it.
			if(!isPressBackButton){
				isPressBackButton = true;
				finishThisActivity();
			}
			break;
		case R.id.stillToggle1:
			videoToggle.setImageResource(R.drawable.btn_record_n);
			// Shows the cached photo resolution at once, before any mode switch takes place in the
			// popup's dismiss handler.
			tv_resolution.setText(showDefaultPhotoResolution);
			popPhotoWindow();
			break;
		case R.id.tv_signal_shot:
			CURRENTMODE = SINGLESHOT;
			photoPop.dismiss();
			break;
		case R.id.tv_brust_mode:
			CURRENTMODE=SNAPSHOTS;
			photoPop.dismiss();
			break;
		case R.id.tv_interval_mode:
			// interval shooting
			CURRENTMODE = 3;
			photoPop.dismiss();
			break;
		case R.id.tv_normal_video:
			isSelectVideoMode = true;
			changeToNormalVideoMode();
			videoToggle.setImageResource(R.drawable.btn_record_h);
			photoPop.dismiss();
			break;
		case R.id.videoToggle1:
			captureBtn.setImageResource(R.drawable.btn_video_mode);
			stillToggle.setImageResource(R.drawable.btn_photo_n);
			videoToggle.setImageResource(R.drawable.btn_record_h);
			tv_resolution.setText(showDefaultVideoResolution);
			tv_timeLapseWarn.setVisibility(View.GONE);
			// Resets the photo sub-mode, so the next popup dismissal without a choice is treated
			// as single shot.
			CURRENTMODE = 0;
			changeToNormalVideoMode();
			break;
        case R.id.pb1:
            // Playback opens only from a preview state, and only after the preview view and the
            // media stream have stopped.
            if(!allowClickButtoms) return;
            allowClickButtoms = false;
            if(intentLock) {
                return;
            }
			if ((curMode == APP_STATE_VIDEO_PREVIEW) || (curMode == APP_STATE_STILL_PREVIEW) || (curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL)
					|| (curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO)) {
				if (!stopPreview()) {
					allowClickButtoms = true;
					return;
				}
				// For a time-lapse still preview with a 1 or 2 second interval, the media stream
				// is left running while playback opens.
				if(curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL){
					String mode = currentCamera.getTimeLapseInterval().getCurrentValue();
					if(!mode.contains("1 Sec") && !mode.contains("2 Sec")){
						if (!stopMediaStream()) {
							return;
						}
					}
				}else{
					if (!stopMediaStream()) {
						return;
					}
				}
				// The SDK events are dropped while playback is shown; onStart adds them again on
				// return.
				sdkEvent.delEventListener(17);
				sdkEvent.delEventListener(36);
				sdkEvent.delEventListener(35);
				sdkEvent.delEventListener(82);
				sdkEvent.delEventListener(34);
				sdkEvent.delEventListener(1);
				sdkEvent.delEventListener(33);
				sdkEvent.delEventListener(74);
				sdkEvent.delEventListener(81);
				sdkEvent.delCustomizeEventListener(20481);
				sdkEvent.delEventListener(99);
				Intent intent =  new Intent();
				intent.setClass(AeeS91CameraActivity.this,SelectS91LibraryActivity.class);
				intent.putExtra("whichActivity","AeeS91CameraActivity");
				startActivity(intent);
				intentLock = true;
			} else {
                allowClickButtoms = true;
            }
			break;
		case R.id.iv_zoomin:
			// Zooms in only below the camera's maximum and zooms out only above 1, then rereads
			// the ratio for the label.
			if(cameraProperties.getCurrentZoomRatio() < cameraProperties.getMaxZoomRatio()){
				cameraAction.zoomIn();
				tv_zoomRate.setText("x"+cameraProperties.getCurrentZoomRatio()/10.0f);
			}
			break;
		case R.id.iv_zoomout:
			if(cameraProperties.getCurrentZoomRatio() > 1){
				cameraAction.zoomOut();
				tv_zoomRate.setText("x"+cameraProperties.getCurrentZoomRatio()/10.0f);
			}
			break;
		case R.id.settingBtnToggle1:
            if(!allowClickButtoms) return;
            allowClickButtoms = false;
			Intent intent = new Intent(AeeS91CameraActivity.this,AeeS91CameraSettingActivity.class);
			// During video or still capture, no settings screen opens.
			if ((curMode == APP_STATE_VIDEO_CAPTURE || curMode == APP_STATE_STILL_CAPTURE )) {
				// settings are not opened while capturing
			}
			else if (curMode==APP_STATE_STILL_PREVIEW) {
				// The request codes 0, 1 and 2 stand for still, video and time-lapse still.
				// onActivityResult uses code 0 to restore the burst choice.
				stopPreview();
				intent.putExtra("mode", 1);
				currentModeWhenFlashUI = 1;
				startActivityForResult(intent, 0);
			} else if (curMode==APP_STATE_VIDEO_PREVIEW) {
				stopMediaStream();
				stopPreview();
				intent.putExtra("mode", 3);
				currentModeWhenFlashUI = 3;
				startActivityForResult(intent, 1);
			} else if (curMode==APP_STATE_TIMELAPSE_PREVIEW_STILL) {
				stopMediaStream();
				stopPreview();
				intent.putExtra("mode", 1);
				currentModeWhenFlashUI = 1;
				startActivityForResult(intent, 2);
			}
            allowClickButtoms =true;
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Only acts from video or time-lapse preview; in still preview, nothing needs to change. On
	 * success, the still preview starts and a beep plays.
	 */
	private void changeToPhotoMode() {
		Tristate result = Tristate.FALSE;
		if (curMode == APP_STATE_VIDEO_PREVIEW || curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL||curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
			if (!stopPreview()) {
				return;
			}
			stopMediaStream();
			result = changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
			if (result == Tristate.FALSE) {
				return;
			}
			curMode = APP_STATE_STILL_PREVIEW;
			if (result == Tristate.NORMAL) {
				startPreview();
			}
			modeSwitchBeep.start();
		}
	}
	
	private void changeToNormalVideoMode() {
        // Guarded by the click flag, which is restored on every return. Only the still and
        // time-lapse previews switch; the video preview resets the stored video size afterwards.
        if(!allowClickButtoms) return;
        allowClickButtoms =false;
		Tristate result = Tristate.FALSE;
		if (curMode == APP_STATE_STILL_PREVIEW || curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL
				|| curMode == APP_STATE_TIMELAPSE_PREVIEW_VIDEO) {
			if (!stopPreview()) {
				allowClickButtoms =true;
				return;
			}
			stopMediaStream();
			result = changeCameraMode(ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
			if (result == Tristate.FALSE) {
				allowClickButtoms =true;
				return;
			}
			curMode = APP_STATE_VIDEO_PREVIEW;
			if (result == Tristate.NORMAL) {
				startPreview();
			}
			AeeApplication.getInstance().getCurrentCamera().resetVideoSize();
			modeSwitchBeep.start();
		}
        allowClickButtoms =true;
	}

	private void changeToTimelapseMode(boolean isVideo, boolean isStill) {
		// Exactly one of the two flags must be true, otherwise this throws.
		if (isVideo == isStill) {
			throw new RuntimeException(getResources().getString(R.string.twoparamscannotsame));
		}
        // The flag blocks re-entry and is set back on every return.
        if(!allowClickButtoms) return;
        allowClickButtoms =false;
		Tristate result = Tristate.FALSE;
		// switch from normal preview to time lapse still preview
		if (curMode == APP_STATE_VIDEO_PREVIEW || curMode == APP_STATE_STILL_PREVIEW) {
			if (!stopPreview()) {
				allowClickButtoms =true;
				return;
			}
			stopMediaStream();
			if (isStill) {
				// changed to timelapse still
				AppProperties.getInstanse().setTimeLapseMode(0);
				result = changeCameraMode(ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
				if (result == Tristate.FALSE) {
					allowClickButtoms =true;
					return;
				}
				curMode = APP_STATE_TIMELAPSE_PREVIEW_STILL;
			}
			if (result == Tristate.NORMAL) {
				startPreview();
			}
			AeeApplication.getInstance().getCurrentCamera().resetTimeLapseVideoSize();
			modeSwitchBeep.start();
		}
        allowClickButtoms =true;
	}



	public boolean forbidePhotoCapture() {
		// A remaining count of 0 or below blocks photo capture.
		return cameraProperties.getRemainImageNum() < 1;
	}

	/**
	 * Stops the view that currentCodec names; returns false when no preview has started.
	 */
	private boolean stopPreview() {
		if(currentCodec == 134)
		{
			return previewMjpg.stop();
		}else if(currentCodec == 41)
		{
			return previewH264.stop();
		}else {
			return false;
		}
	}

	private boolean stopMediaStream() {
		return previewStream.stopMediaStream(cameraPreviewStreamClint);
	}
	
    private boolean startMoiveRecording() {
        return cameraAction.startMovieRecord();
    }
    private boolean stopMoiveRecording() {
        return cameraAction.stopVideoCapture();
    }
    
	/**
	 * Created in onCreate on the main thread, so timer ticks and worker threads that post here
	 * have their UI updates applied on that thread.
	 */
	private class MainHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AeeApplication.EVENT_CAPTURE_COMPLETED:
				// photo capture finished, back to still preview
				if (curMode == APP_STATE_STILL_CAPTURE) {
					Tristate result = changeCameraMode(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
					if (result == Tristate.FALSE) {
						return;
					}
					if (result == Tristate.NORMAL) {
						startPreview();
					}
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					captureBtn.setEnabled(true);
					videoToggle.setEnabled(true);
					stillToggle.setEnabled(true);
					pbBtn.setEnabled(true);
					captureBtn.setImageResource(R.drawable.btn_operate);
					int photoNum = cameraProperties.getRemainImageNum();
					Integer.valueOf(photoNum);
					curMode = APP_STATE_STILL_PREVIEW;
				}
				break;
			case AeeApplication.EVENT_BATTERY_ELETRIC_CHANGED:
				setBatteryLevelIcon();
				break;
			case AeeApplication.EVENT_CONNECTION_FAILURE:
				stopPreview();
				break;
			case MESSAGE_UPDATE_RECORDING_TIME:
				// Ticks are ignored outside capture states. In capture states, the posted seconds
				// are shown and the red dot is toggled.
				if (curMode == APP_STATE_VIDEO_CAPTURE || curMode == APP_STATE_TIMELAPSE_VIDEO_CAPTURE || curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE) {
					recordingTime.setText(ConvertTools.secondsToHours(msg.arg1));
					if (isRecordingPointShow) {
						recordingPoint.setVisibility(View.INVISIBLE);
					} else {
						recordingPoint.setVisibility(View.VISIBLE);
					}
						isRecordingPointShow = !isRecordingPointShow;
				}
				break;
			case MESSAGE_STARTRECORDDELAY:
				// Countdown finished: the countdown label is hidden, the delay is cleared and
				// recording starts.
				captureBtn.setEnabled(true);
				tv_recordDelay.setVisibility(View.GONE);
				startToRecordDelay=0;
				startToRecord();
				break;
			case MESSAGE_RECORDDELAYCOUNT:
				int recordDelaySecond = msg.arg1;
					tv_recordDelay.setText(""+recordDelaySecond);
				break;
			default:
				break;
				
			}
		}
	}
	

	/** The video preview look again: timer stopped, time and record point cleared, controls on. */
	private void showRecordingStopped() {
		captureBtn.setImageResource(R.drawable.btn_video_mode);
		recordingPoint.setVisibility(View.INVISIBLE);
		tv_timeLapseWarn.setVisibility(View.GONE);
		isRecordingPointShow = false;
		lapseTime = 0;
		// Cancelling the timer here stops further ticks, so the reset time text is not
		// overwritten.
		if (recordingTimer != null) {
			recordingTimer.cancel();
			recordingTimer = null;
		}
		videoToggle.setEnabled(true);
		stillToggle.setEnabled(true);
		pbBtn.setEnabled(true);
		setupBtn.setEnabled(true);
		iv_back.setEnabled(true);
		iv_back_home.setEnabled(true);
		recordingTime.setText("00:00:00");
	}

	/**
	 * The UI switches to recording and the timer starts before the camera confirms. On failure,
	 * the timer is cancelled and the preview UI, curMode and the click flag are restored.
	 */
	private void startToRecord(){
		videoCaptureStartBeep.start();
		// Starts counting from zero; the timer only runs because the caller has already set
		// curMode to video capture.
		startMovieRecordingTimer(0);
		captureBtn.setImageResource(R.drawable.btn_stop);
		captureBtn.setEnabled(true);
		videoToggle.setEnabled(false);
		stillToggle.setEnabled(false);
		pbBtn.setEnabled(false);
		setupBtn.setEnabled(false);
		iv_back.setEnabled(false);
		iv_back_home.setEnabled(false);
		if (!startMoiveRecording()) {
                            showRecordingStopped();
                            curMode = APP_STATE_VIDEO_PREVIEW;
                            allowClickButtoms = true;
                            return;
        } 
	}
	
	private class WifiSSReceiver extends BroadcastReceiver {
		private WifiManager wifi;

		public WifiSSReceiver() {
			// Sets the icon as soon as the receiver is built, before the first signal broadcast
			// arrives.
			wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			changeWifiStatusIcon();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			changeWifiStatusIcon();
		}

		private void changeWifiStatusIcon() {
			WifiInfo wifiInfo = wifi.getConnectionInfo();

			// With no BSSID the phone is not associated, and the icon keeps its current image.
			if (wifiInfo.getBSSID() == null) {
				return;
			}
			// The signal is bucketed into levels 0 to 5, and each pair of levels maps to one of
			// three icons: 0 and 1 weak, 2 and 3 medium, 4 and 5 strong.
			int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(),
					6);
			switch (level) {
			case 0:
			case 1:
				iv_wifi.setImageResource(R.drawable.wifi_1);
				break;
			case 2:
			case 3:
				iv_wifi.setImageResource(R.drawable.wifi_2);
				break;
			case 4:
			case 5:
				iv_wifi.setImageResource(R.drawable.wifi_3);
				break;
			default:
				break;
			}
		}

	}

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					if(!isPressBackButton){
						isPressBackButton = true;
						finishThisActivity();
					}
				}
				return true;
			}
	
			private void finishThisActivity(){
				// Leaving during still capture is refused, and the flag is cleared so Back can be
				// tried again.
				if (curMode == APP_STATE_STILL_CAPTURE) {
						isPressBackButton = false;
						return;
					}
					String mode = currentCamera.getTimeLapseInterval().getCurrentValue();
					// For a time-lapse still preview with a 1 or 2 second interval, cleanup skips
					// stopping the preview view.
					if(curMode == APP_STATE_TIMELAPSE_PREVIEW_STILL && (mode.contains("1 Sec") || mode.contains("2 Sec"))){
						deleteTheListener(false);
					}else{
						// A running video is stopped, then the code falls through to stop the
						// preview and stream. A running time-lapse is stopped and cleaned up
						// directly.
						if (curMode == APP_STATE_VIDEO_CAPTURE) {
							stopMoiveRecording();

						}else if(curMode == APP_STATE_TIMELAPSE_STILL_CAPTURE){
	
							cameraAction.stopTimeLapse();
							if(mode.contains("1 Sec") || mode.contains("2 Sec")){
								deleteTheListener(false);
							}else{
								deleteTheListener(true);
							}
							return;
						}
	
						// If stopping the preview or the stream fails, the activity stays open and
						// the back flag is cleared.
						if (!stopPreview()) {
							allowClickButtoms=true;
							isPressBackButton = false;
							return;
						}
	
						if (!stopMediaStream()) {
							isPressBackButton = false;
							return;
						}
						deleteTheListener(true);
					}

			}

		/**
		 * Removes the eleven event ids that onStart added, optionally stops the preview view,
		 * tears down the camera session and stream and stops the Wi-Fi check. It waits 200 ms
		 * before finishing.
		 */
		private void deleteTheListener(boolean isNeedFinish){
			sdkEvent.delEventListener(17);
			sdkEvent.delEventListener(36);
			sdkEvent.delEventListener(35);
			sdkEvent.delEventListener(82);
			sdkEvent.delEventListener(34);
			sdkEvent.delEventListener(1);
			sdkEvent.delEventListener(33);
			sdkEvent.delEventListener(74);
			sdkEvent.delEventListener(81);
			sdkEvent.delCustomizeEventListener(20481);
			sdkEvent.delEventListener(99);
			if(isNeedFinish){
				stopPreview();
			}
			AeeApplication.getInstance().getCurrentCamera().destroyCamera();
			stopMediaStream();
			wifiTool.cancelConnectCheck();
			// The flight link KxMainActivity started with the session closes with it.
			if (FlightCMDA10.flightControl != null) {
				FlightCMDA10.getInstance().disConnect();
			}
			SystemClock.sleep(200);
			finish();
		}

			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
            // After any settings return in interval mode, the time-lapse warning is shown or
            // hidden again, since the interval may have changed.
            if (CURRENTMODE==3) {
                String mode = currentCamera.getTimeLapseInterval().getCurrentValue();
                if(mode.contains("1 Sec") || mode.contains("2 Sec")){
                    tv_timeLapseWarn.setVisibility(View.VISIBLE);
                    tv_timeLapseWarn.setText(R.string.timelapse_warn);
                }else{
					tv_timeLapseWarn.setVisibility(View.GONE);
				}
            }
			// After the still settings (request 0) in burst mode, the burst position is matched to
			// the current burst label again; an empty label leaves it unchanged.
			if (requestCode == 0&&CURRENTMODE==SNAPSHOTS) {
				String brustValue = AeeApplication.getInstance().settingBurstShow;
				if (!TextUtils.isEmpty(brustValue)) {
					if (brustValue.equals(getResources().getString(R.string.burst_3))) {
						currentCamera.getBurst().setValueByPosition(1);
					}else if (brustValue.equals(getResources().getString(R.string.burst_5))) {
						currentCamera.getBurst().setValueByPosition(2);
					}else if (brustValue.equals(getResources().getString(R.string.burst_10))) {
						currentCamera.getBurst().setValueByPosition(3);
					}
				}
			}
		}

}
