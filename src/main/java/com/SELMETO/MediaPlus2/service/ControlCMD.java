/*
 * Sends JSON commands to a camera over a shared socket thread and turns the replies into
 * ReceiveMsg objects. A single instance comes from getInstance, and every command first needs a
 * session token, which is stored in AeeApplication and obtained by startSesstion. Most public
 * methods run on a new thread and report back through SocketInfoReTurnInfo, while cmd(SendMsg) and
 * the settings methods block the caller. All traffic goes through sendMessegeForResult,
 * getFileFromSocket and sendFileFromSocket, which hand the work to the static conThread. Replies
 * are parsed with ResolveJson first, and toReceiveMsg is the fallback.
 */
package com.SELMETO.MediaPlus2.service;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileReceiveMsg;
import com.SELMETO.MediaPlus2.bean.FileSendMsg;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus2.utils.ResolveJson;
import com.lidroid.xutils.CheckValidity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对数据传输做简单的逻辑判断处理
 */

public class ControlCMD {
    /**
     * Assigns the static conThread before anything else, because getInstance calls connectSocket
     * on it right after construction.
     */
    public ControlCMD() {
        conThread = ControlThread.getInstance();
        // Requests the session token in the background so construction does not wait on the
        // socket. When the instance is built through getInstance, this thread's own getInstance
        // call blocks on the class lock until that call returns, so it gets this instance back.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                startSesstion();
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
        new CheckValidity("AEE", AeeApplication.getInstance().getApplicationContext());// 验证是否合法

    }

    /**
     * Lazily creates the singleton, and on every call it also asks conThread to connect whenever
     * AeeApplication reports no connection, even if the instance already existed.
     */
    public static synchronized ControlCMD getInstance() {
        if (controlCMD == null) {
            controlCMD = new ControlCMD();
        }
        if (!AeeApplication.getInstance().isConnect) {
            conThread.connectSocket();
        }
        return controlCMD;
    }

    /**
     * Static and public, so every instance and every caller shares one socket thread; disConnect
     * closes it and the next constructor fetches it again.
     */
    public static ControlThread conThread;
    protected final String TAG = "ControlCMD";

    /**
     * Cleared by disConnect, so the next getInstance builds a fresh instance, which starts another
     * session request.
     */
    private static ControlCMD controlCMD;

