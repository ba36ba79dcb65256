/*
 * Keeps one TCP control connection to the camera and carries commands, replies and files over it
 * and over a second data port. connectSocket opens the control socket and starts two background
 * threads tied to that socket. One drains unsolicited input; the other runs a heartbeat that
 * checks the link every ten seconds, fetches the settings option lists, and reconnects on loss.
 * Commands go out through sendMessege; sendMessegeForResult, getFile and sendFile are
 * synchronized, set isPause so the reader thread steps aside, and read the camera's JSON reply
 * from the shared input themselves. Connection state, sent text and received text are reported to
 * registered Handlers as Messages.
 */
package com.SELMETO.MediaPlus2.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.FileUtils;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus2.utils.ResolveJson;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance; because of its Handler field, the thread
 * that constructs it must have a Looper.
 */
public class ControlThread {
    /**
     * Created lazily by getInstance.
     */
    private static ControlThread conThread;
    protected static final String TAG = "ControlThread";
    protected static final String CHARSET = "utf-8";
    /**
     * Camera address, which the camera.host system property can override. port is the command
     * socket; receivePort is the separate socket used by getFile and sendFile.
     */
    private static String host = System.getProperty("camera.host", "192.168.42.1");
    private static int port = 7878;
    private static int receivePort = 8787;
    /**
     * Set for the length of a request/response or a file transfer. While it is set, the reader
     * thread breaks out and idles and the heartbeat skips its check.
     */
    protected boolean isPause = false; // 在一些大功能使用时，暂停心跳等小功能
    /**
     * Static and shared by every thread: the reader thread, sendMessegeForResult, getOtherReceive
     * and clearBeforeInput all read this one control stream, so whichever reads first takes the
     * bytes.
     */
    private static InputStream input;
    private static OutputStream output;
    private Socket socket;
    /**
     * Cleared by disConnect and set again by connectSocket; the background loops run only while it
     * is true.
     */
    private boolean isRun = false;
    /**
     * Time of the last successful sendMessege; the heartbeat treats any send in the past ten
     * seconds as proof of life and skips its check.
     */
    private long lastSendMsgTime;
    /**
     * Receivers of notification Messages; addHandler makes this a CopyOnWriteArrayList so
     * iteration in sendNotificationMsg tolerates concurrent add and remove.
     */
    private List<Handler> handlers;
    /**
     * When true, sendMessegeForResult returns null without sending anything.
     */
    private boolean isStop;
    /**
     * Serves as the heartbeat sleep, as the idle threshold compared with lastSendMsgTime, and as
     * the delay before a failed reconnect is retried.
     */
    private static final int HEARTBEATINTERVAL = 10 * 1000; // 心跳包的间隔时间

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static ControlThread getInstance() {
        if (conThread == null) {
            conThread = new ControlThread();
        }
        return conThread;
    }

    public ControlThread() {
        isRun = true;
    }

