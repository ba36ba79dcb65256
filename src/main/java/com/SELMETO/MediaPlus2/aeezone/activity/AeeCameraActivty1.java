/*
 * Shows a live camera preview and drives a networked camera's recording and photo modes from a
 * control panel. onResume starts a polling thread that each second reads the phone's Wi‑Fi state,
 * finishes the activity when the address reads as zero or the signal reading is -200, fetches the
 * camera's video timer while recording, and posts UI refreshes back to the main thread. The first
 * poll after resume also fetches every camera setting into the application's shared map. From that
 * map reFreashCameraData derives the resolution text, the file counts and the shared card flags
 * that stopOperate checks before any capture. Button clicks choose selectedMode and selectedType
 * and send start, stop or photo commands through the ControlCMD singleton, while the static
 * myHandler lets the settings screen push resolution strings back into the static resolution
 * fields.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DensityUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.Params;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.GL2JNIView;

import io.vov.vitamio.Vitamio;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AeeCameraActivty1 extends BaseActivity implements View.OnClickListener {
    private Map<String, String> cameraSettingMap;
    private TextView tv_warn;
    private PopupWindow photoPop;
    private GL2JNIView gl2jniView;
    private ImageView iv_cam_home;
    private ImageView iv_cam_back;
    private static TextView tv_resolution;
    protected String recordTimes;
    private ImageView recordPoit;
    /**
     * Set by refreshStatus and cleared by onPause and onStop; the polling thread runs only while
     * it is true, and volatile lets the worker thread see the main thread's writes.
     */
    private volatile boolean isRunListen;
    /**
     * Incremented on each refreshStatus call; a polling thread keeps the value it started with and
     * exits once they differ, so a second onResume retires the earlier thread instead of leaving
     * two pollers running.
     */
    private volatile int listenGeneration;
    /**
     * True while the camera records, either after a start tap or when the first settings fetch
     * finds appStatus 2; it makes the poller fetch the video timer and blocks settings, library
     * and mode switches.
     */
    private boolean isRecord;
    private int wifiRssi;
    private ImageView wifiImage;
    private ImageView iv_photo_mode, iv_video_mode, iv_operate, iv_libary, iv_setting_a7;
    private LinearLayout right_frame;
    private FrameLayout frameSurface;
    /**
     * 0 for video and 1 for photo, set by the mode buttons; static because the static myHandler
     * reads it, and it is also passed to the settings screen.
     */
    private static int currentMode;
    private String currentResolution;
    private String photoSize;
    private String surplusvideoTimes;
    private TextView tv_video_time;
    private static String currentVideoResolution;
    private String dvInfo;
    /**
     * Set in onResume and cleared once the first settings fetch has been applied on the UI thread,
     * or by onPause and onStop; while it is true each poll starts refreshData.
     */
    private boolean isFirst = false;
    private boolean isFirstSelected = true;
    /**
     * Both counts start at 999 so the card check in reFreashCameraData sees enough space until a
     * field is parsed; a failed parse sets them to 0 instead.
     */
    private int iPhotoFiles = 999;
    private int iVideoMinute = 999;
    /**
     * True once a popup choice is made; cleared only by the video-mode button, and it decides
     * whether dismissing the photo popup falls back to a single shot.
     */
    private boolean photoSelected = false;
    private boolean bCameraBreak = false;
    private String dvBat;
    /**
     * Holds the last non-zero Wi‑Fi address seen by the poller; a zero reading does not overwrite
     * it.
     */
    public String strLastIp = "0.0.0.0";
    private static String currentPhotoResolution;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * True while a continuous series runs; it locks settings, library, back navigation and mode
     * switches.
     */
    private boolean isContinuous;
    /**
     * Picture number parsed from the camera's file-system string; values above 60000 are reset to
     * 0.
     */
    private int ipics = 0;
    public final int MAX_FILE_NUM=60000;
    private int[] data;

    // 更新当前照片/录像分辨率，msg.obj 为分辨率字符串
    public static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            // Strings containing "M" are treated as photo sizes, the rest go through
            // AppUtil.getVideoResolution; only the kind matching currentMode (0 video, otherwise
            // photo) is shown, the other is just stored for the next mode switch.
            if (currentMode == 0) {
                if (obj.contains("M")) {
                    // Drops the last 16 characters, e.g. a 20-character string keeps its first 4;
                    // a string shorter than 16 characters throws StringIndexOutOfBoundsException.
                    currentPhotoResolution = obj.substring(0, obj.length() - 16);
                } else {
                    currentVideoResolution = AppUtil.getVideoResolution(obj);
                    // tv_resolution is null after onDestroy of the activity that set it, so late
                    // messages do not touch a destroyed view.
                    if (tv_resolution != null) {
                        tv_resolution.setText(currentVideoResolution);
                    }
                }
            } else if (obj.contains("M")) {
                currentPhotoResolution = obj.substring(0, obj.length() - 16);
                if (tv_resolution != null) {
                    tv_resolution.setText(currentPhotoResolution);
                }
            } else {
                currentVideoResolution = AppUtil.getVideoResolution(obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(AeeApplication.getAppContext());
        // Keeps the screen on for the whole preview session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera);
        Log.i("AeeCameraActivty1", "onCreate");
        initView();
    }

    private void initView() {

        iv_cam_home = (ImageView) findViewById(R.id.iv_cam_home);
        // tv_resolution is static so myHandler can reach it; onDestroy clears it only if it still
        // belongs to this instance.
        tv_resolution = (TextView) findViewById(R.id.tv_cam_resolution);

        // 设置当前的录像时间
        tv_video_time = (TextView) findViewById(R.id.tv_video_time);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        recordPoit = (ImageView) findViewById(R.id.record_point);
        wifiImage = (ImageView) findViewById(R.id.iv_wifi_signal);//wifi信号

        // 摄像头电池电量
        battery = (ImageView) findViewById(R.id.iv_camera_battery);
        // 摄像头设置
        iv_setting_a7 = (ImageView) findViewById(R.id.iv_camera_setting);
        iv_cam_back = (ImageView) findViewById(R.id.iv_cam_cack);
        iv_cam_home.setOnClickListener(this);
        iv_setting_a7.setOnClickListener(this);
        right_frame = (LinearLayout) findViewById(R.id.right_frame);
        // 照片摸式
        iv_photo_mode = (ImageView) findViewById(R.id.iv_photo_mode);
        // 录像模式
        iv_video_mode = (ImageView) findViewById(R.id.iv_video_mode);
        // 拍照/录像操作
        iv_operate = (ImageView) findViewById(R.id.iv_operate);
        // 图库
        iv_libary = (ImageView) findViewById(R.id.iv_libary);
        iv_photo_mode.setOnClickListener(this);
        iv_video_mode.setOnClickListener(this);
        iv_operate.setOnClickListener(this);
        iv_libary.setOnClickListener(this);
        iv_cam_back.setOnClickListener(this);

        frameSurface = (FrameLayout) findViewById(R.id.rtsp_surface);
        // The GL view is built in code and added to the rtsp_surface frame; this activity forwards
        // its own onResume and onPause to it.
        gl2jniView = new GL2JNIView(getApplication(), this);
        frameSurface.addView(gl2jniView);
    }

    @Override
    protected void onResume() { // 恢复activity调用
        Log.i("AeeCameraActivty1", "onResume");
        // 清空Error
        bCameraBreak = false;
        // 第一次打开时
        isFirst = true;
        // Sent on every resume before the poller starts, so the viewfinder stopped before opening
        // settings is reset on return.
        ControlCMD.getInstance().ResetVF();
        ToastUtil.showInfo(R.string.preview_loading, true);
        // 实时更新
        refreshStatus();
        gl2jniView.onResume();
        super.onResume();
    }

    private void refreshStatus() {
        isRunListen = true;
        final int generation = ++listenGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRunListen && generation == listenGeneration) {

                    try {
                        // The Wi‑Fi service is read afresh on every pass, so a change of address
                        // or signal is seen within one cycle.
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        wifiRssi = wifiInfo.getRssi();

                        int ipAddress = wifiInfo.getIpAddress();
                        String strIp = getCameraIp(ipAddress);
                        if (strIp.equals("0.0.0.0")) {
                            bCameraBreak = true;
                        } else {
                            strLastIp = strIp;
                            bCameraBreak = false;
                        }

                        if (bCameraBreak) {
                            // Both connection flags are cleared on the application object before
                            // finishing; break ends this thread at once instead of waiting for
                            // isRunListen.
                            AeeApplication.getInstance().isConnectCamera = false;
                            AeeApplication.getInstance().isConnect = false;
                            finish();
                            break;
                        } else {

                            // Any RSSI other than exactly -200 keeps polling; exactly -200 takes
                            // the else branch below.
                            if (wifiRssi != -200) {
                                // While isFirst holds, each pass starts a refreshData thread;
                                // isFirst is cleared only when that thread's UI update runs.
                                if (isFirst) {
                                    refreshData();
                                }
                                if (isRecord) {
                                    // Asks the camera for its recording timer; the answer is used
                                    // only when rval is non-negative and its type is video_time,
                                    // and then it replaces recordTimes and the shared map entry.
                                    SendMsg sendMsg = new SendMsg("录像计时", 1, null,
                                            "video_time", 21);
                                    ReceiveMsg stream = ControlCMD.getInstance().cmd(
                                            sendMsg);
                                    if (stream != null && stream.getRval() >= 0) {
                                        if (stream.getType().equals("video_time")) {
                                            recordTimes = stream.getParam().toString();
                                            AeeApplication.getInstance().cameraSettingMap.put("video_time", recordTimes);
                                        }
                                    }

                                    // UI work goes through mHandler.post because this runs on the
                                    // worker thread; the one-second sleep paces the loop in both
                                    // branches.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            rerfeshWifi();
                                        }
                                    });
                                    TimeUnit.SECONDS.sleep(1);
                                } else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            rerfeshWifi();
                                        }
                                    });
                                    TimeUnit.SECONDS.sleep(1);
                                }
                            } else {
                                // Marks the link as down and sets the token to -1000 before
                                // finishing; there is no break here, so the loop ends at its next
                                // condition check once isRunListen is false.
                                AeeApplication.getInstance().isConnect = false;
                                AeeApplication.getInstance().token = -1000;
                                isRunListen = false;
                                finish();
                            }
                        }

                    } catch (Exception e) {
                        // An exception in one pass is printed and the loop goes on to the next
                        // pass.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Fetches all camera settings on its own thread and, on success, reads battery, remaining
     * video time, resolution and device info from the shared map before posting a UI refresh. A
     * failed fetch changes nothing and posts nothing, so isFirst stays true and the next poll
     * tries again.
     */
    protected void refreshData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = ControlCMD.getInstance().getAllCameraSettings();
                if (result) {
                    Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
                    if (cameraSettingMap != null) {
                        /** 电池电量 */
                        dvBat = cameraSettingMap.get("get_dv_bat");
                        /** 剩余录像时间和当前分辨率 */
                        surplusvideoTimes = cameraSettingMap.get("video_time");
                        currentResolution = cameraSettingMap.get("video_resolution");
                        dvInfo = cameraSettingMap.get("get_dv_info");
                        // check A7
                        if (dvInfo != null) {
                            // A match on the device-info substring sets isA7Mode and any other
                            // info clears it; a missing entry leaves the flag as it was.
                            if (dvInfo.contains("AEE S41C")) {
                                AeeApplication.getInstance().isA7Mode = true;
                            } else {
                                AeeApplication.getInstance().isA7Mode = false;
                            }
                        }
                    }
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // reFreashCameraData reads isFirst before it is cleared, so the
                            // appStatus restore runs only for the first successful fetch after
                            // resume.
                            reFreashCameraData(isFirst);
                            rerfeshWifi();
                            isFirst = false;
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Rebuilds display state from the shared settings map: get_dv_fs is split on spaces into
     * fields whose positions depend on selectedType, then the counts set the shared card flags.
     * Index 1 holds video minutes, 2 the photo count, 3 the picture number in video mode and 4 the
     * picture number in photo modes.
     */
    private void reFreashCameraData(boolean isfirst) {
        try {
            Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;

            String strPhotoFiles = cameraSettingMap.get("get_dv_fs");
            // A missing get_dv_fs entry throws here, and the outer catch skips the whole refresh,
            // card flags included.
            String[] photoLists = strPhotoFiles.split(" ");
            String videoResolution = cameraSettingMap.get("video_resolution");
            photoSize = cameraSettingMap.get("photo_size");

            String strFOV = cameraSettingMap.get("video_fov");

            if (cameraSettingMap != null) {
                // On the first fetch, appStatus 3 restores continuous shooting as running and
                // selected (mode 1, type 3), and any other value clears isContinuous; appStatus 2
                // restores recording in video mode and shows the stop button.
                if (isfirst) {
                    if (AeeApplication.getInstance().appStatus == 3) {
                        isContinuous = true;
                        isContinuousSelect = true;
                        selectedMode = 1;
                        selectedType = 3;
                    } else {
                        isContinuous = false;
                    }
                    if (AeeApplication.getInstance().appStatus == 2) {
                        isRecord = true;
                        selectedMode = 0;
                        selectedType = 0;
                        if (isRecord) {
                            iv_operate.setImageResource((R.drawable.btn_stop));
                        }
                    }
                }
                try {
                    // selectedType 0 is video, 1 single photo, 2 fast shot and 3 continuous; any
                    // other value changes none of the counts.
                    switch (selectedType) {
                        case 0:
                            currentVideoResolution = AppUtil
                                    .getVideoResolution(videoResolution);
                            tv_resolution.setText(currentVideoResolution);

                            try {
                                // A missing or non-numeric field sets the video minutes to 0,
                                // which counts as low space in the card check below.
                                iVideoMinute = Integer.parseInt(photoLists[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                iVideoMinute = 0;
                            }

                            try {
                                if (photoLists.length > 3) {
                                    // getformat pads to four digits, e.g. "12" becomes "0012", and
                                    // parseInt turns it back into 12, so the value is unchanged
                                    // while non-numeric text throws and ends as 0.
                                    ipics = Integer.parseInt(getformat(photoLists[3]));
                                } else {
                                    ipics = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ipics = 0;
                            }

                            if (ipics > 60000) {
                                ipics = 0;
                            }
                            break;
                        case 1:
                            // A null photoSize throws here and is caught after the switch,
                            // skipping the rest of this case.
                            tv_resolution.setText(photoSize.substring(0, photoSize.length() - 16));//设置分辨率
                            try {
                                if (photoLists.length > 2) {
                                    iPhotoFiles = Integer.parseInt(getformat(photoLists[2]));
                                } else {
                                    iPhotoFiles = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                iPhotoFiles = 0;
                            }
                            if (photoLists.length > 4) {
                                try {
                                    ipics = Integer.parseInt(getformat(photoLists[4]));
                                } catch (Exception e) {
                                    ipics = 0;
                                }
                            } else {
                                ipics = 0;
                            }
                            if (ipics > 60000) {
                                ipics = 0;
                            }
                            // Types 1 and 3 publish the current and total counts on the
                            // application object; types 0 and 2 do not.
                            AeeApplication.getInstance().iCurrentNum = ipics; //设置当前
                            AeeApplication.getInstance().iTotalNum=iPhotoFiles;
                            break;
                        case 2:
                            tv_resolution.setText(photoSize.substring(0, photoSize.length() - 16));
                            try {
                                if (photoLists.length > 4) {
                                    // Type 2 needs at least five fields and fills both counts
                                    // together; fewer fields set both to 0.
                                    iPhotoFiles = Integer.parseInt(getformat(photoLists[2]));
                                    ipics = Integer.parseInt(getformat(photoLists[4]));
                                } else {
                                    iPhotoFiles = 0;
                                    ipics = 0;
                                }
                            } catch (Exception e) {
                                iPhotoFiles = 0;
                                ipics = 0;
                            }

                            if (ipics > 60000) {
                                ipics = 0;
                            }
                            break;
                        case 3:
                            tv_resolution.setText(photoSize.substring(0, photoSize.length() - 16));
                            // These parses have no local catch: bad text jumps to the catch after
                            // the switch, leaving whichever count was not yet updated at its
                            // earlier value, and the card check still runs.
                            if (photoLists.length > 4) {
                                iPhotoFiles = Integer.parseInt(getformat(photoLists[2]));
                                ipics = Integer.parseInt(getformat(photoLists[4]));
                                if (ipics > 60000) {
                                    ipics = 0;
                                }
                            } else {
                                iPhotoFiles = 0;
                                ipics = 0;
                            }
                            AeeApplication.getInstance().iCurrentNum = ipics;
                            AeeApplication.getInstance().iTotalNum = iPhotoFiles;
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Worked cases: photo files 999, video minutes 0 and pictures 0 give no card; the
                // same with pictures 15 gives card full; pictures from 2 to 10 with a low count,
                // or both counts at 2 or more, clear both flags.
                if ((iPhotoFiles < 2 || iVideoMinute < 2) && ipics < 2) {
                    AeeApplication.getInstance().bNoCard = true;
                    AeeApplication.getInstance().bCardFull = false;
                }else if ((iPhotoFiles < 2 || iVideoMinute < 2) && ipics > 10) {
                    AeeApplication.getInstance().bNoCard = false;
                    AeeApplication.getInstance().bCardFull = true;
                } else {
                    AeeApplication.getInstance().bCardFull = false;
                    AeeApplication.getInstance().bNoCard = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("DefaultLocale")
    private String getformat(String src) {
        int src_num = Integer.parseInt(src);
        return String.format("%04d", src_num); //设置：有一个十进制数，不够4位时，前面补0
    }

    /**
     * Battery icon view, looked up in initView and updated by rerfeshWifi.
     */
    private ImageView battery;

    // 更新电池电量和录像计时显示
    private void rerfeshWifi() {
        try {
            // dvBat comes from refreshData; if it is null or not a number, parseInt throws and the
            // catch skips the recording-timer update as well.
            int bat_value = Integer.parseInt(dvBat);
            // Worked bands: 95 shows the full icon, 80 level 3, 50 level 2, 10 level 1, 3 level 0
            // and exactly 0 the charging icon; negative values leave the icon as it was.
            if (bat_value >= 90) {
                battery.setImageResource(R.drawable.icn_battery_100);
            } else if (bat_value < 90 && bat_value >= 75) {
                battery.setImageResource(R.drawable.battery_3);
            } else if (bat_value < 75 && bat_value > 25) {
                battery.setImageResource(R.drawable.battery_2);
            } else if (bat_value <= 25 && bat_value > 5) {
                battery.setImageResource(R.drawable.battery_1);
            } else if (bat_value <= 5 && bat_value > 0) {
                battery.setImageResource(R.drawable.battery_0);
            } else if (bat_value == 0) {
                battery.setImageResource(R.drawable.battery_charge);
            }


            // 录像计时
            AlphaAnimation animation = new AlphaAnimation(1, 0.55f);
            if (isRecord) {
                tv_video_time.setText(recordTimes);
                recordPoit.setVisibility(View.VISIBLE);
                // 动画效果
                animation.setDuration(800);
                LinearInterpolator interpolator = new LinearInterpolator();
                animation.setInterpolator(interpolator);

                animation.setRepeatMode(Animation.RESTART);
                animation.setRepeatCount(Animation.INFINITE);
                recordPoit.startAnimation(animation);
            } else {
                // When not recording, the timer shows zero and the dot is hidden.
                tv_video_time.setText("00:00:00");
                recordPoit.clearAnimation();
                recordPoit.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCameraIp(int ipAddress) {
        if (ipAddress == 0) return "0.0.0.0";
        return (ipAddress & 0xFF) + "." +

                ((ipAddress >> 8) & 0xFF) + "." +

                ((ipAddress >> 16) & 0xFF) + "." +

                (ipAddress >> 24 & 0xFF);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onPause() { // 暂停activity调用
        // Clearing isRunListen ends the poller at its next check, which can be up to one sleep
        // later; super runs first here, while onResume calls it last.
        super.onPause();
        Log.i("AeeCameraActivty1", "onPause");
        try {
            isFirst = false;
            isRunListen = false;
            gl2jniView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            // The back icon simply finishes the activity, with no continuous-shooting check unlike
            // onBackPressed.
            case R.id.iv_cam_cack:
                finish();
                break;
            case R.id.iv_camera_setting:
                // Settings and the library are both refused while recording or continuous shooting
                // runs.
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                    return;
                }
                if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                    return;
                }
                // 打开设置页面之前停止取景
                if (!ControlCMD.getInstance().stopVF()) {
                    ToastUtil.showInfo(R.string.get_setting_failed, true);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("currentMode", currentMode);
                intent.putExtra("currentProduct", 0);
                intent.setClass(this, com.SELMETO.MediaPlus2.AeeApDronesSettingActivity.class);
                // The settings screen receives the static myHandler so its resolution changes
                // reach tv_resolution here; currentMode tells it which mode is active.
                com.SELMETO.MediaPlus2.AeeApDronesSettingActivity.cameraHandler = myHandler;
                startActivity(intent);
                break;
            case R.id.iv_libary:
                if (isRecord) {
                    ToastUtil.showInfo(R.string.please_stop_record, true);
                    return;
                }
                if (isContinuous) {
                    ToastUtil.showInfo(R.string.please_stop_continous, true);
                    return;
                }
                Intent i = new Intent();
                i.setClass(getBaseContext(), SelectLibraryActivity.class);
                startActivity(i);
                break;
            case R.id.iv_operate:
                // With continuous shooting selected the button toggles: a running series is
                // stopped, otherwise a new one starts.
                if (isContinuousSelect) {
                    if (isContinuous) {
                        tv_warn.setVisibility(View.GONE);
                        // The button is disabled at once so a second tap cannot send stopContinus
                        // again during the delayed reset.
                        iv_operate.setEnabled(false);
                        iv_operate.setClickable(false);
                        ControlCMD.getInstance().stopContinus();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // These sleeps run on a worker thread, about 1.3 s before
                                    // the buttons are re-enabled.
                                    TimeUnit.MILLISECONDS.sleep(300);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // ResetVF is sent after the first pause and the buttons return
                                // only after the second, with the UI changes posted back to the
                                // main thread.
                                ControlCMD.getInstance().ResetVF();
                                try {
                                    TimeUnit.SECONDS.sleep(1);     //延迟1秒执行
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_photo_mode.setEnabled(true);
                                        iv_video_mode.setEnabled(true);
                                        iv_libary.setEnabled(true);
                                        isContinuous = false;
                                        iv_operate.setImageResource(R.drawable.btn_operate);
                                        iv_operate.setEnabled(true);
                                        iv_operate.setClickable(true);
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // stopOperate returns true when the card-full or no-card flag is set,
                        // after showing its own toast, so nothing starts.
                        if (stopOperate())
                            return;
                        iv_photo_mode.setEnabled(false);
                        iv_video_mode.setEnabled(false);
                        iv_libary.setEnabled(false);
                        tv_warn.setVisibility(View.VISIBLE);
                        iv_operate.setImageResource((R.drawable.btn_stop));
                        ControlCMD.getInstance().takePhoto();
                        // isContinuous is set only after takePhoto is sent; the stop path above
                        // clears it.
                        isContinuous = true;
                    }
                    return;
                }

                tv_warn.setVisibility(View.GONE);

                // selectedMode 0 is video: the first tap checks the card and starts recording, the
                // next stops it, and the stop path skips the card check.
                if (selectedMode == 0 && !isRecord) {

                    if (stopOperate())
                        return;
                    // isRecord is set before the record command so the poller starts fetching the
                    // timer on its next pass.
                    isRecord = true;
                    iv_operate.setImageResource((R.drawable.btn_stop));
                    iv_photo_mode.setEnabled(false);
                    iv_video_mode.setEnabled(false);
                    iv_libary.setEnabled(false);
                    ControlCMD.getInstance().record(true);
                } else if (selectedMode == 0 && isRecord) {
                    isRecord = false;
                    iv_operate.setImageResource((R.drawable.btn_video_mode));
                    ControlCMD.getInstance().record(false);
                    iv_photo_mode.setEnabled(true);
                    iv_video_mode.setEnabled(true);
                    iv_libary.setEnabled(true);
                } else if (selectedMode == 1) {
                    if (stopOperate())
                        return;
                    // A photo disables the panel and dims it to half opacity; the message code
                    // sent below is the one handleMessage uses to restore it.
                    iv_operate.setImageResource(R.drawable.operate_pressed);
                    right_frame.setAlpha(0.5f);
                    iv_operate.setEnabled(false);
                    iv_photo_mode.setEnabled(false);
                    iv_video_mode.setEnabled(false);
                    iv_libary.setEnabled(false);
                    ControlCMD.getInstance().takePhoto();

                    // 拍照后按钮灰掉一段时间，不允许再次点击。
                    if (selectedType == 1) {
                        // Single shots unlock after 2800 ms and fast shots after 7000 ms.
                        mHandler.sendEmptyMessageDelayed(32773, 2800);
                    } else if (selectedType == 2) {
                        mHandler.sendEmptyMessageDelayed(32773, 7000);
                    }
                }
                break;
            case R.id.iv_photo_mode:
                // currentMode switches to photo before the popup opens, so myHandler shows photo
                // sizes from now on.
                currentMode = 1;
                // Only the first photo-mode click with a known photoSize rebuilds the resolution
                // text; later clicks reuse currentPhotoResolution.
                if (isFirstSelected && photoSize != null) {
                    iv_photo_mode.setImageResource(R.drawable.btn_photo_h);
                    currentPhotoResolution = photoSize.substring(0,
                            photoSize.length() - 16);
                    tv_resolution.setText(currentPhotoResolution);
                    isFirstSelected = false;
                }
                tv_resolution.setText(currentPhotoResolution);
                iv_operate.setImageResource(R.drawable.btn_operate);

                // 设置photo按钮
                iv_video_mode.setImageResource(R.drawable.btn_record_n);
                // The popup sets the photo type; dismissing it without a choice falls back to a
                // single shot.
                popPhotoWindow();
                break;
            case R.id.iv_video_mode:
                currentMode = 0;
                tv_resolution.setText(currentVideoResolution);
                onClickVideo(true);
                // Clearing photoSelected lets the next photo popup fall back to a single shot when
                // it is dismissed without a choice.
                photoSelected = false;
                iv_operate.setImageResource(R.drawable.btn_video_mode);

                iv_video_mode.setImageResource(R.drawable.btn_record_h);
                iv_photo_mode.setImageResource(R.drawable.btn_photo_n);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Matches the delayed code sent after a single or fast photo, re-enables the panel and
        // restores full opacity; every message, this one included, is then passed to the base
        // class.
        if (msg.what == 32773) {
            iv_operate.setImageResource(R.drawable.btn_operate);
            iv_operate.setEnabled(true);
            iv_photo_mode.setEnabled(true);
            iv_video_mode.setEnabled(true);
            iv_libary.setEnabled(true);
            right_frame.setAlpha(1.0f);
        }
        return super.handleMessage(msg);
    }

    /**
     * 检查存储卡状态，卡满或无卡时提示并返回true
     */
    private boolean stopOperate() {
        boolean result = false;
        // Card full is checked first, so when both flags are set only the card-full toast shows.
        if (AeeApplication.getInstance().bCardFull) {
            ToastUtil.showInfo(R.string.card_full, true);
            return true;
        }
        if (AeeApplication.getInstance().bNoCard) {
            ToastUtil.showInfo(R.string.no_sdCard, true);
            return true;
        }
        return result;
    }

    @SuppressLint("InflateParams")
    private void popPhotoWindow() {
        View view = getLayoutInflater().inflate(R.layout.photo_mode_window,
                null);

        TextView signal_mode, brust_mode, interval_mode;
        signal_mode = (TextView) view.findViewById(R.id.tv_signal_shot);
        brust_mode = (TextView) view.findViewById(R.id.tv_brust_mode);
        interval_mode = (TextView) view.findViewById(R.id.tv_interval_mode);

        signal_mode.setOnClickListener(photoModeOnclick);
        brust_mode.setOnClickListener(photoModeOnclick);
        interval_mode.setOnClickListener(photoModeOnclick);

        photoPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPop.setFocusable(true);
        photoPop.setOutsideTouchable(true);
        photoPop.setBackgroundDrawable(new BitmapDrawable());
        // 动画效果
        photoPop.setAnimationStyle(R.style.right2left_popstyle);
        // Offsets of -210 dp and -45 dp, converted to pixels, move the popup left of and above the
        // photo button's drop-down position.
        photoPop.showAsDropDown(iv_photo_mode, DensityUtil.dp2px(this, -210.0f), DensityUtil.dp2px(this, -45.0f));
        photoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 点击空白选择普通拍照
                if (!photoSelected) {
                    onClickPhoto(true);
                    iv_photo_mode.setImageResource((R.drawable.btn_photo_h));
                }
            }
        });
    }

    /**
     * True when continuous shooting is the chosen photo type, which makes the operate button start
     * and stop a series instead of taking one photo; cleared by onClickVideo and by any popup
     * choice while no series runs.
     */
    private boolean isContinuousSelect = false;

    /**
     * 点击录像
     */
    private void onClickVideo(boolean isSendCmd) {
        // Cleared only when the switch is allowed. No camera command is sent here.
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        isContinuousSelect = false;
        AeeApplication.getInstance().isFastShotMode = false;
        selectedMode = 0;
        selectedType = 0;
    }

    /**
     * 点击普通拍照
     */
    protected void onClickPhoto(boolean isSendCmd) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (isSendCmd) {
            ControlCMD.getInstance().switchMode(
                    Params.PHOTO_MODE_VALUE[0],
                    "photo_mode");
        }
        // 提示
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode = false;
        selectedType = 1;
        selectedMode = 1;
    }

    /**
     * 点击快速拍照
     */
    protected void onClickFastShot(boolean isSendCmd) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (isSendCmd) {
            ControlCMD.getInstance().switchMode(
                    Params.PHOTO_MODE_VALUE[1],
                    "photo_mode");
        }
        // 提示
        if (AeeApplication.getInstance().setMode) {
            ToastUtil.showInfo(R.string.set_success, true);
        } else {
            ToastUtil.showInfo(R.string.set_failed, true);
        }
        AeeApplication.getInstance().isFastShotMode = true;
        selectedMode = 1;
        selectedType = 2;
    }

    /**
     * 点击连续拍照
     */
    protected void onClickContinous(boolean isSendCmd) {
        if (isRecord) {
            ToastUtil.showInfo(R.string.please_stop_record, true);
            return;
        }
        if (isContinuous) {
            ToastUtil.showInfo(R.string.please_stop_continous, true);
            return;
        }
        if (isSendCmd) {
            ControlCMD.getInstance().switchMode(
                    Params.PHOTO_MODE_VALUE[3],
                    "photo_mode");
        }
        AeeApplication.getInstance().isFastShotMode = false;
        selectedMode = 1;
        selectedType = 3;
    }

    /**
     * selectedMode is 0 for video and 1 for photo; selectedType is 0 video, 1 single, 2 fast shot
     * and 3 continuous, set by the click methods and by the first settings fetch.
     */
    private int selectedMode = 0;
    public int selectedType = 0;
    View.OnClickListener photoModeOnclick = new View.OnClickListener() { //单击事件

        @Override
        public void onClick(View v) {
            // Reset first, unless continuous shooting runs, so that only the interval choice
            // leaves continuous shooting selected.
            if (!isContinuous)
                isContinuousSelect = false;
            // Set before dismiss so the popup's dismiss listener skips its single-shot fallback.
            photoSelected = true;
            switch (v.getId()) {
                case R.id.tv_signal_shot:  //设置单张
                    iv_photo_mode.setImageResource((R.drawable.btn_photo_h));
                    onClickPhoto(true);
                    photoPop.dismiss();
                    break;
                case R.id.tv_brust_mode: //连拍
                    iv_photo_mode.setImageResource((R.drawable.btn_burst_h));
                    onClickFastShot(true); //狂拍
                    photoPop.dismiss();
                    break;
                case R.id.tv_interval_mode: //连续拍照
                    iv_photo_mode.setImageResource((R.drawable.btn_time_lapse_h));
                    isContinuousSelect = true;
                    onClickContinous(true);
                    photoPop.dismiss();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 设置popupwindow背景透明度
     */
    private void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of this activity's whole window; the edited attributes take effect
        // once passed back through setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //透明度（0.0-1.0）
        getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed with a toast while continuous shooting runs; otherwise the default
        // handling finishes the activity.
        if (isContinuous) {
            Toast.makeText(this,
                    getResources().getString(R.string.stopcontinuous), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        // Repeats onPause's cleanup of isFirst, isRunListen and the GL view.
        super.onStop();
        Log.i("AeeCameraActivty1", "onStop");
        try {
            isFirst = false;
            isRunListen = false;
            gl2jniView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("AeeCameraActivty1", "onDestroy");
        // Clears the static view only if it still belongs to this instance, so a newer instance
        // created before this one is destroyed keeps its own view and myHandler keeps updating it.
        if (tv_resolution != null && tv_resolution.getContext() == this) {
            tv_resolution = null;
        }
    }

}
