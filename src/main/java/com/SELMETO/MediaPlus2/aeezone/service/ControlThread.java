/*
 * Keeps one TCP control link to the camera and runs every command, reply and file exchange through
 * it. connectSocket swaps in a new socket on a worker thread and starts a receive thread, which
 * drains unrequested text while idle, and a heartbeat thread, which reconnects when the link is
 * down. The public exchange methods are synchronized on the instance, raise isPause and hold
 * readLock while they write and read. The background loops end once isRun drops or socket no
 * longer points to the socket they were started with.
 */
package com.SELMETO.MediaPlus2.aeezone.service;

import android.os.Handler;
import android.os.Message;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.ResolveJson;
import com.SELMETO.MediaPlus2.utils.PublicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * aeezone 摄像头连接: the same host, ports and framing as service.ControlThread (one JSON text per
 * command on 7878 with no delimiter, the reply read until it parses as one JSON object; file data
 * on 8787), used by aeezone ControlCMD and ControlCMD_01. Registered handlers get 32778 after each
 * connect attempt and each 10 s check, 32779 with the JSON sent and 32780 with the text received.
 */
public class ControlThread {
    private static ControlThread controlThread;
    protected static final String CHARSET = "utf-8";
    /**
     * The address can be set with the camera.host system property; the ports are fixed.
     */
    private static String host = System.getProperty("camera.host", "192.168.42.1");
    private static int port = 7878;
    private static int receivePort = 8787;
    private static final int HEARTBEATINTERVAL = 10 * 1000; // 心跳包的间隔时间
    private static final int READ_WAIT = 100; // 读取等待时间
    private volatile boolean isPause = false; // 命令收发时，暂停接收线程
    private volatile boolean isRun = false;
    /**
     * Written only by the connect thread and disConnect; other threads copy it once and compare
     * their copy, so they can tell when a reconnect has replaced it.
     */
    private volatile Socket socket;
    private InputStream input;
    private OutputStream output;
    private long lastSendMsgTime;
    private boolean isConnecting;
    /**
     * Guards isConnecting, so that two overlapping connectSocket calls start only one connect
     * thread.
     */
    private final Object connectLock = new Object();
    // Held by whoever reads the control socket, so the idle receive thread never takes a reply.
    private final Object readLock = new Object();
    /**
     * Copy-on-write, so handlers can be added or removed while another thread is looping over them
     * to notify.
     */
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    public static synchronized ControlThread getInstance() {
        if (controlThread == null) {
            controlThread = new ControlThread();
        }
        return controlThread;
    }