    /**
     * Reconnects on a new thread so the caller never blocks. Any earlier socket is closed first,
     * then a fresh one is opened with a five-second connect timeout. On success the reader and
     * heartbeat threads are started for this socket before isConnect is set; on any failure
     * isConnect is false.
     */
    public void connectSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // disConnect also sets socket to null, so the reader and heartbeat threads of the
                // old socket fail their mine == socket check and end.
                disConnect();
                // Must come after disConnect, which clears isRun; without this the new threads
                // would exit at once.
                isRun = true;
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(host, port), 5 * 1000);
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                    // Started before the heartbeat so unsolicited data is drained from the start.
                    receiveSocketInfo();
                    AeeApplication.getInstance().isConnect = true;
                    sendHeartbeatPacket();
                } catch (Exception e) {
                    e.printStackTrace();
                    AeeApplication.getInstance().isConnect = false;
                }
                // Runs after success or failure, so listeners get code 32778 either way.
                sendNotification();
            }
        }).start();
    }


    // 定时检查连接状态，断开时重新连接
    private void sendHeartbeatPacket() {
        final Socket mine = socket; // a reconnect ends this connection's threads
        // Each pass first asks for the settings option lists if the application has none yet, then
        // sleeps ten seconds. The check is skipped when paused, when something was sent less than
        // ten seconds ago, or when the screen is locked. Otherwise isConnect is refreshed from the
        // socket state, listeners are notified, and on loss a reconnect is started.
        new Thread(new Runnable() {

            @Override
            public void run() {
                new SendMsg(
                        Constants.AMBA_START_SESSION, 0, null, null).toJson();
                while (isRun && mine == socket) {
                    try {
                        // The session request repeats on every pass until getParamListMap has
                        // stored a map, so a session start that never calls back is retried ten
                        // seconds later.
                        if (AeeApplication
                                .getInstance().listMap == null) {
                            ControlCMD.getInstance().startSesstion(
                                    new ControlCMD.SocketInfoReTurnInfo() {

                                        @Override
                                        public void returnInfo(Object object) {
                                            getParamListMap();
                                        }
                                    });
                        }
                        Thread.sleep(HEARTBEATINTERVAL);
                        // Example: a command went out 4 s before the sleep ended, so the elapsed
                        // time is about 4000 ms, below 10000. The pass then ends without touching
                        // isConnect or notifying.
                        if (isPause
                                || (System.currentTimeMillis() - lastSendMsgTime) < HEARTBEATINTERVAL
                                || PublicUtils.isScreenLocked()) {
                            continue;
                        }
                        // Socket.isConnected stays true after close, so isClosed must also be
                        // checked; a null socket left by disConnect counts as lost.
                        if (socket != null && !socket.isClosed()
                                && socket.isConnected()) {
                            AeeApplication.getInstance().isConnect = true;
                        } else {
                            AeeApplication.getInstance().isConnect = false;
                        }
                    } catch (Exception e) {
                        AeeApplication.getInstance().isConnect = false;
                        e.printStackTrace();
                    }
                    sendNotification();
                    // On loss this thread starts connectSocket, then runs its own Looper only to
                    // wait ten seconds. If the link is still down, it starts a new heartbeat
                    // thread to try again, then quits the Looper so this thread can break out and
                    // end.
                    if (isRun && !AeeApplication.getInstance().isConnect) {
                        connectSocket();
                        // Allowed because this thread is new and has no Looper yet; loop returns
                        // only after quit, and the break that follows keeps prepare from running
                        // twice on it.
                        Looper.prepare();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!AeeApplication.getInstance().isConnect) {
                                    sendHeartbeatPacket();
                                }
                                Looper.myLooper().quit();
                            }
                        }, HEARTBEATINTERVAL);
                        Looper.loop();
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the camera for the allowed values of ten settings, one blocking command each in a fixed
     * order, and stores them under the setting's name. A reply counts only if rval is not negative
     * and param echoes the name asked for. Otherwise, including on a null reply, that key maps to
     * an empty array. The map is built locally and published in one assignment at the end, so
     * other code sees either no map or the full one.
     */
    private void getParamListMap() {
        int type;
        Map<String, String[]> listMap = new HashMap<String, String[]>();
        // One empty array shared by every key whose query fails; nothing here writes into it.
        String []tempList = new String[]{};
        // 获取主机拍照参数列表配置
        type = Constants.AMBA_GET_SINGLE_SETTING_OPTIONS;
        SendMsg sendMsg = new SendMsg("获取主机拍照参数  配置", type, "photo_size", null, 18);
        ReceiveMsg receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        // The param check keeps a reply meant for a different setting from being stored under this
        // key.
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null &&  receiveMsg.getParam().equals("photo_size")) {
            listMap.put("photo_size", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("photo_size", tempList);
        }

        // 获取主机视频参数列表配置
        sendMsg = new SendMsg("获取主机视频参数  配置", type, "video_resolution", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("video_resolution")) {
            listMap.put("video_resolution", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("video_resolution", tempList);
        }

        // 获取主机时钟列表配置
        sendMsg = new SendMsg("获取主机时钟  配置", type, "camera_clock", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("camera_clock")) {
            listMap.put("camera_clock", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("camera_clock", tempList);
        }

        // 获取主机视频格式
        sendMsg = new SendMsg("获取主机视频格式  配置", type, "video_standard", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("video_standard")) {
            listMap.put("video_standard", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("video_standard", tempList);
        }

        // 获取主机app状态
        sendMsg = new SendMsg("获取主机app状态  配置", type, "app_status", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("app_status")) {
            listMap.put("app_status", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("app_status", tempList);
        }

        // 码流输出参数
        sendMsg = new SendMsg("码流输出参数  配置", type, "stream_out_type", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("stream_out_type")) {
            listMap.put("stream_out_type", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("stream_out_type", tempList);
        }

        // 视频时间戳
        sendMsg = new SendMsg("视频时间戳开关参数  配置", type, "video_stamp", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("video_stamp")) {
            listMap.put("video_stamp", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("video_stamp", tempList);
        }

        // 照片时间戳
        sendMsg = new SendMsg("照片时间戳  配置", type, "photo_stamp", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("photo_stamp")) {
            listMap.put("photo_stamp", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("photo_stamp", tempList);
        }

        // 照片质量
        sendMsg = new SendMsg("照片质量  配置", type, "photo_quality", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("photo_quality")) {
            listMap.put("photo_quality", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("photo_quality", tempList);
        }

        // 快拍模式
        sendMsg = new SendMsg("快拍设置列表  配置", type, "photo_shot_mode", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("photo_shot_mode")) {
            listMap.put("photo_shot_mode", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("photo_shot_mode", tempList);
        }

        // 照片tlm
        sendMsg = new SendMsg("自动持续连拍  配置", type, "photo_tlm", null, 18);
        receiveMsg = ControlCMD.getInstance().cmd(sendMsg);
        if (receiveMsg != null && receiveMsg.getRval() >= 0
                && receiveMsg.getParam() != null
                && receiveMsg.getParam().equals("photo_tlm")) {
            listMap.put("photo_tlm", PublicUtils.getStringArray(receiveMsg.getOptions()));
        } else {
            listMap.put("photo_tlm", tempList);
        }

        // Once this is set, the heartbeat stops requesting a session, since it only asks while
        // listMap is null.
        AeeApplication.getInstance().listMap = listMap;
    }

    private void sendNotification() {
        sendNotificationMsg(32778, null);
    }

    /**
     * 通知所有已注册的Handler
     */
    private void sendNotificationMsg(int what, Object object) {
        if (handlers != null) {
            for (Handler handler2 : handlers) {
                if (handler2 != null) {
                    Message msg = handler2.obtainMessage();
                    msg.what = what;
                    msg.obj = object;
                    handler2.sendMessage(msg);
                }
            }
        }
    }

    // 接受主机发送的socket信息
    private void receiveSocketInfo() {
        // Drains bytes the camera sends outside a request. It polls available(), reads exactly
        // that many bytes, and checks the text for a marker that sets the application's isDo flag.
        // While isPause is true it sleeps a second and restarts, leaving the stream to the request
        // in progress.
        final Socket mine = socket;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (isRun && mine == socket) {
                    try {
                        // disConnect nulls the static input, so the stream is fetched again from
                        // the current socket.
                        if (input == null) {
                            input = socket.getInputStream();
                        }
                        while (isRun && mine == socket) {
                            if (isPause) {
                                Thread.sleep(1 * 1000);
                                break;
                            }
                            // available() may be 0; then nothing is read and the loop polls again
                            // at once.
                            int length = input.available();
                            int offset = 0;
                            byte[] data = new byte[length];
                            while (offset < length) {
                                offset += input.read(data, offset, length
                                        - offset);
                                // 处理接收到的数据
                                String temp = new String(data);
                                // The whole buffer is decoded after each read, so the marker is
                                // found even when one batch arrives over several reads.
                                if (temp.contains("16777218")) {
                                    AeeApplication.getInstance().isDo = true;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Errors are only logged; the outer loop tries again while this socket is
                        // still current.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 向主机发送控制命令
     */
    synchronized boolean sendMessege(String message) {
        // Writes the text as UTF-8 and flushes, reports it to listeners as code 32779, and stamps
        // lastSendMsgTime so the heartbeat holds off. Being synchronized, it cannot interleave
        // with another send or with the request and file methods. Returns false on any failure,
        // including when neither output nor socket is available.
        try {
            if (output == null && socket != null) {
                output = socket.getOutputStream();
            }
            output.write(message.getBytes(CHARSET));
            output.flush();

            sendNotificationMsg(32779, message);
            lastSendMsgTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 超时标志
    private boolean isBreak;
    /**
     * new Handler() binds to the Looper of the thread that constructs this instance; runnable runs
     * there and only sets isBreak.
     */
    private Handler handler = new Handler();
    /**
     * Posted with the caller's timeout and removed once a reply or transfer finishes, so a late
     * run cannot cut short a later call that shares isBreak.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isBreak = true;
        }
    };

    /**
     * 向主机发送控制命令同时读取主机信息
     */
    public synchronized String sendMessegeForResult(String message, long timeoutLength) {
        // Sends one command and returns the camera's reply text, or null when stopped or when an
        // exception hits before anything is read. The first batch of bytes is taken as soon as any
        // arrive. getOtherReceive then appends more until the text parses as a JSON object or its
        // own timeout runs out, so a call can last about twice timeoutLength.
        if (isStop) {
            return null;
        }
        String receive = null;
        isPause = true;
        try {
            // The boolean result is not checked; a failed send just leads to waiting for a reply
            // until the timeout.
            sendMessege(message);
            if (input == null) {
                input = socket.getInputStream();
            }
            isBreak = false;
            handler.postDelayed(runnable, timeoutLength);
            // that runnable needs the main thread, which a screen may hold while it waits for this reply
            long deadline = System.currentTimeMillis() + timeoutLength;

            byte[] data = null;
            while (true) {
                if (isBreak) {
                    isBreak = false;
                    break;
                }
                int length = input.available();
                // Polls every 100 ms. Example: with timeoutLength 3000 and no reply, after about
                // 30 polls the deadline passes and isBreak is set. A zero-length buffer is then
                // read, and the outer loop exits through its isBreak check with an empty reply.
                while (length <= 0 && !isBreak) {
                    Thread.sleep(100);
                    length = input.available();
                    isBreak |= System.currentTimeMillis() > deadline;
                }
                int offset = 0;
                data = new byte[length];
                // Reads only what was reported available, so a reply still in transit is left for
                // getOtherReceive.
                while (offset < length) {
                    offset += input.read(data, offset, length - offset);
                }
                if (length != 0) {
                    break;
                }
            }
            // Removing the pending timeout keeps it from setting isBreak during a later call.
            handler.removeCallbacks(runnable);
            receive = new String(data);

            // Listeners get each received piece as code 32780; getOtherReceive reports further
            // pieces the same way.
            sendNotificationMsg(32780, receive);
            receive = getOtherReceive(receive, timeoutLength);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as one from a closed stream, is treated as a lost connection.
            AeeApplication.getInstance().isConnect = false;
        }
        isPause = false;
        return receive;
    }

    /**
     * Appends bytes from the shared input until the whole text parses as a JSON object or
     * timeoutLength has passed since this call began. It returns whatever was gathered, complete
     * or not, and polls without sleeping. Starting from an empty string, as the file methods do,
     * makes it read one whole new message from the control socket.
     */
    private String getOtherReceive(String receive, long timeoutLength) throws IOException {
        long startTime;// 虽读取但有未读完的. (如照片异常中，总是一次读不完，只能分开2次)
        try {
            startTime = System.currentTimeMillis();

            // Example: a reply that arrives as two chunks fails to parse after the first, gets the
            // second appended, then parses and ends the loop.
            while (!isCompleteJsonData(receive)
                    && System.currentTimeMillis() - startTime <= timeoutLength) {
                int length = input.available();
                if (length > 0) {
                    int offset = 0;
                    byte[] data = new byte[length];
                    while (offset < length) {
                        offset += input.read(data, offset, length - offset);
                        // 处理接收到的数据
                    }
                    String temp = new String(data);
                    sendNotificationMsg(32780, temp);
                    receive += temp;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return receive;
    }

    /**
     * True only when the text parses as a JSON object; partial text or any other JSON value throws
     * and gives false.
     */
    public static boolean isCompleteJsonData(String data) {
        try {
            new JSONObject(data);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 获取小文件
     *
     * @param content     存往地址
     * @param timeoutLength 超时时间
     */
    public synchronized boolean getFile(String content, long timeoutLength) {
        // Downloads a file the camera sends on the data port into the path in content, creating
        // missing directories. Bytes are written as they arrive, and once data has come and
        // nothing more follows, the transfer counts as finished. The data socket is then closed
        // and the completion message is read from the control stream. Returns true only when that
        // message has type get_file_complete; any exception gives false.
        boolean result = true;
        String temp = "";
        Socket receiverSocket = null;
        FileOutputStream fos = null;
        try {
            receiverSocket = new Socket();
            receiverSocket.connect(new InetSocketAddress(host, receivePort), 5 * 1000);
            InputStream input = receiverSocket.getInputStream();
            Thread.sleep(100);
            isBreak = false;
            // If no data ever arrives, only this timeout ends the loop below, through isBreak.
            handler.postDelayed(runnable, timeoutLength);

            File file = new File(content);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(content);
            while (true) {
                int offset = 0;
                int length = 0;
                if (isBreak) {
                    isBreak = false;
                    break;
                }
                length = input.available();
                if (length > 0) {
                    offset = 0;
                    byte[] data = new byte[length];
                    while (offset < length) {
                        offset += input.read(data, offset, length - offset);
                    }
                    fos.write(data);
                    temp += new String(data, CHARSET);
                    // the camera keeps the connection open after the file, so it has all come
                    // once nothing more arrives within 300 ms
                    for (int i = 0; i < 15 && input.available() <= 0; i++) {
                        Thread.sleep(20);
                    }
                    if (input.available() <= 0) {
                        break;
                    }
                }
            }
            fos.close();
            input.close();
            receiverSocket.close();
            // Set after the data socket is closed, so the reader thread steps aside before
            // getOtherReceive reads the completion message from the shared input.
            isPause = true;
            ReceiveMsg receiveMsg = ResolveJson
                    .resolveNormalInfo(getOtherReceive("", timeoutLength),
                            ReceiveMsg.class);
            if (receiveMsg == null
                    || !receiveMsg.getType().equals("get_file_complete")) {
                result = false;
            } else {
                try {
                    // The md5sum comes from the param text converted into a map.
                    Map<String, String> param = PublicUtils.getMapFromString(receiveMsg
                            .getParam().toString());
                    String md5sum = (String) param.get("md5sum");
                    if (file.exists() && !TextUtils.isEmpty(md5sum)) {
                        // MD5校验结果不影响返回值
                        FileUtils.getFileMD5(file).equals(md5sum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // Runs on success and on failure: it drops the pending timeout and closes the file and
            // data socket again, which has no effect after the earlier close. Closing the socket
            // also closes its stream.
            handler.removeCallbacks(runnable);
            closeQuietly(fos);
            closeQuietly(receiverSocket);
        }
        // isPause is reset outside finally, after either outcome.
        isPause = false;
        return result;
    }

    /**
     * 发送文件给主机
     *
     * @param content     文件路径
     * @param timeoutLength 超时时间
     */
    public synchronized boolean sendFile(String content, long timeoutLength) {
        // Uploads the whole file at content over the data port in one write, then closes the
        // socket so the camera sees the end of data, and reads the completion message from the
        // control stream. Returns true only when the message has type put_file_complete and the
        // local file's MD5 equals its md5sum; unlike getFile, a mismatch fails the call.
        boolean result = true;
        Socket receiverSocket = null;
        FileInputStream fileInput = null;
        try {
            receiverSocket = new Socket();
            receiverSocket.connect(new InetSocketAddress(host, receivePort), 5 * 1000);
            OutputStream output = receiverSocket.getOutputStream();
            Thread.sleep(100);
            isBreak = false;
            handler.postDelayed(runnable, timeoutLength);
            fileInput = new FileInputStream(content);
            int offset;
            // For a file stream, available() gives the bytes left, here the whole size, so the
            // file is read into one buffer. An empty file sends nothing but still waits for the
            // completion message.
            int length = fileInput.available();
            String temp = "";
            if (length > 0) {
                offset = 0;
                byte[] data = new byte[length];
                while (offset < length) {
                    offset += fileInput.read(data, offset, length - offset);
                }
                output.write(data);
                output.flush();
                temp += new String(data, CHARSET);
            }
            fileInput.close();
            output.close();
            receiverSocket.close();
            // Pauses the reader thread before the completion message is read from the shared
            // control stream.
            isPause = true;
            ReceiveMsg receiveMsg = ResolveJson.resolveNormalInfo(
                    getOtherReceive("", timeoutLength), ReceiveMsg.class);

            if (receiveMsg == null
                    || !receiveMsg.getType().equals("put_file_complete")) {
                result = false;
            } else {
                File file = new File(content);
                String md5sum = receiveMsg.getMd5sum();
                if (!file.exists() || !FileUtils.getFileMD5(file).equals(md5sum)) {
                    // MD5不一致
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            handler.removeCallbacks(runnable);
            closeQuietly(fileInput);
            closeQuietly(receiverSocket);
        }
        isPause = false;
        return result;
    }

    /**
     * 清空以前传的
     */
    public static void clearBeforeInput() {
        // Discards whatever is already waiting on the control stream, so the next request does not
        // take an earlier unread reply as its own. Only bytes available at this moment are
        // removed; later arrivals stay. Does nothing while input is null.
        if (input != null) {
            try {
                if (input.available() > 0) {
                    int length = input.available();
                    if (length > 0) {
                        int offset = 0;
                        byte[] data = new byte[length];
                        while (offset < length) {
                            offset += input.read(data, offset, length - offset);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes and only logs an IOException, so cleanup in finally blocks cannot replace the
     * method's result; null is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing isRun ends the background loops, and nulling socket makes their per-socket check
     * fail. Each resource is closed in its own try, so a failure on one does not leave the others
     * open. The static streams are nulled so the next connection fetches new ones.
     */
    void disConnect() {
        isRun = false;
        AeeApplication.getInstance().isConnect = false;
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

    /**
     * Returns the live list, not a copy.
     */
    public List<Handler> getHandlers() {
        return handlers;
    }

    /**
     * The given list is used as is, so its own iteration rules apply when background threads
     * notify through it.
     */
    public void setHandlers(List<Handler> handlers) {
        this.handlers = handlers;
    }

    /**
     * Creates the list on first use and ignores null and already registered Handlers, so each
     * Handler gets each notification once.
     */
    public void addHandler(Handler handler) {
        if (handlers == null) {
            handlers = new CopyOnWriteArrayList<>();
        }
        if (handler == null || handlers.contains(handler)) {
            return;
        }
        handlers.add(handler);
    }

    /**
     * Later notifications skip the removed Handler.
     */
    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

}