    /**
     * 获取摄像头token 耗时操作，新起线程
     *
     * @param receiveInfo
     */
    public void startSesstion(final SocketInfoReTurnInfo receiveInfo) {
        try {

            // The try only covers creating and starting the thread; failures inside startSesstion
            // are caught there and arrive as false in the callback.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    boolean isOk = startSesstion();
                    if (receiveInfo != null) {
                        receiveInfo.returnInfo(isOk);
                    }
                }
            });
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback used by the asynchronous methods. Most of them pass a Boolean, but cmd with a
     * SendMsg passes a ReceiveMsg or null. It is always called on the worker thread the method
     * started.
     */
    public interface SocketInfoReTurnInfo {
        public void returnInfo(Object info);
    }

    /**
     * 获取摄像头token
     *
     * @return
     */
    private boolean startSesstion() {
        boolean isOk = false;
        try {
            SendMsg sm = new SendMsg(Constants.AMBA_START_SESSION, 0, null, null);
            String json = sm.toJson();
            ReceiveMsg rm;
            // An existing positive token counts as a live session, so no message is sent; callers
            // check for a token of 0 before getting here.
            if (AeeApplication.getInstance().token > 0) {
                return true;
            }
            String receiveMsg = getInstance().sendMessegeForResult(json);
            // Reads the reply with the fixed-position parser instead of the JSON parsers used by
            // the other commands.
            rm = resToReceiveMsg(receiveMsg);

            if (ResolveJson.checkRval(rm, Constants.AMBA_START_SESSION)) {
                // The token is the first element of the param array; for a reply holding "[ 12 ]",
                // resToReceiveMsg yields "12" and the token becomes 12.
                AeeApplication.getInstance().token = Integer.parseInt(rm.getParam().toString());
                // init runs on this same thread, so callers of startSesstion also wait through its
                // four 100 ms pauses.
                init();// 获取token后进行初始化
                isOk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOk;
    }

    /**
     * 获取token后的初始化操作
     */
    public void init() {
        try {
            // isInit stays false while the stream setup commands are queued, so other code can
            // tell the setup is in progress.
            AeeApplication.getInstance().isInit = false;
            SendMsg msg = new SendMsg(Constants.AMBA_STOP_ENCODE, AeeApplication.getInstance().token, 0);
            // Each cmd call starts its own thread, and the replies are ignored by the empty
            // callbacks.
            getInstance().cmd(new SocketInfoReTurnInfo() {

                @Override
                public void returnInfo(Object info) {

                }
            }, msg);
            // The pauses only space out the thread launches; they do not wait for replies, so a
            // slow camera may still be handling an earlier command.
            Thread.sleep(100);


            msg = new SendMsg(Constants.AMBA_SET_SETTING, "rtsp",
                    "stream type");
            getInstance().cmd(new SocketInfoReTurnInfo() {

                @Override
                public void returnInfo(Object info) {

                }
            }, msg);
            Thread.sleep(100);

            msg = new SendMsg(Constants.AMBA_SET_SETTING, "on", "dual streams");
            getInstance().cmd(new SocketInfoReTurnInfo() {

                @Override
                public void returnInfo(Object info) {

                }
            }, msg);
            Thread.sleep(100);

            msg = new SendMsg(Constants.AMBA_SET_SETTING, "on", "streaming");
            getInstance().cmd(new SocketInfoReTurnInfo() {

                @Override
                public void returnInfo(Object info) {

                }
            }, msg);
            Thread.sleep(100);


            msg = new SendMsg(Constants.AMBA_START_ENCODE, AeeApplication.getInstance().token, 0);
            getInstance().cmd(new SocketInfoReTurnInfo() {
                @Override
                public void returnInfo(Object info) {
                }
            }, msg);
            // Set as soon as the last command is launched, before its reply arrives.
            AeeApplication.getInstance().isInit = true;
        } catch (Exception e) {
            // Also set on failure, so isInit reads true even when the setup stopped partway.
            AeeApplication.getInstance().isInit = true;
        }
    }

    /**
     * 简单发送一个命令，耗时操作 新起线程
     *
     * @param receiveInfo
     * @param msgId
     */
    public void cmd(final SocketInfoReTurnInfo receiveInfo, final int msgId) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                // A token of 0 means no session yet, so one is requested first; if that fails,
                // nothing is sent and the callback gets false.
                if (AeeApplication.getInstance().token == 0) {
                    flag = startSesstion();
                } else {
                    flag = true;
                }
                boolean result = false;
                if (flag) {
                    try {
                        SendMsg sm = new SendMsg(msgId, AeeApplication.getInstance().token, null, null);
                        String json = sm.toJson();
                        String resString = getInstance().sendMessegeForResult(json);
                        // Tries the generic JSON mapper first and falls back to toReceiveMsg when
                        // it returns null.
                        ReceiveMsg rm = ResolveJson.resolveNormalInfo(resString, ReceiveMsg.class);
                        if (rm == null) {
                            rm = toReceiveMsg(resString);
                        }
                        // The callback gets a Boolean: true only when checkRval accepts the reply
                        // for this msgId, false after any exception.
                        result = ResolveJson.checkRval(rm, msgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(result);
                }
            }
        });
        t.start();
    }

    /**
     * 按固定位置从返回文本中解析rval、param_size和param
     */
    public ReceiveMsg resToReceiveMsg(String resString) {
        ReceiveMsg rm = new ReceiveMsg();

        // Returns null for a null or empty reply, unlike parse failures, which return an object
        // with rval -4.
        if (resString == null || resString.equals("")) {
            return null;
        }
        try {
            int index = resString.indexOf("rval");
            // Reads exactly one character, seven places after the start of "rval". In a reply such
            // as "rval": 0 that is the digit, so any value with more than one character, such as
            // -1, fails to parse and ends in rval -4.
            String rval = resString.substring(index + 7, index + 8);
            rm.setRval(Integer.parseInt(rval));

            int indexSize = resString.indexOf("param_size");
            // Same one-character read: "param_size" is ten characters, so the colon, the space and
            // the digit make the offset 13.
            String param_size = resString.substring(indexSize + 13, indexSize + 14);
            rm.setParam_size(Integer.parseInt(param_size));

            int index1 = resString.indexOf("[");
            int index2 = resString.indexOf("]");
            // Cuts out the text between the brackets, dropping one character on each side, and
            // keeps the first comma-separated item; "[ 12, 34 ]" gives "12".
            String param = resString.substring(index1 + 2, index2 - 1);
            param = param.split(",")[0].trim();
            rm.setParam(param);
        } catch (Exception e) {
            // Any exception, including a missing key that makes substring go out of range, yields
            // an object with rval -4 instead of null.
            rm.setRval(-4);
            return rm;
        }
        return rm;
    }

    /**
     * 按json解析返回结果，解析失败时提示并返回null
     */
    public ReceiveMsg toReceiveMsg(String resString) {
        ReceiveMsg rm = new ReceiveMsg();

        if (resString == null || resString.equals("")) {
            return null;
        }
        JSONObject info;
        try {
            info = new JSONObject(resString);
        } catch (JSONException e) {
            e.printStackTrace();
            // When the JSON is malformed, info becomes null, so the first getInt below throws and
            // the method ends in the toast and null.
            info = null;
        }
        try {
            int rval = info.getInt("rval");
            // A value of -1 is not copied, so the field keeps whatever default ReceiveMsg gives
            // it.
            if (rval != -1) {
                rm.setRval(rval);
            }
            int paramSize = info.getInt("param_size");
            if (paramSize != -1) {
                rm.setParam_size(paramSize);
            }
            // Looks for param followed by a quote so that the key param_size does not match; a
            // missing rval or param_size key still throws and returns null.
            if (resString.contains("param\"")) {
                rm.setParam(info.getString("param"));
            }
            return rm;
        } catch (Exception e) {
            // Reports the parse error to the user and returns null; callers that call checkRval
            // next receive that null.
            MyToast.showInfo(e.getMessage(), true);
            return null;
        }
    }

    /**
     * 简单发送一个命令，耗时操作 新起线程
     *
     * @param receiveInfo 响应结果处理接口
     * @param msg         发送的json对象
     */
    public void cmd(final SocketInfoReTurnInfo receiveInfo, final SendMsg msg) {
        // Like the msgId variant, but it sends a prepared message and hands the parsed ReceiveMsg
        // itself to the callback.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                if (AeeApplication.getInstance().token == 0) {
                    flag = startSesstion();
                } else {
                    flag = true;
                }
                ReceiveMsg rm = null;
                if (flag) {
                    try {
                        String json = msg.toJson();
                        String resString = getInstance().sendMessegeForResult(json);

                        // After a retry, rm holds the second reply's parse whether or not it
                        // passes checkRval; it stays null if there was no session or an exception
                        // was thrown.
                        rm = ResolveJson.resolveNormalInfo(resString, ReceiveMsg.class);
                        if (rm == null) {
                            rm = toReceiveMsg(resString);
                        }

                        // 首次返回校验失败时重发一次
                        if (!ResolveJson.checkRval(rm, msg.getMsg_id())) {
                            // Serialises the same SendMsg again, so the retry carries the same
                            // msg_id and token as the first try.
                            json = msg.toJson();
                            String resString2 = getInstance().sendMessegeForResult(json);
                            rm = ResolveJson.resolveNormalInfo(resString2, ReceiveMsg.class);
                            if (rm == null) {
                                rm = toReceiveMsg(resString2);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(rm);
                }
            }
        });
        t.start();
    }

    /**
     * 同步发送一个命令,
     *
     * @param sm 发送的json对象
     * @return 返回结果
     */
    public ReceiveMsg cmd(SendMsg sm) {
        // Runs on the caller's thread and blocks for each exchange, so it must not be called where
        // blocking is not allowed.
        boolean flag;
        ReceiveMsg rm = new ReceiveMsg();
        if (AeeApplication.getInstance().token == 0) {
            flag = startSesstion();
        } else {
            flag = true;
        }
        // Without a session, the empty ReceiveMsg created above is returned instead of null, so
        // callers must check its rval.
        if (flag) {
            try {
                String json = sm.toJson();
                String res = getInstance().sendMessegeForResult(json);
                JSONObject info = new JSONObject(res);
                rm.setRval(info.getInt("rval"));
                rm.setParam_size(info.getInt("param_size"));
                if (res.contains("param\"")) {
                    rm.setParam(info.getString("param"));
                }

                // A rejected first reply triggers one resend; info is then replaced, and the
                // fields are read again from it below.
                if (!ResolveJson.checkRval(rm, sm.getMsg_id())) {
                    json = sm.toJson();
                    res = getInstance().sendMessegeForResult(json);
                    info = new JSONObject(res);
                }
                // When the first reply passed, info is unchanged and these lines write the same
                // values again.
                rm.setRval(info.getInt("rval"));
                rm.setParam_size(info.getInt("param_size"));
                if (res.contains("param\"")) {
                    rm.setParam(info.getString("param"));
                }
                // type is optional in replies and stays null when absent.
                rm.setType(info.optString("type", null));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a reply that is not JSON or lacks rval or param_size,
                // makes the whole call return null.
                return null;
            }
        }
        return rm;
    }

    /**
     * 归还token, 耗时操作 新起线程
     *
     * @param receiveInfo
     */
    public void stopSesstion(final SocketInfoReTurnInfo receiveInfo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                try {
                    // Unlike cmd, it does not start a session first and sends whatever token is
                    // stored, even 0; the stored token is not cleared on success.
                    SendMsg sm = new SendMsg(Constants.AMBA_STOP_SESSION, AeeApplication.getInstance().token, null, null);
                    String json = sm.toJson();
                    ReceiveMsg rm;
                    String ResString = getInstance().sendMessegeForResult(json);
                    rm = ResolveJson.resolveNormalInfo(ResString, ReceiveMsg.class);
                    if (rm == null) {
                        rm = toReceiveMsg(ResString);
                    }
                    flag = ResolveJson.checkRval(rm, Constants.AMBA_STOP_SESSION);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(flag);
                }
            }
        });
        t.start();
    }

    /**
     * 拍照，耗时操作，新起线程
     *
     * @param receiveInfo
     */
    public void takePhoto(final SocketInfoReTurnInfo receiveInfo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                try {
                    // Same pattern as stopSesstion: it relies on an existing token and reports
                    // only whether checkRval accepted the reply.
                    SendMsg sm = new SendMsg(Constants.AMBA_TAKE_PHOTO, AeeApplication.getInstance().token, null, null);
                    String json = sm.toJson();
                    ReceiveMsg rm;
                    String ResString = getInstance().sendMessegeForResult(json);
                    rm = ResolveJson.resolveNormalInfo(ResString, ReceiveMsg.class);
                    if (rm == null) {
                        rm = toReceiveMsg(ResString);
                    }
                    flag = ResolveJson.checkRval(rm, Constants.AMBA_TAKE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(flag);
                }
            }
        });
        t.start();
    }

    /**
     * 停止连拍，耗时操作，新起线程
     *
     * @param receiveInfo
     */
    public void stopContinuePhoto(final SocketInfoReTurnInfo receiveInfo) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                try {
                    // Same send-parse-check sequence as takePhoto, with the continuous-capture
                    // stop id.
                    SendMsg sm = new SendMsg(Constants.AMBA_CONTINUE_CAPTURE_STOP, AeeApplication.getInstance().token,
                            null, null);
                    String json = sm.toJson();
                    ReceiveMsg rm;
                    String ResString = getInstance().sendMessegeForResult(json);
                    rm = ResolveJson.resolveNormalInfo(ResString, ReceiveMsg.class);
                    if (rm == null) {
                        rm = toReceiveMsg(ResString);
                    }
                    flag = ResolveJson.checkRval(rm, Constants.AMBA_CONTINUE_CAPTURE_STOP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(flag);
                }
            }
        });
        t.start();
    }

    /**
     * 获取所有配置信息
     *
     * @return 结果
     */
    public boolean getAllCurrentSettings() {
        // The bulk result and its return value are not used here; the method returns whatever the
        // per-key pass returns.
        getAllCurrentSettingOneTime();

        // The per-key pass clears the map that the bulk call just filled.
        return getAllCurrentSettingForNotRepeat();
    }

    /**
     * 进行一次获取所有配置信息
     *
     * @return
     */
    public boolean getAllCurrentSettingOneTime() {
        boolean flag = false;
        try {
            SendMsg sm = new SendMsg(Constants.AMBA_GET_ALL_CURRENT_SETTINGS, AeeApplication.getInstance().token, null,
                    null);
            // Uses the blocking cmd, so this method waits for the reply and any retry.
            ReceiveMsg rm = getInstance().cmd(sm);
            // A null reply or a negative rval leaves cameraSettingMap and appStatus as they were.
            if (rm == null || rm.getRval() < 0) {
                return false;
            }
            // Replaces the shared map with one parsed from the param text; a missing param throws
            // here and the method returns false.
            AeeApplication.getInstance().cameraSettingMap = PublicUtils.getMapFromString(rm.getParam().toString());
            // appStatus comes from the "app status" key, so it depends on the bulk reply
            // containing that key.
            AeeApplication.getInstance().appStatus = PublicUtils.getAppStatus(AeeApplication.getInstance().cameraSettingMap.get("app status"));
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        return flag;
    }

    /**
     * 逐项获取配置信息
     *
     * @return
     */
    public boolean getAllCurrentSettingForNotRepeat() {
        // Starts from an empty map, so each null check below passes and all seven keys are
        // requested one by one.
        if (AeeApplication.getInstance().cameraSettingMap == null) {
            AeeApplication.getInstance().cameraSettingMap = new HashMap<String, String>();
        } else {
            AeeApplication.getInstance().cameraSettingMap.clear();
        }
        Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
        try {
            // A failed request leaves its key absent instead of putting a placeholder.
            if (map.get("app status") == null) {
                SendMsg sm = new SendMsg("获取主机app状态", Constants.AMBA_GET_SETTING, null, "app status", 21);
                ReceiveMsg rm = getInstance().cmd(sm);
                if (rm != null && rm.getRval() >= 0) {
                    map.put("app status", rm.getParam().toString());
                }
            }

            if (map.get("dual streams") == null) {
                SendMsg sm = new SendMsg("模式信息", Constants.AMBA_GET_SETTING, null, "dual streams", 21);
                ReceiveMsg rm = getInstance().cmd(sm);
                if (rm != null && rm.getRval() >= 0) {
                    map.put("dual streams", rm.getParam().toString());
                }
            }

            if (map.get("get_dv_mode") == null) {
                SendMsg sm = new SendMsg("模式信息", Constants.AMBA_GET_SETTING, null, "get_dv_mode", 21);
                ReceiveMsg rm = getInstance().cmd(sm);
                if (rm != null && rm.getRval() >= 0) {
                    map.put("get_dv_mode", rm.getParam().toString());
                }
            }

            if (map.get("get_dv_fs") == null) {
                SendMsg sm = new SendMsg("文件系统信息 ", Constants.AMBA_GET_SETTING, null, "get_dv_fs", 21);
                ReceiveMsg rm = getInstance().cmd(sm);
                if (rm != null && rm.getRval() >= 0) {
                    map.put("get_dv_fs", rm.getParam().toString());
                }
            }

            if (map.get("get_dv_bat") == null) {
                SendMsg sm = new SendMsg("电池信息", Constants.AMBA_GET_SETTING, null, "get_dv_bat", 21);
                ReceiveMsg rm = getInstance().cmd(sm);
                if (rm != null && rm.getRval() >= 0) {
                    map.put("get_dv_bat", rm.getParam().toString());
                }
            }

            if (map.get("get_video_time") == null) {
                SendMsg sm = new SendMsg("录像计时", Constants.AMBA_GET_SETTING, null, "get_video_time", 21);
                ReceiveMsg rm = getInstance().cmd(sm);
                if (rm != null && rm.getRval() >= 0) {
                    map.put("get_video_time", rm.getParam().toString());
                }
            }

            if (map.get("get_dv_info") == null) {
                SendMsg sm = new SendMsg("产品信息 ", Constants.AMBA_GET_SETTING, null, "get_dv_info", 21);
                ReceiveMsg rm = getInstance().cmd(sm);
                if (rm != null && rm.getRval() >= 0) {
                    map.put("get_dv_info", rm.getParam().toString());
                }
            }
            // Sends the encode-start command after the queries, through the blocking cmd, and
            // ignores its result.
            SendMsg sm = new SendMsg(Constants.AMBA_START_ENCODE, AeeApplication.getInstance().token, 0);
            getInstance().cmd(sm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recomputed even when the "app status" request failed, in which case null is passed to
        // getAppStatus.
        AeeApplication.getInstance().appStatus = PublicUtils.getAppStatus(AeeApplication.getInstance().cameraSettingMap.get("app status"));
        // Always returns true, including when every request failed or an exception was thrown.
        return true;
    }


    /**
     * Refreshes only the get_dv_fs entry of the shared settings map. Any times of 1 or more first
     * waits one second, while 0 sends at once. It returns true unless an exception occurs, such as
     * a null map, even when the camera rejects the request.
     */
    public boolean getFVinfo(int times) {
        boolean flag = false;
        try {
            if (times >= 1) {
                Thread.sleep(1000);
            }
            Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
            SendMsg sm = new SendMsg("文件系统信息 ", Constants.AMBA_GET_SETTING, null, "get_dv_fs", 21);
            ReceiveMsg rm = getInstance().cmd(sm);
            if (rm != null && rm.getRval() >= 0) {
                map.put("get_dv_fs", rm.getParam().toString());
            }

            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            return flag;
        }
        return flag;
    }

    /**
     * 获取文件
     *
     * @param receiveInfo
     * @param savaPath
     */
    public void cmdGetFile(final SocketInfoReTurnInfo receiveInfo, final String savaPath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                // Gets a session first, like cmd, since the file command below needs a token.
                if (AeeApplication.getInstance().token == 0) {
                    flag = startSesstion();
                } else {
                    flag = true;
                }

                if (flag) {
                    try {

                        // Reset so that the result is true only if both the command and the
                        // transfer succeed.
                        flag = false;
                        // The remote path is fixed; savaPath only says where getFileFromSocket
                        // writes the received data.
                        FileReceiveMsg sm = new FileReceiveMsg(Constants.AMBA_GET_FILE, "/tmp/fuse_d/MISC/wifi.conf", null, 0);
                        ReceiveMsg receiveMsg = getInstance().cmd(sm);
                        if (receiveMsg != null && receiveMsg.getRval() >= 0) {
                            // The transfer starts only after the camera accepts the get command,
                            // using the 100000L limit.
                            if (getFileFromSocket(savaPath)) {
                                flag = true;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(flag);
                }
            }
        });
        t.start();
    }

    /**
     * 发送文件
     *
     * @param receiveInfo
     * @param sendPath
     */
    public void cmdsendFile(final SocketInfoReTurnInfo receiveInfo, final String sendPath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                if (AeeApplication.getInstance().token == 0) {
                    flag = startSesstion();
                } else {
                    flag = true;
                }

                if (flag) {
                    try {

                        flag = false;
                        // The remote path is fixed here too, and sendPath is both given to
                        // FileSendMsg and read by sendFileFromSocket for the upload.
                        FileSendMsg sm = new FileSendMsg(Constants.AMBA_PUT_FILE, "/tmp/fuse_d/MISC/wifi.conf", null, 0, sendPath);
                        ReceiveMsg rm = getInstance().cmd(sm);
                        if (rm != null && rm.getRval() >= 0) {
                            // Uploads only after the camera accepts the put command, so a rejected
                            // command sends no file data.
                            if (sendFileFromSocket(sendPath)) {
                                flag = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(flag);
                }
            }
        });
        t.start();
    }


    /**
     * 发送指令 获取命令返回结果，
     *
     * @param str 发送的json字符串
     * @return 返回结果
     */
    public String sendMessegeForResult(String str) {
        // Every command exchange goes through here with the same 3000L limit, so a reply that does
        // not arrive in time fails each command the same way.
        return conThread.sendMessegeForResult(str, 3000L);
    }

    /**
     * 获取文件，耗时操作，
     *
     * @param savePath
     * @return
     */
    public boolean getFileFromSocket(String savePath) {
        // Uses a much larger limit than the 3000L for commands, since it covers the whole file
        // transfer.
        return conThread.getFile(savePath, 100000L);
    }

    /**
     * 发送文件
     *
     * @param path
     * @return
     */
    public boolean sendFileFromSocket(String path) {
        // Shares the 100000L limit with getFileFromSocket.
        return conThread.sendFile(path, 100000L);
    }

    /**
     * 关闭与摄像头连接
     */
    public void disConnect() {
        // Closes the shared socket thread but leaves the stored token as it is in AeeApplication.
        if (conThread != null)
            conThread.disConnect();
        // Dropping the singleton makes the next getInstance build a new instance, which fetches
        // conThread again and starts a new session request.
        if (controlCMD != null) {
            controlCMD = null;
        }

    }

}