    /**
     * Drops the old socket and connects again on a new thread; a call while a connect is under way
     * does nothing.
     */
    public void connectSocket() {
        // The check and the set happen under one lock; a second caller sees true and returns at
        // once.
        synchronized (connectLock) {
            if (isConnecting) {
                return;
            }
            isConnecting = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sets isRun false and nulls socket first, so the loops of the previous link stop
                // before the new one starts.
                disConnect();
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(host, port), 5 * 1000);
                    // A 100 ms read timeout makes every blocking read on the control socket return
                    // often, so readReply can check its deadline.
                    s.setSoTimeout(READ_WAIT);
                    input = s.getInputStream();
                    output = s.getOutputStream();
                    AeeApplication.getInstance().isConnect = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().isConnect = false;
                }
                // Stored even when connect failed; the heartbeat started below then finds the
                // socket unconnected and tries again.
                socket = s;
                isRun = true;
                if (AeeApplication.getInstance().isConnect) {
                    receiveSocketInfo(s);
                }
                // Started whether or not the connect worked; after a failure it is the only path
                // that retries.
                sendHeartbeatPacket(s);
                // Cleared before the notification, so a handler that reacts to 32778 by calling
                // connectSocket is not ignored.
                synchronized (connectLock) {
                    isConnecting = false;
                }
                sendNotification();
            }
        }).start();
    }

    // 定时检查连接状态，断开时重新连接
    private void sendHeartbeatPacket(final Socket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun && s == socket) {
                    try {
                        Thread.sleep(HEARTBEATINTERVAL);
                        // A check is skipped while a command is running, within 10 s of the last
                        // command sent, or while the screen is locked; for example, a command sent
                        // 4 s before the wake-up skips that round.
                        if (!isRun || s != socket || isPause
                                || (System.currentTimeMillis() - lastSendMsgTime) < HEARTBEATINTERVAL
                                || PublicUtils.isScreenLocked()) {
                            continue;
                        }
                        // Only tells whether this side still has the socket open; a socket closed
                        // by lost or never connected reads as down.
                        AeeApplication.getInstance().isConnect = s.isConnected() && !s.isClosed();
                    } catch (Exception e) {
                        AeeApplication.getInstance().isConnect = false;
                        e.printStackTrace();
                    }
                    sendNotification();
                    // The loop ends after handing off, because the new connect starts its own
                    // heartbeat thread.
                    if (!AeeApplication.getInstance().isConnect) {
                        connectSocket();
                        break;
                    }
                }
            }
        }).start();
    }

    private void sendNotification() {
        sendNotificationMsg(32778, null);
    }

    /**
     * 通知所有已注册的Handler
     */
    private void sendNotificationMsg(int what, Object object) {
        // Each registered handler gets its own Message, since one Message cannot be queued twice.
        for (Handler handler : handlers) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = object;
            handler.sendMessage(msg);
        }
    }

    // 接受主机主动发送的信息（命令收发之外）
    private void receiveSocketInfo(final Socket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[1024];
                while (isRun && s == socket) {
                    try {
                        synchronized (readLock) {
                            InputStream in = s.getInputStream();
                            // Reads only what available() reports, at most 1024 bytes, so this
                            // read does not block; while paused it reads nothing.
                            int length = isPause ? 0 : Math.min(in.available(), data.length);
                            if (length > 0) {
                                length = in.read(data, 0, length);
                                if (new String(data, 0, length, CHARSET).contains("16777218")) {
                                    AeeApplication.getInstance().isDo = true;
                                }
                            }
                        }
                        // The sleep is outside the lock, so a waiting command thread can take
                        // readLock between polls.
                        Thread.sleep(READ_WAIT);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * 向主机发送控制命令
     */
    private boolean sendMessege(String message) throws IOException {
        // Updating lastSendMsgTime after the write delays the next heartbeat check by a full 10 s.
        output.write(message.getBytes(CHARSET));
        output.flush();
        sendNotificationMsg(32779, message);
        lastSendMsgTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 向主机发送控制命令同时读取主机信息
     *
     * @return the reply text, or null when nothing came within timeoutLength ms or the link failed
     */
    public synchronized String sendMessegeForResult(String message, long timeoutLength) {
        // One copy of the socket is used throughout, so lost closes the socket this command used
        // even if a reconnect swapped it meanwhile.
        Socket s = socket;
        if (s == null || input == null || output == null) {
            AeeApplication.getInstance().isConnect = false;
            return null;
        }
        String receive = null;
        // Set before the lock is taken, so the receive loop stops reading as soon as it next gets
        // readLock.
        isPause = true;
        synchronized (readLock) {
            try {
                // Old bytes are dropped first, so the reply read next belongs to this command.
                clearBeforeInput();
                sendMessege(message);
                receive = readReply(timeoutLength);
            } catch (Exception e) {
                e.printStackTrace();
                lost(s);
            }
        }
        isPause = false;
        return receive;
    }

    /**
     * Reads the control socket until the text read parses as one JSON object or timeoutLength ms
     * have passed.
     */
    private String readReply(long timeoutLength) throws IOException {
        ByteArrayOutputStream receive = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        long startTime = System.currentTimeMillis();
        // With the 100 ms socket timeout the deadline is checked at least every 100 ms, so a wait
        // can run up to about 100 ms over timeoutLength.
        while (System.currentTimeMillis() - startTime <= timeoutLength) {
            int length;
            try {
                length = input.read(data);
            } catch (SocketTimeoutException e) {
                continue;
            }
            // -1 means the camera closed the stream; the IOException makes the caller treat the
            // link as lost.
            if (length < 0) {
                throw new IOException("camera closed the connection");
            }
            receive.write(data, 0, length);
            sendNotificationMsg(32780, new String(data, 0, length, CHARSET));
            // The whole text so far is tested, not the last chunk: with chunks {"a":1, and "b":2}
            // the first fails the test and the second completes it.
            if (com.SELMETO.MediaPlus2.service.ControlThread.isCompleteJsonData(receive.toString(CHARSET))) {
                break;
            }
        }
        // On timeout, whatever part of a reply arrived is still returned; only no bytes at all
        // gives null.
        return receive.size() > 0 ? receive.toString(CHARSET) : null;
    }

    // 清空以前传的
    private void clearBeforeInput() throws IOException {
        // Loops because more bytes can become available while earlier ones are being skipped.
        while (input.available() > 0) {
            input.skip(input.available());
        }
    }

    /**
     * 获取小文件: reads the file the camera sends on the data port into content, then waits for
     * its get_file_complete notice.
     *
     * @param content       存往地址
     * @param timeoutLength 超时时间
     */
    public synchronized boolean getFile(String content, long timeoutLength) {
        boolean result = false;
        isPause = true;
        synchronized (readLock) {
            try {
                File file = new File(content);
                // Missing folders are created so that the FileOutputStream below can open the
                // target path.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                Socket receiverSocket = new Socket();
                FileOutputStream fos = null;
                try {
                    receiverSocket.connect(new InetSocketAddress(host, receivePort), 5 * 1000);
                    // The camera sends the file and waits for this side to close, so reading stops
                    // once no more data comes within a short wait after the first bytes.
                    receiverSocket.setSoTimeout((int) timeoutLength);
                    InputStream in = receiverSocket.getInputStream();
                    fos = new FileOutputStream(file);
                    byte[] data = new byte[4096];
                    try {
                        int length;
                        while ((length = in.read(data)) > 0) {
                            fos.write(data, 0, length);
                            // After the first chunk the wait drops to 300 ms; a gap that long ends
                            // the transfer without an error.
                            receiverSocket.setSoTimeout(3 * READ_WAIT);
                        }
                    } catch (SocketTimeoutException e) {
                        // 数据已读完
                    }
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } finally {
                        receiverSocket.close();
                    }
                }
                // The notice comes on the control socket, not the data socket, so it is read only
                // after the data socket is closed.
                ReceiveMsg receiveMsg = ResolveJson.resolveNormalInfo(readReply(timeoutLength),
                        ReceiveMsg.class);
                // Any failure, including a missing or different notice, leaves the result false;
                // the partly written file is kept.
                result = receiveMsg != null && "get_file_complete".equals(receiveMsg.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isPause = false;
        return result;
    }

    /**
     * 发送文件给主机, then waits for the put_file_complete notice, whose md5sum must match the
     * file's.
     *
     * @param content       文件路径
     * @param timeoutLength 超时时间
     */
    public synchronized boolean sendFile(String content, long timeoutLength) {
        boolean result = false;
        isPause = true;
        synchronized (readLock) {
            try {
                File file = new File(content);
                Socket receiverSocket = new Socket();
                FileInputStream fileInput = null;
                try {
                    receiverSocket.connect(new InetSocketAddress(host, receivePort), 5 * 1000);
                    OutputStream out = receiverSocket.getOutputStream();
                    fileInput = new FileInputStream(file);
                    byte[] data = new byte[4096];
                    int length;
                    while ((length = fileInput.read(data)) > 0) {
                        out.write(data, 0, length);
                    }
                    out.flush();
                } finally {
                    try {
                        if (fileInput != null) {
                            fileInput.close();
                        }
                    } finally {
                        // Closing the data socket tells the camera the file has ended, so the
                        // notice can only be read after it.
                        receiverSocket.close();
                    }
                }
                ReceiveMsg receiveMsg = ResolveJson.resolveNormalInfo(readReply(timeoutLength),
                        ReceiveMsg.class);
                // The MD5 is computed over the local file after sending and compared with the
                // camera's md5sum; a null md5sum gives false.
                result = receiveMsg != null && "put_file_complete".equals(receiveMsg.getType())
                        && AppUtil.getFileMD5(file).equals(receiveMsg.getMd5sum());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isPause = false;
        return result;
    }

    /**
     * The camera dropped the link: the socket is closed and the next 10 s check reconnects.
     */
    private void lost(Socket s) {
        // A socket that a reconnect has already replaced says nothing of the current link.
        if (s == socket) {
            AeeApplication.getInstance().isConnect = false;
        }
        try {
            // Only closes the socket; the next heartbeat check that is not skipped sees it closed
            // and reconnects.
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void disConnect() {
        // Dropping isRun first makes the receive and heartbeat loops of the old socket exit at
        // their next check.
        isRun = false;
        AeeApplication.getInstance().isConnect = false;
        Socket s = socket;
        // The fields are cleared before the close, so a command starting meanwhile finds no
        // streams and returns null.
        socket = null;
        input = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addHandler(Handler handler) {
        // A handler is added once however often it registers, so it gets each notification once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }
}
