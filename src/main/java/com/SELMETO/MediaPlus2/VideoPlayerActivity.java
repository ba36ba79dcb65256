/*
 * Shows a camera's live RTSP stream with Vitamio's MediaPlayer drawn into an AEEPlayView surface,
 * with a title bar showing battery, Wi-Fi and record-time status and a bottom bar run by
 * ViewBottomOperate. onCreate builds the views and the player. Playback begins only after the
 * player has both prepared and reported a non-zero video size, and changeSurfaceSize then fits the
 * view to the video's aspect inside topView. onResume starts two background loops through
 * ListenStatus and waits on the main thread until the first loop has loaded settings into the
 * shared AeeApplication.cameraSettingMap. The loops poll Wi-Fi, battery and storage, count record
 * time and consume flags set on AeeApplication and ViewBottomOperate, posting each view change
 * through mHandler to the main thread; onPause stops the loops, and onDestroy releases the player
 * and clears the shared settings.
 */
package com.SELMETO.MediaPlus2;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.softwareupdate.DialogView;
import com.SELMETO.MediaPlus2.utils.BitmapUtils;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.ViewBottomOperate;
import com.SELMETO.MediaPlus2.utils.ViewCenterOperate;
import com.SELMETO.MediaPlus3.R;
import com.android.gl2jni.AEEPlayView;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.WeakHandler;

/**
 * The activity is its own listener for the Vitamio player's prepared, size, buffering and
 * completion events and for surface callbacks, and onClick handles clicks on the registered views.
 * Player state lives in mMediaPlayer and the two readiness flags; camera status lives in fields
 * written by the listener threads and read on the main thread by refreshTitleStatus.
 */
