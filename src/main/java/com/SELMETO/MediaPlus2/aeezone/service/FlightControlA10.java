/*
 * Keeps one TCP link to a configurable host and port alive and streams control packets over it. A
 * polling loop started by MainThread checks Wi-Fi every half second. When Wi-Fi is up and the
 * application flag bConnectDrone is false, it calls connectServer, which tears down any old link
 * on its own thread, opens a new socket and sets bConnectDrone from the result. Once bConnectDrone
 * is true, the loop starts HeartBeat, which sends fdata.toSendBytes() about every 30 ms while
 * isHeart is set. The singleton, the streams and the handler list are static and shared by these
 * threads.
 */
package com.SELMETO.MediaPlus2.aeezone.service;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;

import com.SELMETO.MediaPlus2.AeeApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FlightControlA10 {
    protected static final String TAG = "FlightControl";
    protected static final String CHARSET = "utf-8"; // 设置编码
    private static Context mContext;
    /**
     * The system property camera.host can override the host; the port is fixed.
     */
    private static String host = System.getProperty("camera.host", "192.168.1.1");
    private static int port = 8888;
    private static FlightControlA10 flightControla10;
    private static List<Handler> handlers;
    private Socket socket;
    /**
     * Static streams: DisConnectDrone closes and nulls them, and connectServer reassigns them from
     * each new socket.
     */
    private static InputStream input;
    private static OutputStream output;

    /**
     * Loop condition of the heartbeat thread; DisConnectDrone clears it and connectServer sets it
     * again before connecting.
     */
    private boolean isRun = false;
    public boolean bMainRun = false;
    private static WifiManageClass wfm;
    private boolean bWifiConn = false;
    /**
     * bRunSendThread stops the main loop from starting a second heartbeat thread; bConnected marks
     * a connect attempt in progress so no other is started.
     */
    private boolean bRunSendThread = false;
    private boolean bConnected = false;

    public FlightControlA10() {
        super();
        isRun = true;
    }

    /**
     * Lazy and unsynchronized; the application context is fetched only when the instance is first
     * created.
     */
    public static FlightControlA10 getInstance() {
        if (flightControla10 == null) {
            flightControla10 = new FlightControlA10();
            mContext = AeeApplication.getInstance().getAppContext();
        }
        return flightControla10;
    }


    private String GetNetworkIp(int i) {

        if (i == 0) {
            return "0.0.0.0";
        }
        return (i & 0xff) + "." + ((i >> 8) & 0xff) + "."
                + ((i >> 16) & 0xff) + "." + (i >> 24 & 0xff);

    }

    /**
     * bMainRun must already be true, or the thread exits at once and resets iMainThreadId to 0;
     * the lock covers only starting the thread.
     */
    public synchronized void MainThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (bMainRun) {

                    wfm = new WifiManageClass(mContext);
                    if (wfm.getWifiStatus()) {

                        AeeApplication.getInstance().strSSID = wfm.getSSID();
                        if (null != wfm.getSSID() && null != wfm.getSSID()) {
                            bWifiConn = true;
                        }
                    } else {
                        bWifiConn = false;
                    }

                    if (bWifiConn && !bConnected && (!AeeApplication.getInstance().bConnectDrone)) {
                        connectServer();
                        try {
                            // connectServer returns at once, so this pause gives its thread time
                            // to set bConnected and bConnectDrone before the next pass checks
                            // them.
                            TimeUnit.MILLISECONDS.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // bRunSendThread is cleared when the heartbeat thread ends, so a later
                    // reconnection starts a fresh one.
                    if (!bRunSendThread && AeeApplication.getInstance().bConnectDrone == true) {
                        bRunSendThread = true;

                        HeartBeat();
                    }


                    try {
                        TimeUnit.MILLISECONDS.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AeeApplication.getInstance().iMainThreadId = 0;
            }
        }).start();
    }

    public void connectServer() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                bConnected = true;
                // Clearing isRun here ends any running heartbeat loop; the 200 ms pause lets that
                // loop see the change before isRun is set again.
                DisConnectDrone();

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                isRun = true;
                try {
                    socket = new Socket();
                    socket.setTcpNoDelay(true);
                    // Times out after 5000 ms; any exception is caught and leaves bConnectDrone
                    // false.
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    socket.setKeepAlive(true);

                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    AeeApplication.getInstance().ConnectTime = 0;
                    AeeApplication.getInstance().bGetPara = false;
                } catch (java.lang.AssertionError e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().bConnectDrone = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().bConnectDrone = false;
                }
                // The final status comes from the socket's state, not from which branch above ran.
                if (socket == null || socket.isClosed() || !socket.isConnected()) {
                    AeeApplication.getInstance().bConnectDrone = false;
                } else {
                    AeeApplication.getInstance().bConnectDrone = true;
                }

                // Cleared whatever the outcome, so the main loop may retry on a later pass.
                bConnected = false;
            }
        }).start();
    }

    /**
     * Returns whether the keyguard currently restricts input, i.e. the screen is locked.
     */
    public static boolean isScreenLocked() {
        AeeApplication.getInstance().getApplicationContext();
        KeyguardManager mKeyguardManager = (KeyguardManager) AeeApplication.getInstance().getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    private void HeartBeat() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int iNum = 0;
                byte[] bytes;
                while (isRun) {
                    // While isHeart is false, the thread only idles in 200 ms steps and iNum keeps
                    // its value.
                    if (!AeeApplication.getInstance().isHeart) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (socket == null || socket.isClosed() || !socket.isConnected()) {
                            iNum += 1;
                        } else {
                            // The payload is rebuilt from fdata each round, so changes to it go
                            // out on the next send.
                            bytes = AeeApplication.getInstance().fdata.toSendBytes();
                            if (sendMessege(bytes)) {
                                iNum = 0;
                            } else {
                                iNum += 1;
                            }
                        }

                        try {
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Give up after more than 20 consecutive rounds without a usable socket or a
                        // successful send
                        if (iNum > 20 || AeeApplication.getInstance().bConnectDrone == false) {
                            // bConnectDrone being false alone does not end the loop; only iNum
                            // reaching 21 (about 21 rounds of 30 ms plus send time) clears the
                            // flag and exits. Otherwise the loop ends when isRun is cleared.
                            if (iNum > 20) {
                                AeeApplication.getInstance().bConnectDrone = false;
                                bRunSendThread = false;
                                break;
                            }
                        }
                    }
                }
                // Also reached when isRun is cleared, so the main loop can start a new heartbeat
                // after reconnecting.
                bRunSendThread = false;
            }
        }).start();
    }


    /**
     * Synchronized on the instance so heartbeat writes and other callers never interleave. If
     * output was nulled while a socket remains, it is fetched again. Any exception, including a
     * null output, returns false.
     */
    synchronized boolean sendMessege(byte[] msg) {

        try {
            if (output == null && socket != null) {
                output = socket.getOutputStream();
            }

                output.write(msg);
                output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same body and same lock as sendMessege, so writes through both methods are serialized
     * together.
     */
    synchronized boolean sendMessegeForBytes(byte[] msg) {

        try {
            if (output == null && socket != null) {
                output = socket.getOutputStream();
            }

                output.write(msg);
                output.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Each resource is closed in its own try, so a failure closing one does not skip the rest;
     * each is nulled after closing.
     */
    void DisConnectDrone() {
        isRun = false;
        AeeApplication.getInstance().bConnectDrone = false;

        try {

            if (input != null) {
                input.close();
                input = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (output != null) {
                output.close();
                output = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public List<Handler> getHandlers() {
        return handlers;
    }

    /**
     * The list is static, so this replaces it for every user of the class.
     */
    public void setHandlers(List<Handler> handlers) {
        FlightControlA10.handlers = handlers;
    }

    /**
     * Creates the list on first use; null and already-present handlers are ignored.
     */
    public void addHandler(Handler h) {
        if (handlers == null) {
            handlers = new ArrayList<Handler>();
        }
        if (h == null || handlers.contains(h)) {
            return;
        }

        handlers.add(h);
    }

    public void removeHandler(Handler h) {
        handlers.remove(h);
    }

}
