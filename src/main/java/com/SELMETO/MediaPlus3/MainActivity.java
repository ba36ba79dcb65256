/*
 * Runs the home screen of a camera app: it shows whether the camera link is up and opens playback,
 * live video or settings. Connection state is kept in AeeApplication (isConnect, isInit, token,
 * isReadFinish) and in the ControlCMD singleton. The singleton's conThread sends state changes to
 * connectHandler, which is registered in onResume and removed in onPause. Clicks that need the
 * camera run on worker threads, show a progress indicator, and post UI changes back through the
 * base activity's mHandler. A second back press within two seconds ends the process.
 */
package com.SELMETO.MediaPlus3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.VideoPlayerActivity;
import com.SELMETO.MediaPlus2.parseconfig.DownLoadFileThread;
import com.SELMETO.MediaPlus2.playback.PlayBackActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.setting.SettingActivity;
import com.SELMETO.MediaPlus2.softwareupdate.UpdateManager;

import io.vov.vitamio.Vitamio;

import org.videolan.libvlc.EventHandler;

public class MainActivity extends MuviBaseActivity {

    private String TAG = "MainActivity";

    private ImageView connectStatus;
    private ImageView connectStatusEnter;
    private TextView notConnectInfo;
    private FrameLayout playback;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long temptime;
    protected UpdateManager manager;
    /**
     * Built while the activity is constructed on the main thread, so its messages run on the UI
     * thread, where reFreshView may touch views.
     */
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 连接状态变化，刷新界面
                case 32778:
                    reFreshView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    String pathUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_main_general);

        // init must come after setContentView, because it looks up views in the inflated layout.
        init();
    }

    /**
     * Registers this activity as the click listener for the settings and playback views, and keeps
     * the status views that reFreshView updates.
     */
    private void init() {
        findViewById(R.id.set).setOnClickListener(this);

        playback = (FrameLayout) findViewById(R.id.see_picture);
        playback.setOnClickListener(this);
        connectStatus = (ImageView) findViewById(R.id.connect_status);
        connectStatusEnter = (ImageView) findViewById(R.id.connect_status_enter);
        notConnectInfo = (TextView) findViewById(R.id.not_connect_info);
    }


    /**
     * Mirrors AeeApplication.isConnect on screen. Connected shows the connect icon and the enter
     * arrow and hides the hint; disconnected does the reverse. It touches views, so it must run on
     * the UI thread.
     */
    private void reFreshView() {
        if (AeeApplication.getInstance().isConnect) {
            connectStatus.setImageResource(R.drawable.connect);
            notConnectInfo.setVisibility(View.GONE);
            connectStatusEnter.setVisibility(View.VISIBLE);
        } else {
            connectStatus.setImageResource(R.drawable.not_connect);
            notConnectInfo.setVisibility(View.VISIBLE);
            connectStatusEnter.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        // getInstance is called here only for its effect while disconnected; the returned instance
        // is discarded.
        if (!AeeApplication.getInstance().isConnect) {
            ControlCMD.getInstance();
        }
        // conThread can be null, so the handler is attached only when the thread exists; the
        // matching removal is in onPause.
        if (ControlCMD.conThread != null) {
            ControlCMD.conThread.addHandler(connectHandler);
        }
        // Refreshes at once, because connection changes made while paused sent no message here.
        reFreshView();
        // Registers the base activity's mHandler for libVLC events; a failure is only logged and
        // the resume goes on.
        try {
            EventHandler em = EventHandler.getInstance();
            em.addHandler(mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Undoes both registrations made in onResume, so no messages reach this activity while it
        // is in the background.
        try {
            EventHandler em = EventHandler.getInstance();
            em.removeHandler(mHandler);

            if (ControlCMD.conThread != null) {
                ControlCMD.conThread.removeHandler(connectHandler);
            }
            if (manager != null)
                manager.isShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
            // differs by 1500, which is not above 2000, so the app exits; a press at 12500 ms
            // shows the toast again.
            if (System.currentTimeMillis() - temptime > 2000) {
                Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_LONG)
                        .show();
                temptime = System.currentTimeMillis();

            } else {
                finish();
                // finish is followed by System.exit(0), which ends the whole process and not just
                // this activity.
                System.exit(0);
            }
            // Back key-downs are always consumed here and never reach the base class.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.see_picture:
                // Stays disabled until the worker thread ends, so a second tap cannot start a
                // second download; each path below re-enables it on the UI thread through
                // mHandler.
                playback.setEnabled(false);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        showMyProgress();
                        Intent intent = new Intent();
                        if (AeeApplication.getInstance().isConnect) {
                            //通过DownLoadFileThread获取Playback文件，然后跳转到对应的PlayBack Activity
                            try {
                                // Waits by polling AeeApplication.isReadFinish every 500 ms; the
                                // loop ends only once that flag becomes true.
                                DownLoadFileThread downLoadFileThread = new DownLoadFileThread();
                                downLoadFileThread.start();
                                while (true) {
                                    if (AeeApplication.getInstance().isReadFinish) {
                                        break;
                                    } else {
                                        Thread.sleep(500);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // On an exception the button is re-enabled and no playback screen
                                // opens.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        playback.setEnabled(true);
                                    }
                                });
                                return;
                            }
                        }
                        // Also reached when disconnected, in which case PlayBackActivity opens
                        // without any download.
                        intent.setClass(MainActivity.this, PlayBackActivity.class);
                        // from is a static field, so it has to be set before the activity starts;
                        // this screen sets it to 1.
                        PlayBackActivity.from = 1;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                playback.setEnabled(true);
                            }
                        });
                        hideMyProgress();
                        startActivity(intent);

                    }
                }).start();
                break;
            case R.id.show_video:
                // Without a connection the user is sent to the system Wi-Fi settings instead.
                if (!AeeApplication.getInstance().isConnect) {
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS));
                    return;
                }

                try {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            showMyProgress();
                            // 如果没有初始化，则进行初始化，如果初始化，则不进行初始化
                            if (!AeeApplication.getInstance().isInit) {
                                // init runs on its own max-priority thread, and this thread waits
                                // a fixed 2000 ms instead of joining it. The token check below
                                // therefore sees whatever init has set by then.
                                Thread thread = new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                ControlCMD.getInstance()
                                                        .init();
                                            }
                                        });
                                thread.setPriority(Thread.MAX_PRIORITY);
                                thread.start();

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // A positive token opens the player; zero or a negative value leads to
                            // Reconnection and the dialog.
                            if (AeeApplication.getInstance().token > 0) {
                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(),
                                        VideoPlayerActivity.class);
                                startActivity(intent);
                            } else {
                                Reconnection();
                                // Reconnection runs on this worker thread, while the dialog is
                                // posted to the UI thread because it creates views.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        AlertDialog notConnectDialog = new AlertDialog.Builder(MainActivity.this)
                                                .setTitle("Message")
                                                .setMessage("Please Connect WIFI Of Camera!")
                                                .setNegativeButton("I Know", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).create();
                                        // Touching outside does not close the dialog; its button
                                        // has an empty listener and only dismisses it.
                                        notConnectDialog.setCanceledOnTouchOutside(false);
                                        notConnectDialog.show();
                                    }
                                });
                            }
                            // Runs on both outcomes and hides the progress shown at the start of
                            // this thread.
                            hideMyProgress();
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set:
                Intent setIntent = new Intent(this,
                        SettingActivity.class);
                startActivity(setIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Drops the link through disConnect, then attaches connectHandler to conThread if it exists,
     * so later state messages keep refreshing this screen.
     */
    private void Reconnection() {
        Log.i(TAG, "Reconnection()");
        ControlCMD.getInstance().disConnect();

        if (ControlCMD.conThread != null) {
            ControlCMD.conThread.addHandler(connectHandler);
        }

    }


}