public class VideoPlayerActivity extends MuviBaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder = null;
    private FrameLayout frameSurface;
    private AEEPlayView gl2jniView;
    /**
     * Set by onVideoSizeChanged once a non-zero size arrives; together with
     * mIsVideoReadyToBePlayed it gates startVideoPlayback, and doCleanUp clears both.
     */
    private boolean mIsVideoSizeKnown = false;
    /**
     * Set in onPrepared and cleared by stopVideo and doCleanUp, so a size change after a stop does
     * not restart playback until the player prepares again.
     */
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Video pixel size, fed by onVideoSizeChanged or setSurfaceSize and read by changeSurfaceSize
     * for the aspect ratio; it is zero after doCleanUp.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private TextView mTextTitle;
    private TextView mTextTime;
    private TextView mTextShowInfo;
    private ImageView btnPlayPause;
    private ImageView btnSize;
    private Button snapShot;
    private Button videoRecord;
    private View topView;
    private View layout_view_bottom;
    private View layout_view_title;
    private Animation animationTopEnter;
    private Animation animationTopExit;
    private Animation animationBottomEnter;
    private Animation animationBottomExit;
    private MediaPlayer mMediaPlayer;
    private ImageView wifiStatus;
    private ImageView batteryStatus;
    private TextView gpsStatus;
    private TextView warningText;

    public TextView recordTime;// 录像时间
    public long vTime;// 录像秒数
    protected String videoTime;
    protected String dvBat;
    /**
     * Written by the first listener thread on every pass and read on the main thread by
     * refreshTitleStatus to choose the Wi-Fi icon.
     */
    protected int wifiRssi;
    /**
     * When true, the next pass of the first listener loop loads config and settings, then clears
     * it; onResume sets it and onPause clears it.
     */
    protected boolean isFirst;
    /**
     * Keeps both listener loops running; onPause sets it false and each loop exits at its next
     * condition check, after any sleep in progress.
     */
    private boolean isRunListen;
    /**
     * Bumped by each ListenStatus call; loops started by an earlier call see a different value and
     * stop, so only the newest pair keeps polling even if isRunListen turns true again before old
     * loops notice.
     */
    private volatile int listenGeneration;

    private int visibleWidth;
    private int visibleHeight;

    private int mSarNum;
    private int mSarDen;
    private int mUiVisibility = -1;

    private ViewCenterOperate viewCenterOperate;
    public ViewBottomOperate viewBottomOperate;

    /**
     * Display modes in the order the size button cycles them, from 0 up to SURFACE_ORIGINAL and
     * back to 0.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;

    private static final int SURFACE_SIZE = 3;

    /**
     * Index into the SURFACE_* modes; onClick advances it, and changeSurfaceSize reassigns it
     * before choosing a branch.
     */
    private int mCurrentSize = 0;
    private SurfaceView surfaceView = null;
    /**
     * Written by the first listener thread and polled by onResume on the main thread, hence
     * volatile; ListenStatus resets it to false.
     */
    protected volatile boolean isFinsh = false;// 是否获取完成

    private  DialogView dialogView1 = null;

    /**
     * Each handled message re-sends message 0 one second later, so a single message keeps this
     * handler firing every second without doing any other work.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            handler.sendEmptyMessageDelayed(0, 1000);
        }

    };

    /**
     * Stops the stream and shows the network warning; the ready flag is cleared even with no
     * player, so a later size change cannot start playback until onPrepared runs again.
     */
    public void stopVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            warningText.setVisibility(View.VISIBLE);
        }

        mIsVideoReadyToBePlayed = false;
    }

    /**
     * Only a playing player is stopped; any exception from the player is logged and swallowed.
     */
    private void stopRTSP() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                stopVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the warning and rebuilds the player through playVideo, which releases the current one
     * first; once releaseMediaPlayer has set mMediaPlayer to null, this does nothing.
     */
    public void startVLC() {
        try {
            if (mMediaPlayer != null) {
                warningText.setVisibility(View.INVISIBLE);
                playVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // setupView also builds the player, so streaming begins from onCreate, before onResume
        // starts the listener threads.
        setupView();
    }

    /**
     * Starts two loops that run while isRunListen is true and no later call has started new loops;
     * onPause clears it. The first loop reads
     * Wi-Fi RSSI, counts record time and consumes shared flags. The second loop polls the battery.
     * isFinsh is reset here and set by the first loop once settings are loaded.
     */
    protected void ListenStatus() {
        // isFinsh is cleared before the threads start, so onResume's wait cannot pass on a value
        // left from an earlier resume.
        isRunListen = true;
        isFinsh = false;
        // Both loops capture this value; a later call increments the counter and makes them exit.
        final int generation = ++listenGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRunListen && generation == listenGeneration) {
                    try {
                        // Fetched on every pass; the RSSI, in dBm, is stored for
                        // refreshTitleStatus.
                        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        wifiRssi = wifiInfo.getRssi();

                        if (isFirst) {
                            // Config is loaded only when no earlier run has filled it; onDestroy
                            // clears it, so a new activity reloads it. The 500 ms sleep here and
                            // the 100 ms one below pause before the settings map is read a few
                            // lines on.
                            if (ParseConfig.ConfigHash == null) {
                                viewBottomOperate.parseConfig = ParseConfig.Client();
                                viewBottomOperate.parseConfig.startConfigThread();
                                Thread.sleep(500);
                            }

                            isFirst = false;
                            if (AeeApplication.getInstance().cameraSettingMap == null) {
                                ControlCMD.getInstance().getAllCurrentSettingForNotRepeat();
                                Thread.sleep(100);
                            }

                            // Setting this releases onResume's wait loop on the main thread; it is
                            // reached only if the calls above did not throw.
                            isFinsh = true;// 启动线程之前一定得到配置

                            // While the camera reports recording, the elapsed time string is
                            // turned into seconds so counting resumes from it, e.g. "00:01:30"
                            // gives vTime 90; otherwise counting starts from 0.
                            if (AeeApplication.getInstance().cameraSettingMap != null && "record".equals(AeeApplication.getInstance().cameraSettingMap.get("app status"))) {

                                videoTime = AeeApplication.getInstance().cameraSettingMap.get("get_video_time");
                                vTime = toLong(videoTime);// 录像秒数增长
                            } else {
                                vTime = 0;
                            }

                            Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
                            if (map != null) {
                                dvBat = map.get("get_dv_bat");
                                videoTime = map.get("get_video_time");

                                // Views are touched only in runnables posted to mHandler, which
                                // run on the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewBottomOperate.reFreshStatus();
                                        refreshTitleStatus();
                                    }
                                });
                            }
                        }

                        // 录像中每秒累加时间，每60秒刷新一次存储信息
                        if (viewBottomOperate.isRecord()) {
                            // vTime grows once per pass of the loop, which is one second of sleep
                            // plus the time taken by the commands in that pass.
                            vTime += 1;

                            // The storage query runs when the count reaches a multiple of 60, e.g.
                            // going from 119 to 120; the reply is stored under "get_dv_fs",
                            // creating the settings map if it is null.
                            if (vTime % 60 == 0) {
                                SendMsg sendGetRecordSpace = new SendMsg("文件系统信息 ", Constants.AMBA_GET_SETTING, null, "get_dv_fs", 21);
                                ReceiveMsg re2 = ControlCMD.getInstance().cmd(sendGetRecordSpace);
                                if (re2 != null && re2.getRval() >= 0) {
                                    if (AeeApplication.getInstance().cameraSettingMap != null) {
                                        AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", re2.getParam().toString());
                                    } else {
                                        AeeApplication.getInstance().cameraSettingMap = new HashMap<String, String>();
                                        AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", re2.getParam().toString());
                                    }
                                }

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewBottomOperate.reFreshStatus();
                                    }
                                });
                            }

                            // toStr turns the count back into text for the title bar, e.g. 120
                            // becomes "00:02:00".
                            videoTime = toStr(vTime);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshTitleStatus();
                                }
                            });
                        }

                        // 设置数据后状态刷新
                        if (ViewBottomOperate.isAction) {
                            // The flag is a static on ViewBottomOperate set elsewhere; it is
                            // cleared after posting, so each setting change triggers one refresh.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewBottomOperate.reFreshStatus();
                                }
                            });

                            ViewBottomOperate.isAction = false;
                        }

                        // 直接关闭RTSP
                        if (!AeeApplication.getInstance().isDualStream) {
                            // isDualStream set false, for example by the dual-stream query in
                            // onResume when the camera answers "off", makes this pass post
                            // stopVideo once and set the flag back to true, so the stop is not
                            // repeated the next second.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    stopVideo();
                                }
                            });

                            AeeApplication.getInstance().isDualStream = true;
                        }

                        // isDo is cleared before the dialog is posted, so each time it is set, one
                        // disconnect dialog is built.
                        if (AeeApplication.getInstance().isDo) {
                            AeeApplication.getInstance().isDo = false;

                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    disDialog();
                                }
                            });
                        }

                        // Any exception in the pass skips this sleep, and the loop runs again at
                        // once.
                        Thread.sleep(1000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        // 获取电池信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This loop sleeps first, so the first battery reading comes ten seconds after
                // ListenStatus and later ones about ten seconds apart.
                while (isRunListen && generation == listenGeneration) {
                    try {
                        Thread.sleep(10 * 1000);

                        SendMsg sendMsg = new SendMsg("电池信息", Constants.AMBA_GET_SETTING, null, "get_dv_bat", 21);
                        ReceiveMsg re = ControlCMD.getInstance().cmd(sendMsg);
                        if (re != null && re.getRval() >= 0) {
                            // A null reply or negative rval leaves the stored value alone, and
                            // dvBat is reread from the map either way.
                            AeeApplication.getInstance().cameraSettingMap.put("get_dv_bat", re.getParam().toString());
                        }

                        dvBat = AeeApplication.getInstance().cameraSettingMap.get("get_dv_bat");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshTitleStatus();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Builds the disconnect prompt. "No" resets the token and closes the activity; "Yes" resets
     * the token and opens a new session, and on success stops encoding, reloads settings and
     * restarts the stream.
     */
    private void disDialog() {
        dialogView1 = new DialogView(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView1.cancel();

                switch (v.getId()) {
                    case R.id.dialog_button_cancel:
                       // 返回登录界面
                        AeeApplication.getInstance().token = 0;// 配置断开
                        finish();
                        break;
                    case R.id.dialog_button_ok:
                        try {
                            // 重连
                            AeeApplication.getInstance().token = 0;// 配置断开
                            // The callback receives a Boolean and goes on only for true;
                            // AMBA_STOP_ENCODE is then sent with the token as it stands when the
                            // session callback reports success.
                            ControlCMD.getInstance().startSesstion(new ControlCMD.SocketInfoReTurnInfo() {

                                @Override
                                public void returnInfo(Object obj) {
                                    try {
                                        boolean isSuss = (Boolean) obj;
                                        if (isSuss) {
                                            SendMsg sendMsg = new SendMsg(Constants.AMBA_STOP_ENCODE, AeeApplication.getInstance().token, 0);
                                            ReceiveMsg re = ControlCMD.getInstance().cmd(sendMsg);
                                            // The stream restart is staged: settings reload, then
                                            // stopRTSP, then startVLC, with 500 ms pauses between
                                            // them, and both player calls are posted to the main
                                            // thread.
                                            if (re.getRval() >= 0) {
                                                retInit();
                                                Thread.sleep(500);

                                                // 启动VLC
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stopRTSP();
                                                    }
                                                });
                                                Thread.sleep(500);
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startVLC();
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }, 1, R.string.disconnect_title, R.string.disconnect_info);
        dialogView1.setOkString(R.string.yes);
        dialogView1.setCancelString(R.string.no);
    }

    /**
     * Repeats the first-pass loading of ListenStatus without its null checks: config and all
     * settings are fetched again, then the bottom bar is refreshed on the main thread.
     */
    private void retInit() {
        try {
            viewBottomOperate.parseConfig = ParseConfig.Client();
            viewBottomOperate.parseConfig.startConfigThread();
            Thread.sleep(500);

            ControlCMD.getInstance().getAllCurrentSettingForNotRepeat();
            Thread.sleep(100);

            viewBottomOperate.isClickMenu = false;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    viewBottomOperate.reFreshStatus();

                    // isRecord decides the count and which bar shows: while recording, vTime
                    // resumes from videoTime and the record layout replaces the operate layout;
                    // otherwise vTime restarts at 0.
                    if (viewBottomOperate.isRecord) {// 为true表示当前在录像；
                        vTime = toLong(videoTime);
                        viewBottomOperate.layoutRecord.setVisibility(View.VISIBLE);
                        viewBottomOperate.operate.setVisibility(View.INVISIBLE);
                    } else {
                        vTime = 0;
                        viewBottomOperate.layoutRecord.setVisibility(View.INVISIBLE);
                        viewBottomOperate.operate.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views must exist before initTitle and the operate helpers use them, and the player view and
     * holder must exist before playVideo sets the holder as the display.
     */
    private void setupView() {
        warningText = (TextView) findViewById(R.id.network_warning_text);
        warningText.setVisibility(View.INVISIBLE);

        frameSurface = (FrameLayout) findViewById(R.id.main_surface);
        mTextTitle = (TextView) findViewById(R.id.video_player_title);

        btnPlayPause = (ImageView) findViewById(R.id.video_player_playpause);
        btnSize = (ImageView) findViewById(R.id.video_player_size);
        mTextTime = (TextView) findViewById(R.id.video_player_time);
        mTextShowInfo = (TextView) findViewById(R.id.video_player_showinfo);

        btnPlayPause.setOnClickListener(this);
        btnSize.setOnClickListener(this);

        snapShot = (Button) findViewById(R.id.snapShot);
        snapShot.setOnClickListener(this);

        videoRecord = (Button) findViewById(R.id.videoRecord);
        videoRecord.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing extra gives null, which the TextView shows as empty text.
        String title = intent.getStringExtra("name");

        mTextTitle.setText(title);

        topView = findViewById(R.id.layout_view);
        layout_view_bottom = findViewById(R.id.layout_view_bottom);
        layout_view_title = findViewById(R.id.layout_view_title);

        initTitle();
        topView.setOnClickListener(this);

        animationTopEnter = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        animationTopExit = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        animationBottomEnter = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        animationBottomExit = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);

        viewCenterOperate = new ViewCenterOperate(this);
        viewBottomOperate = new ViewBottomOperate(this);

        // The GL view serves as surfaceView and as the source of surfaceHolder, so the resize code
        // and the player work on the same view.
        gl2jniView = new AEEPlayView(getApplication(), this);
        frameSurface.addView(gl2jniView);
        surfaceView = gl2jniView;
        surfaceHolder = gl2jniView.getHolder();
        playVideo();
    }

    private void initTitle() {
        wifiStatus = (ImageView) findViewById(R.id.wifi_status);// wifi信号强度
        batteryStatus = (ImageView) findViewById(R.id.battery_status);// 电池状态
        gpsStatus = (TextView) findViewById(R.id.gps_text);// gps状态
        gpsStatus.setVisibility(View.INVISIBLE);
        ImageView icon = (ImageView) findViewById(R.id.gps_icon);// gps状态
        icon.setVisibility(View.INVISIBLE);

        recordTime = (TextView) findViewById(R.id.show_time);// 显示时间

    }

    /**
     * Expects "H:M:S" with at least three colon-separated parts, e.g. "01:02:03" gives 3600 + 120
     * + 3 = 3723; null gives 0, while fewer parts or non-digits throw.
     */
    private long toLong(String time) {
        if (time == null) {
            return 0;
        } else {
            String[] temp = time.split(":");
            int hour = Integer.parseInt(temp[0]);
            int minute = Integer.parseInt(temp[1]);
            int se = Integer.parseInt(temp[2]);

            long result = (hour * 60 * 60) + (minute * 60) + se;
            return result;
        }
    }

    /**
     * Inverse of toLong: 3723 gives "01:02:03". Each part is zero-padded to two digits; hours of
     * 100 or more print in full.
     */
    private String toStr(long time) {
        int h = (int) time / 3600;
        time = time % 3600;
        int m = (int) time / 60;
        time = time % 60;
        int s = (int) time;
        String result = "";
        if (h < 10) {
            result = "0" + h + ":";
        } else {
            result = h + ":";
        }
        if (m < 10) {
            result = result + "0" + m + ":";
        } else {
            result = result + m + ":";
        }
        if (s < 10) {
            result = result + "0" + s;
        } else {
            result = result + s;
        }
        return result;
    }

    // 更新标题栏状态
    private void refreshTitleStatus() {
        // 电池
        try {
            // A null or non-numeric dvBat throws here, and the catch then skips the time and Wi-Fi
            // updates as well.
            int level = Integer.parseInt(dvBat);
            // Readings of 125 and up select the charging icon; below that, bands at 90, 75, 50 and
            // 25 pick the icon, e.g. 80 falls in [75, 90) and shows the 75 icon.
            if (level >= 125) {
                batteryStatus.setImageResource(R.drawable.aee_stream_icn_battery_charge);
            } else if (level < 125 && level >= 90) {
                batteryStatus.setImageResource(R.drawable.aee_stream_icn_battery_100);
            } else if (level < 90 && level >= 75) {
                batteryStatus.setImageResource(R.drawable.aee_stream_icn_battery_75);
            } else if (level < 75 && level >= 50) {
                batteryStatus.setImageResource(R.drawable.aee_stream_icn_battery_50);
            } else if (level < 50 && level >= 25) {
                batteryStatus.setImageResource(R.drawable.aee_stream_icn_battery_25);
            } else if (level < 25) {
                batteryStatus.setImageResource(R.drawable.aee_stream_icn_battery_00);
            }

            // 时间
            if (AeeApplication.getInstance().appStatus == 2) {
                // The record time shows only when the app status equals 2; otherwise the label is
                // cleared.
                recordTime.setText(videoTime);
            } else {
                recordTime.setText("");
            }

            // RSSI bands: -50 to 0 gives 04, -70 to -51 gives 03, -100 to -71 gives 02, below -100
            // gives 01; e.g. -60 shows 03. Positive values match no band and leave the icon
            // unchanged.
            if (wifiRssi >= -50 && wifiRssi <= 0) {
                wifiStatus.setImageResource(R.drawable.aee_stream_wifi_04);
            } else if (wifiRssi >= -70 && wifiRssi < -50) {
                wifiStatus.setImageResource(R.drawable.aee_stream_wifi_03);
            } else if (wifiRssi >= -100 && wifiRssi < -70) {
                wifiStatus.setImageResource(R.drawable.aee_stream_wifi_02);
            } else if (wifiRssi < -100) {
                wifiStatus.setImageResource(R.drawable.aee_stream_wifi_01);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id.
        int id = v.getId();
        switch (id) {
            case R.id.layout_view:
                // Hiding sets GONE before starting the exit animations and resizes the surface
                // after 500 ms; showing resizes at once, then runs the enter animations.
                // setSurfaceSize skips the resize while the video size is still zero.
                if (layout_view_title.getVisibility() == View.VISIBLE) {
                    layout_view_title.setVisibility(View.GONE);
                    layout_view_bottom.setVisibility(View.GONE);

                    layout_view_title.startAnimation(animationTopExit);
                    layout_view_bottom.startAnimation(animationBottomExit);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);
                        }
                    }, 500);
                } else {
                    layout_view_title.setVisibility(View.VISIBLE);
                    layout_view_bottom.setVisibility(View.VISIBLE);

                    setSurfaceSize(mVideoWidth, mVideoHeight, mSarNum, mSarDen);

                    layout_view_title.startAnimation(animationTopEnter);
                    layout_view_bottom.startAnimation(animationBottomEnter);
                }
                break;
            case R.id.play_back:
                finish();
                break;
            case R.id.video_player_playpause:
                // Toggles the player and swaps the icon to the action the next tap will take.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    btnPlayPause.setImageResource(R.drawable.ic_play_selector);

                } else {
                    mMediaPlayer.start();
                    btnPlayPause.setImageResource(R.drawable.ic_pause_selector);
                }
                break;
            case R.id.video_player_size:
                // Cycles 0 to 6 and then wraps, e.g. 6 goes back to SURFACE_BEST_FIT.
                if (mCurrentSize < SURFACE_ORIGINAL) {
                    mCurrentSize++;
                } else {
                    mCurrentSize = SURFACE_BEST_FIT;
                }

                changeSurfaceSize();
                break;
        }
    }

    private void pathIsExist() {
        // mkdirs also creates missing parent directories; directories that already exist are left
        // alone.
        File capture = new File(BitmapUtils.getSDPath() + "/aaa/capture/");
        File video = new File(BitmapUtils.getSDPath() + "/aaa/video/");

        if (!capture.exists()) {
            capture.mkdirs();
        }

        if (!video.exists()) {
            video.mkdirs();
        }

    }

    public final Handler mHandler = new VideoPlayerHandler(this);

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static class VideoPlayerHandler extends WeakHandler<VideoPlayerActivity> {
        public VideoPlayerHandler(VideoPlayerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerActivity activity = getOwner();
            if (activity == null) {
                return;
            }

            // Message 3 comes from both setSurfaceSize overloads, so a resize requested from any
            // thread runs on the main thread.
            switch (msg.what) {
                case 3:
                    activity.changeSurfaceSize();
                    break;
            }
        }
    }

    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    private static class VideoPlayerEventHandler extends WeakHandler<VideoPlayerActivity> {
        public VideoPlayerEventHandler(VideoPlayerActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerActivity activity = getOwner();
            if (activity == null) {
                return;
            }

            Bundle b = msg.getData();
            switch (b.getInt("event")) {
                case 265:
                case 274:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the played position is shown, e.g. 65000 ms displays "1:05"; duration is not used.
     */
    private void showVideoTime(int currentPlayedTime, int duration) {
        mTextTime.setText(VideoPlayerActivity.millisToString(currentPlayedTime));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sizes the view to the video aspect within topView's current size. With fit-vertical, the
     * height is kept and width = height × video aspect, e.g. 1080 high with a 1280x720 video gives
     * 1920 wide.
     */
    private void changeSurfaceSize() {
        // get screen size
        int dw = topView.getWidth();
        int dh = topView.getHeight();
        double var = (double) mVideoWidth / (double) mVideoHeight;
        double dar = (double) dw / (double) dh;
        double ratio;

        // 固定使用按高度适配
        mCurrentSize = SURFACE_FIT_VERTICAL;
        // Because of the assignment above, only the SURFACE_FIT_VERTICAL branch runs. In the
        // best-fit branch, a 1080x1920 view with 16:9 video has dar 0.5625 < 1.78, so the height
        // would become 1080 / 1.78 ≈ 607.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (dar < var) {
                    dh = (int) (dw / var);
                } else {
                    dw = (int) (dh * var);
                }
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = (int) (dw / var);
                break;
            case SURFACE_FIT_VERTICAL:
                dw = (int) (dh * var);
                break;
            case SURFACE_16_9:
                ratio = 16.0 / 9.0;
                if (dar < ratio) {
                    dh = (int) (dw / ratio);
                } else {
                    dw = (int) (dh * ratio);
                }
                break;
            case SURFACE_4_3:
                ratio = 4.0 / 3.0;
                if (dar < ratio) {
                    dh = (int) (dw / ratio);
                } else {
                    dw = (int) (dh * ratio);
                }
                break;
            case SURFACE_ORIGINAL:
                dw = mVideoWidth;
                dh = mVideoHeight;
                break;
            default:
                break;
        }

        // The surface buffer takes the video's pixel size, while the layout params below scale the
        // view to dw × dh.
        surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);

        // Update the SurfaceView dimensions
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = dw;
        lp.height = dh;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }

    /**
     * Drops the sub-second part and formats by sign, hours, minutes and seconds: 3723000 gives
     * "1:02:03", 65000 gives "1:05", -65000 gives "-1:05". Minutes are padded only when hours are
     * shown; the US locale keeps the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (hours > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }

        return time;
    }

    /**
     * Runs on the main thread and blocks in a polling loop until isFinsh turns true, so onResume
     * does not return until the settings thread has finished its first pass. ListenStatus must be
     * started before the wait, because it resets isFinsh to false itself. The progress indicator
     * is shown before the wait begins. super.onResume is called only at the end.
     */
    @Override
    protected void onResume() {
        // isFirst must be set before ListenStatus so the first loop pass loads the settings and
        // sets isFinsh.
        isFirst = true;

        showMyProgress();
        ListenStatus();// 新连接启动相关线程

        // 保证得到基本的配置信息
        while (true) {
            // Checks the flag every 100 ms.
            if (isFinsh) {
                break;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            // 正在录像时查询是否支持双码流
            if (AeeApplication.getInstance().appStatus == 2) {
                // The thread below asks for dual streams and, once the query returns, posts the
                // warning text.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The query and its short wait run off the main thread, so onResume
                        // continues while the camera answers.
                        SendMsg sendMsg = new SendMsg("是否支持双码流", Constants.AMBA_GET_SETTING, null, "dual streams", 21);
                        ReceiveMsg re = ControlCMD.getInstance().cmd(sendMsg);
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (re != null && re.getRval() >= 0) {
                            // An "off" reply clears isDualStream, which the first listener loop
                            // then sees and answers with one stopVideo; the reply is stored under
                            // "dual streams" whatever its value.
                            if (re.getParam().equals("off")) {
                                AeeApplication.getInstance().isDualStream = false;
                                AeeApplication.getInstance().isDualStreamVideo = true;
                            }
                            AeeApplication.getInstance().cameraSettingMap.put("dual streams", re.getParam());

                        }

                        // The warning is set from isDualStream on the main thread whether or not
                        // the query succeeded.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!AeeApplication.getInstance().isDualStream) {// 不支持双码流,显示WaringText
                                    warningText.setVisibility(View.VISIBLE);
                                } else {
                                    warningText.setVisibility(View.INVISIBLE);

                                }
                            }
                        });
                    }
                }).start();

                // The record layout replaces the operate layout right away, without waiting for
                // the query thread.
                viewBottomOperate.layoutRecord.setVisibility(View.VISIBLE);
                viewBottomOperate.operate.setVisibility(View.INVISIBLE);
            } else {
                warningText.setVisibility(View.INVISIBLE);
            }

            // The GL view resumes and the progress indicator hides only after the settings wait;
            // an exception earlier in the block skips both.
            gl2jniView.onResume();
            hideMyProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // 释放内存
        AeeApplication.getInstance().cameraSettingMap = null;
        // Clearing the settings map and config makes the next ListenStatus first pass fetch both
        // again, since it loads each only when null.
        ParseConfig.ConfigHash = null;

        // The player is released before the flags are reset; doCleanUp then zeroes the size and
        // readiness.
        releaseMediaPlayer();
        doCleanUp();

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        try {
            // Clearing isFirst and isRunListen stops both loops; onResume sets isFirst again and
            // starts a fresh pair.
            isFirst = false;
            isRunListen = false;// 停止线程循环

            gl2jniView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the surface is created again, the existing player is reattached to surfaceHolder
        // and started.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(surfaceHolder);
            mMediaPlayer.start();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Records the visible size and aspect values and asks mHandler for a resize; unlike the
     * four-argument form, it does not skip zero sizes.
     */
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        visibleWidth = visible_width;
        visibleHeight = visible_height;
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;

        Message msg = mHandler.obtainMessage(3);
        mHandler.sendMessage(msg);

    }
    
    public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
        // A zero width or height leaves the stored size as it is, e.g. onClick passes mVideoWidth
        // and mVideoHeight, which are 0 after doCleanUp, and nothing happens.
        if (width * height == 0)
            return;

        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = mHandler.obtainMessage(3);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Zero sizes are ignored, so neither the flag nor the stored size changes.
        if (width == 0 || height == 0) {
            return;
        }

        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        // Playback starts from whichever of this and onPrepared runs second; a later size change
        // while ready starts it again with the new size.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsVideoReadyToBePlayed = true;

        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    /**
     * Resizes the view to the known video size before starting, then hides the progress indicator.
     */
    private void startVideoPlayback() {
        changeSurfaceSize();
        mMediaPlayer.start();

        hideMyProgress();
    }

    /**
     * Nulling the field after release makes later calls do nothing and turns startVLC into a
     * no-op.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;

        }
    }

    /**
     * Resets size and readiness, so a new player must report both again before startVideoPlayback
     * runs.
     */
    public void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    private void playVideo() {
        // The old player is released and its size and prepared flags are reset first. Otherwise,
        // stale state from a previous player could start the new one early. Any exception below is
        // logged and the warning text is shown.
        releaseMediaPlayer();
        doCleanUp();

        try {
            // Vitamio's MediaPlayer is built with a Context.
            mMediaPlayer = new MediaPlayer(this);
            mMediaPlayer.setDataSource(Constants.URL_RTSP);
            mMediaPlayer.setDisplay(surfaceHolder);

            // Returning true marks each info event as handled; only code 704 triggers the
            // audio-track setup.
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // 音频开始渲染时初始化音轨
                    if (what == 704) {
                        long audioTrack = mMediaPlayer.audioTrackInit();
                        mMediaPlayer.audioInitedOk(audioTrack);
                    }
                    return true;
                }
            });

            // Preparation is asynchronous; onPrepared arrives later and, once a size is known,
            // starts playback.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // Buffer of 1024 × 1024 = 1,048,576 bytes.
            mMediaPlayer.setBufferSize(1024 * 1024);

            // Hardware volume keys on this screen adjust the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
            // The warning is shown through mHandler, which runs it on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    warningText.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
