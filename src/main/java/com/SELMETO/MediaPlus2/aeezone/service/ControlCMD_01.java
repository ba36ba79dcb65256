/*
 * Drives a camera through one shared socket held by ControlThread. A lazily built singleton turns
 * commands into JSON, sends them with sendMessegeForResult and parses the reply text into
 * ReceiveMsg. A session token must exist first: the cmd overloads treat a token of -1000 as "no
 * session" and run startSession, which stores the token and counts failures in AeeApplication.
 * There are three ways to send. One blocking send returns the parsed reply, and two send on a
 * background thread and report a Boolean or a ReceiveMsg through SocketInfoReTurnInfo. The setters
 * wait for those callbacks with a latch or a fixed sleep, then read result flags the callbacks
 * wrote into AeeApplication, which is the state shared between threads.
 */
package com.SELMETO.MediaPlus2.aeezone.service;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FileSendMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.ResolveJson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 发送指令类
 *  ControlThread：各种指令的组合操作
 */
public class ControlCMD_01 {


    /**
     * Created lazily in getInstance and set back to null by disConnect, so the next getInstance
     * builds a fresh instance.
     */
    private static ControlCMD_01 controlCMD = null;
    /**
     * socket 通信线程
     */
    public static ControlThread controlThread = null;
    /**
     * 电量值
     */
    private String dvBat = "000";
    /**
     * 判断录制操作或者停止操作是否成功
     */
    private boolean recordOprateSuccess = false;

    /**
     * Assigns the static controlThread, which getInstance uses right after construction to
     * connect. A construction after disConnect reassigns it from ControlThread.getInstance().
     */
    private ControlCMD_01() {
        controlThread = ControlThread.getInstance();
    }

    /**
     * 取得单例，如果还没连接socket连接，执行连接
     */
    public static ControlCMD_01 getInstance() {
        // Besides creating the instance lazily, each call checks AeeApplication.isConnect again
        // and asks controlThread to connect when it is false. startSession clears that flag after
        // repeated failures, so the next getInstance call reconnects before any command is sent.
        if (controlCMD == null) {
            controlCMD = new ControlCMD_01();
        }
        // 判断socket是否连接
        if (!AeeApplication.getInstance().isConnect) {
            // 执行连接
            controlThread.connectSocket();
        }

        return controlCMD;
    }


    /**
     * 设置Session(异步操作)
     *
     * @param receiveInfo 结果
     */
    public void startSession(final SocketInfoReTurnInfo receiveInfo) {
        // Runs the blocking startSession on a new thread. The callback, if given, is invoked on
        // that thread, not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean harvest;
                harvest=startSession();
                if(receiveInfo!=null){
                    // Boolean payload: true only when the camera accepted the session and a token
                    // was stored.
                    receiveInfo.returnInfo(harvest);
                }

            }
        }).start();
    }

    /**
     * 设置Session(同步操作)
     * 取得session
     */
    private boolean startSession() {
        // The session flag is raised before the handshake and lowered once a reply has been read
        // and trimmed below.
        AeeApplication.getInstance().session = true;
        ReceiveMsg receiveInfo;//返回后的信息
        boolean flag = false;//返回成功与否的状况
        // 验证次数
        if (AeeApplication.getInstance().iErrorCount > 5) {
            // Reached only when the count is above 5, that is after six failures in a row. Then no
            // message is sent: isConnect is cleared so the next getInstance reconnects the socket,
            // and false is returned. In this class only a successful handshake resets the count to
            // 0.
            AeeApplication.getInstance().isConnect = false;
            return flag;
        }
        try {
            // The session request carries token 0 because no token is held yet.
            String message = new SendMsg(AeeConstants.AMBA_START_SESSION, 0, null, null).toJson();
            String result = "";
            result = getInstance().sendMessegeForResult(message);
            // A reply longer than 15 characters is taken to hold JSON. Cutting from the last "{"
            // keeps the final object, so a reply made of two flat objects back to back is parsed
            // from the second. A null reply makes length() throw, and the catch counts a failure.
            if (result.length() > 15) {
                result = result.substring(result.lastIndexOf("{"));
            } else {
                // 暂停线程1080毫秒
                try {
                    // A reply of 15 characters or fewer gets one more attempt after a 1080 ms
                    // pause. If that second reply has no "{", lastIndexOf gives -1 and substring
                    // throws, which the catch records as a failure.
                    Thread.sleep(1080);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                result = getInstance().sendMessegeForResult(message);
                result = result.substring(result.lastIndexOf("{"));
            }
            AeeApplication.getInstance().session = false;
            receiveInfo = ResolveJson.resolveNormalInfo(result, ReceiveMsg.class);
            // The session counts only if the reply passes the check against id 257. Its param is
            // then parsed as the integer token. A non-numeric param throws NumberFormatException,
            // which lands in the catch as a failure.
            boolean rval = ResolveJson.checkRval(receiveInfo, 257);
            if (rval) {
                // Once stored, the token no longer equals -1000, so the cmd overloads stop running
                // the handshake, and messages built from AeeApplication.token carry it.
                AeeApplication.getInstance().token = Integer.parseInt(receiveInfo.getParam().toString());
                flag = true;
                AeeApplication.getInstance().iErrorCount = 0;
                AeeApplication.getInstance().isConnectCamera = true;
            } else {
                // Adds to the count checked by the guard above and marks the camera unconnected,
                // which makes record send nothing.
                AeeApplication.getInstance().iErrorCount++;
                AeeApplication.getInstance().isConnectCamera = false;
            }

        } catch (Exception e) {
            // Any exception, from a null reply, a bad substring or an unparsable token, is treated
            // the same as a rejected handshake.
            AeeApplication.getInstance().iErrorCount++;
            AeeApplication.getInstance().isConnectCamera = false;
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 得到相机所有设置的项目
     */
    public boolean getAllCameraSettings() {
        // 1.取得录影和拍照必要的设置
        getAllCurrentSettingOneTime();

        // 2.取得剩下的设置
        return getAllCurrentSettingForNotRepeat();
    }

    /**
     * 相机拍照设置（执行一次）
     */
    private boolean getAllCurrentSettingOneTime() {
        // 设置返回标识
        boolean flag = false;
        ReceiveMsg receiveInfo;

        try {
            // 拍照设置取得
            SendMsg msgphotoSet = new SendMsg(AeeConstants.AMBA_GET_ALL_CURRENT_SETTINGS,
                    AeeApplication.getInstance().token, null, null);
            // A blocking send with the current token. cmd starts a session first if none is held
            // and resends once if the rval check fails.
            receiveInfo = getInstance().cmd(msgphotoSet);
            if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                // Only a reply with msg_id 3 is used. Its param text is converted by
                // AppUtil.getMapFromString into a map that replaces cameraSettingMap whole. The
                // second step then queries only the keys this map lacks.
                if (receiveInfo.getMsg_id() == 3) {
                    Map<String, String> map = AppUtil.getMapFromString(receiveInfo.getParam().toString());
                    AeeApplication.getInstance().cameraSettingMap = map;
                    flag = true;
                }
            }

        } catch (Exception e) {
            // getAllCameraSettings ignores this method's result, so a failure here shows only
            // through what the map holds afterward.
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }

    // 2.取得剩下的设置（获取录像和拍照设置无法设置的部分）
    private boolean getAllCurrentSettingForNotRepeat() {
        // 设置返回标识
        boolean flag = false;
        // result is the same map object as cameraSettingMap, so each put below updates the
        // application's settings directly. If no map was ever stored, the first get throws and the
        // catch returns false.
        ReceiveMsg receiveInfo;
        // key：属性名,value:属性值
        Map<String, String> result = AeeApplication.getInstance().cameraSettingMap;
        SendMsg msg;
        try {

            // 获取主机录影参数（录像分辨率）:video_resolution
            if (result.get("video_resolution") == null) {
                // Every block below follows one pattern. A key is queried only when missing from
                // the map, using a SendMsg of the same argument shape whose fourth argument names
                // the setting. The reply is stored only when rval is non-negative and getType()
                // echoes that name. A null type throws, and the catch ends all remaining queries.
                msg = new SendMsg("获取主机视频参数 ", 1, null,
                        "video_resolution", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("video_resolution")) {
                        result.put("video_resolution",
                                receiveInfo.getParam().toString());
                        String resolution = AeeApplication.getInstance().cameraSettingMap.get("video_resolution");
                    }
                }
            }

            // 获取录影中视角:video_fov
            if (result.get("video_fov") == null) {
                // Same pattern for the video field of view. A key already filled by the first step
                // is never asked for again.
                msg = new SendMsg("录像设置中视角 ", 1, null, "video_fov", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("video_fov")) {
                        result.put("video_fov",
                                receiveInfo.getParam().toString());
                    }
                }
            }

            // 比特率:video_quality
            if (result.get("video_quality") == null) {
                msg = new SendMsg("比特率 ", 1, null, "video_quality", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("video_quality")) {
                        result.put("video_quality",
                                receiveInfo.getParam().toString());
                    }
                }
            }

            // 获取主机拍照参数 :photo_size
            if (result.get("photo_size") == null) {
                msg = new SendMsg("获取主机拍照参数 ", 1, null,
                        "photo_size", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("photo_size")) {
                        result.put("photo_size",
                                receiveInfo.getParam().toString());
                    }
                }
            }

            // 定时启动拍照:photo_selftimer
            if (result.get("photo_selftimer") == null) {
                msg = new SendMsg("定时启动拍照 ", 1, null, "photo_selftimer", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("photo_selftimer")) {
                        result.put("photo_selftimer",
                                receiveInfo.getParam().toString());
                    }
                }
            }

            // 定时启动拍照:photo_tlm
            if (result.get("photo_tlm") == null) {
                // This block shares its description text with the self-timer block above. It asks
                // for photo_tlm, and its reply is stored under that key.
                msg = new SendMsg("定时启动拍照", 1, null, "photo_tlm", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("photo_tlm")) {
                        result.put("photo_tlm", receiveInfo.getParam()
                                .toString());
                    }
                }
            }

            // 录影内容循环覆盖:video_loop_back
            if (result.get("video_loop_back") == null) {
                msg = new SendMsg("录影内容循环覆盖", 1, null, "video_loop_back", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("video_loop_back")) {
                        result.put("video_loop_back", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 图像180°翻转:video_flip_rotate
            if (result.get("video_flip_rotate") == null) {
                msg = new SendMsg("图像180°翻转", 1, null, "video_flip_rotate", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("video_flip_rotate")) {
                        result.put("video_flip_rotate",
                                receiveInfo.getParam().toString());
                    }
                }
            }

            // 提示音:key_tone
            if (result.get("key_tone") == null) {
                msg = new SendMsg("提示音", 1, null, "key_tone", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("key_tone")) {
                        result.put("key_tone",
                                receiveInfo.getParam().toString());
                    }
                }
            }

            // 状态指示灯:setup_selflamp
            if (result.get("setup_selflamp") == null) {
                msg = new SendMsg("状态指示灯", 1, null, "setup_selflamp", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("setup_selflamp")) {
                        result.put("setup_selflamp", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 显示屏自动进入待机:setup_poweroff
            if (result.get("setup_poweroff") == null) {
                msg = new SendMsg("显示屏自动进入待机", 1, null, "setup_poweroff", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("setup_poweroff")) {
                        result.put("setup_poweroff", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 电视输出格式:video_standard
            if (result.get("video_standard") == null) {
                msg = new SendMsg("电视输出格式", 1, null, "video_standard", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("video_standard")) {
                        result.put("video_standard", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 相机时间:camera_clock
            if (result.get("camera_clock") == null) {
                msg = new SendMsg("获取相机时间", 1, null, "camera_clock", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("camera_clock")) {
                        result.put("camera_clock", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // DV端语言:language
            if (result.get("language") == null) {
                msg = new SendMsg("DV端语言", 1, null, "language", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("language")) {
                        result.put("language", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 获取主机app状态:app_status
            if (result.get("app_status") == null) {
                // Same query pattern, followed by a derived value used elsewhere.
                msg = new SendMsg("获取主机app状态", 1, null, "app_status", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("app_status")) {
                        result.put("app_status", receiveInfo
                                .getParam().toString());
                    }
                }
                // 主机处在哪种模式，放在AeeApplication
                int appStatus = AppUtil
                        .getAppStatus(AeeApplication.getInstance().cameraSettingMap
                                .get("app_status"));
                // appStatus is recomputed from whatever the map holds for app_status, even when
                // the query just failed, because this line sits outside the success check.
                AeeApplication.getInstance().appStatus = appStatus;
            }

            // 文件系统信息:get_dv_fs
            if (result.get("get_dv_fs") == null) {
                msg = new SendMsg("文件系统信息 ", 1, null, "get_dv_fs", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("get_dv_fs")) {
                        result.put("get_dv_fs", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 电池信息:get_dv_bat
            if (result.get("get_dv_bat") == null) {
                // Fills the map with the battery value once. getDvBat queries it again on every
                // call and keeps its own copy in dvBat.
                msg = new SendMsg("电池信息", 1, null, "get_dv_bat", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("get_dv_bat")) {
                        result.put("get_dv_bat", receiveInfo.getParam()
                                .toString());
                    }
                }
            }

            // 产品信息:get_dv_info
            if (result.get("get_dv_info") == null) {
                msg = new SendMsg("产品信息 ", 1, null, "get_dv_info", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("get_dv_info")) {
                        result.put("get_dv_info", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 执行模式:record_mode
            if (result.get("record_mode") == null) {
                msg = new SendMsg("执行模式 ", 1, null, "record_mode", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("record_mode")) {
                        result.put("record_mode", receiveInfo
                                .getParam().toString());
                    }
                }
            }

            // 拍照模式:photo_mode
            if (result.get("photo_mode") == null) {
                msg = new SendMsg("拍照模式 ", 1, null, "photo_mode", 21);
                receiveInfo = getInstance().cmd(msg);

                if (receiveInfo != null && receiveInfo.getRval() >= 0) {
                    if (receiveInfo.getType().equals("photo_mode")) {
                        result.put("photo_mode", receiveInfo
                                .getParam().toString());
                    }
                }
            }
            // flag becomes true once all blocks have run without an exception, even if some
            // replies were rejected and their keys are still missing. A later call queries only
            // those keys again.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }

        return flag;
    }


    /**
     * 同步发送命令（要确定是此命令的结果Callback）
     * 效果：发送命令是否成功的判断
     */
    public ReceiveMsg cmd(SendMsg sendMsg) {
        // Returns null when no session could be started or the send threw. Otherwise it returns
        // the parsed reply, which may still fail the rval check after the retry.
        ReceiveMsg receiveInfo = null;
        boolean isReLogin = true;
        // A token of -1000 means no session is held. The handshake then runs inline on the
        // caller's thread before the command, and a failed handshake skips the send.
        if (AeeApplication.getInstance().token == -1000) {
            // 取得session
            isReLogin = startSession();
        }
        if (isReLogin) {
            try {
                String result = getInstance().sendMessegeForResult(
                        sendMsg.toJson());
                receiveInfo = ResolveJson.resolveNormalInfo(result,
                        ReceiveMsg.class);

                // A reply that fails the check against this message's own id triggers one resend
                // of the same JSON. The second reply is returned whatever it holds.
                if (!ResolveJson.checkRval(receiveInfo,
                        sendMsg.getMsg_id())) {
                    result = getInstance().sendMessegeForResult(
                            sendMsg.toJson());
                    receiveInfo = ResolveJson.resolveNormalInfo(result,
                            ReceiveMsg.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return receiveInfo;
    }

    /**
     * 异步发送命令（要确定是此命令的结果Callback）
     * * 效果：发送命令是否成功的判断
     */
    public void cmd(final SocketInfoReTurnInfo receiveInfo,
                    final int msg_id) {
        // Builds a bare message from the id and the current token and sends it once, with no
        // retry. The callback gets only a Boolean saying whether the reply passed the rval check
        // for that id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isReLogin = true;
                if (AeeApplication.getInstance().token == -1000) {
                    // 取得session
                    isReLogin = startSession();
                }
                // flag stays false when no session could be started or the send threw, so the
                // callback still fires, with false, in those cases.
                boolean flag = false;
                if (isReLogin) {
                    try {
                        String message = new SendMsg(msg_id,
                                AeeApplication.getInstance().token, null, null)
                                .toJson();
                        String result = getInstance().sendMessegeForResult(
                                message);
                        ReceiveMsg receiveMsg = ResolveJson.resolveNormalInfo(result,
                                ReceiveMsg.class);
                        flag = ResolveJson.checkRval((ReceiveMsg) receiveMsg, msg_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Invoked after the try/catch rather than inside it, so a waiting caller such as
                // stopVF hears back even when the send failed.
                if (receiveInfo != null) {
                    receiveInfo.returnInfo(flag);
                }

            }
        }).start();
    }

    /**
     * 异步发送命令（不管是此命令的结果Callback）
     * * 效果：发送命令是否成功的判断
     */
    public void cmd(final SocketInfoReTurnInfo receiveInfo,SendMsg sendMsg) {
        // Unlike the id-only overload, this one retries once on a failed rval check and hands the
        // callback the parsed ReceiveMsg, or null, instead of a Boolean. Callbacks must cast the
        // payload to ReceiveMsg.
        final SendMsg msg = sendMsg;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isReLogin = true;
                if (AeeApplication.getInstance().token == -1000) {
                    // 取得session
                    isReLogin = startSession();
                }
                // reInfo stays null when the session could not be started, the reply was empty or
                // an exception occurred, so every callback must handle null.
                ReceiveMsg reInfo = null;
                if (isReLogin) {
                    try {
                        String result = getInstance().sendMessegeForResult(
                                msg.toJson());
                        // TextUtils.isEmpty covers both null and "", and either one skips parsing
                        // and the retry.
                        if (!TextUtils.isEmpty(result)) {
                            reInfo= ResolveJson.resolveNormalInfo(result,
                                    ReceiveMsg.class);

                            if (!ResolveJson.checkRval(reInfo,
                                    msg.getMsg_id())) {
                                result = getInstance().sendMessegeForResult(
                                        msg.toJson());
                                reInfo=ResolveJson.resolveNormalInfo(result,
                                        ReceiveMsg.class);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (receiveInfo != null) {
                    receiveInfo.returnInfo(reInfo);
                }

            }
        }).start();
    }

    /**
      * 取得电池信息
      * @return 电池值
     */
    public String getDvBat() {
        // Goes through the blocking cmd, so the caller's thread waits for the reply.
        SendMsg msg = new SendMsg("电池信息", 1, null,
                "get_dv_bat", 21);
        ReceiveMsg result = getInstance().cmd(msg);
        // Any non-null reply updates dvBat, even one with a negative rval. Otherwise the last
        // stored value, initially "000", is returned. A param that is not a String throws
        // ClassCastException out of this method.
        if (result != null) {
            dvBat = (String) result.getParam();
        }
        return dvBat;
    }

    /**
     * 切换模式
     * @param param 参数
     * @param mode  模式
     */
    public void switchMode(String param,String mode) {
        try {
            SendMsg msg = new SendMsg(AeeConstants.AMBA_SET_SETTING, param, mode);
            // Sent on a background thread. setMode is written by that thread when the reply, or
            // null, arrives.
            getInstance().cmd(
                    new SocketInfoReTurnInfo() {
                        @Override
                        public void returnInfo(Object object) {
                            ReceiveMsg result = (ReceiveMsg) object;
                            if (result != null && result.getRval() >= 0)
                                AeeApplication.getInstance().setMode = true;
                            else
                                AeeApplication.getInstance().setMode = false;
                        }

                    }, msg);
            // The fixed 500 ms pause gives the reply time to arrive before returning. The method
            // does not read setMode itself, and a slower reply sets it after the return.
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止连续拍摄(cmd调用)
     *
     */
    public void stopContinus() {
        // Id 770 goes through the Boolean overload. The callback discards the result, and the 300
        // ms pause below only delays the return.
        getInstance().cmd(new SocketInfoReTurnInfo() {
                              @Override
                              public void returnInfo(Object object) {
                              }

                          }
                , 770);

        try {
            TimeUnit.MILLISECONDS.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 录影启动或者结束
     */
    public boolean record(boolean isRecord) {
        // When the camera is not connected, no command is sent and false is returned. Id 513
        // starts recording and 514 stops it.
        if (AeeApplication.getInstance().isConnectCamera) {
            getInstance().cmd(
                    new ControlCMD_01.SocketInfoReTurnInfo() {
                        @Override
                        public void returnInfo(Object object) {
                            // Written on the command thread. The method returns the field as it
                            // stands after 750 ms, so a reply not yet arrived leaves the value
                            // from the previous call.
                            recordOprateSuccess = (boolean) object;
                        }
                    }, isRecord ? 513 : 514);
        } else {
            recordOprateSuccess = false;
        }
        try {
            TimeUnit.MILLISECONDS.sleep(750);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return recordOprateSuccess;
    }

    /**
     * 照片拍摄
     */
    public void takePhoto() {
        // Id 769 goes through the Boolean overload, and takePhotoSuccess ends up equal to that
        // Boolean. The method returns nothing, so the outcome is visible only through that flag
        // after the 800 ms wait.
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object receiveInfo) {
                        boolean result = (boolean) receiveInfo;
                        if (result) {
                            AeeApplication.getInstance().takePhotoSuccess = true;
                        } else {
                            AeeApplication.getInstance().takePhotoSuccess = false;
                        }
                    }
                }, 769);
        try {
            // 等待800毫秒
            TimeUnit.MILLISECONDS.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     *  取得拍照或录制的影像
     */
    public boolean ResetVF() {
        // Same fixed-wait pattern with a 600 ms pause. isRestVF is returned as it stands then,
        // which is the previous value if the reply is slower.
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object receiveInfo) {
                        AeeApplication.getInstance().isRestVF = (boolean) receiveInfo;
                    }
                }, AeeConstants.AMBA_RESETVF);
        try {
            TimeUnit.MILLISECONDS.sleep(600);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return AeeApplication.getInstance().isRestVF;
    }


    /**
     * 停止buffer
     */
    public boolean stopVF() {
        // Unlike the fixed-sleep methods, this waits on a one-count latch released by the
        // callback, so the returned isStopVF belongs to this call's reply.
        final CountDownLatch replied = new CountDownLatch(1);
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        boolean result = (boolean) object;
                        Log.i("stopVF()", "isStopVF=" + result);
                        AeeApplication.getInstance().isStopVF = result;
                        replied.countDown();
                    }
                }, 260);

        try {
            // await has no time limit. It returns because the Boolean overload calls back after
            // its try/catch whether the send succeeded or failed.
            replied.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().isStopVF;
    }

    /**
     * 设置比特率
     */
    public boolean setBitRate(boolean isRecord) {
        SendMsg msg;
        // Recording selects "S.Fine" and not recording selects "Normal" for video_quality. The
        // message has the query shape but passes 2 and 19 where the queries pass 1 and 21.
        if (isRecord)
            msg = new SendMsg("设置比特率", 2, "S.Fine",
                    "video_quality", 19);
        else
            msg = new SendMsg("设置比特率", 2, "Normal",
                    "video_quality", 19);
        final CountDownLatch replied = new CountDownLatch(1);
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        // Success means a non-null reply with a non-negative rval. The SendMsg
                        // overload has already done its single retry by then.
                        ReceiveMsg result = (ReceiveMsg) object;
                        if (result != null && result.getRval() >= 0)
                            AeeApplication.getInstance().setBitRate = true;
                        else
                            AeeApplication.getInstance().setBitRate = false;
                        // Must run on every callback path, or the await below would block the
                        // caller indefinitely.
                        replied.countDown();
                    }

                }, msg);
        // The flag lives on AeeApplication, so it is read only once this call's reply has set it.
        try {
            replied.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setBitRate;
    }

    /**
     * 设置视频时间水印
     */
    public boolean setVideoStamp(boolean isVideo) {
        SendMsg msg;
        // true selects "date/time" and false selects "off" for video_stamp, with the same latch
        // wait as setBitRate.
        if (isVideo)
            msg = new SendMsg("画面显示时间", 2, "date/time", "video_stamp", 19);
        else
            msg = new SendMsg("画面显示时间", 2, "off", "video_stamp", 19);
        final CountDownLatch replied = new CountDownLatch(1);
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        ReceiveMsg result = (ReceiveMsg) object;
                        if (result != null && result.getRval() >= 0)
                            AeeApplication.getInstance().setVideoStamp = true;
                        else
                            AeeApplication.getInstance().setVideoStamp = false;
                        replied.countDown();
                    }

                }, msg);
        try {
            replied.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setVideoStamp;
    }

    /**
     * 设置照片时间水印
     */
    public boolean setPhotoStamp(boolean isphoto) {
        SendMsg msg;
        // true selects "photo_stamp_bot" and false selects "photo_stamp_off" for photo_stamp.
        if (isphoto)
            msg = new SendMsg("画面显示时间", 2, "photo_stamp_bot", "photo_stamp", 19);
        else
            msg = new SendMsg("画面显示时间", 2, "photo_stamp_off", "photo_stamp", 19);
        final CountDownLatch replied = new CountDownLatch(1);
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        ReceiveMsg result = (ReceiveMsg) object;
                        if (result != null && result.getRval() >= 0)
                            AeeApplication.getInstance().setPhotoStamp = true;
                        else
                            AeeApplication.getInstance().setPhotoStamp = false;
                        // Releases the caller only after setPhotoStamp has been written, so the
                        // value returned is this call's outcome.
                        replied.countDown();
                    }

                }, msg);
        try {
            replied.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setPhotoStamp;
    }

    /**
     * 控制平衡云台
     */
    public void controlGimbal(SendMsg sendMsg) {
        // Sends without waiting; the reply is discarded.
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object object) {
            }
        }, sendMsg);
    }

    /**
     * 控制平衡云台
     * @param sendMsg  发送的信息
     * @param msgId    消息ID
     */
    public void controlGimbal(SendMsg sendMsg, final int msgId) {
        getInstance().cmd(new SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object object) {
                ReceiveMsg result = (ReceiveMsg) object;
                // Requires rval exactly 0, stricter than the >= 0 the setters accept. Only ids
                // 1798 and 1799 are recorded, and any other id leaves gimbalLockStateFlag
                // unchanged. msgId is the caller's value and is not read from sendMsg.
                if (result != null && result.getRval() == 0) {
                    switch (msgId) {
                        case 1798:
                            AeeApplication.getInstance().gimbalLockStateFlag = 1798;
                            break;
                        case 1799:
                            AeeApplication.getInstance().gimbalLockStateFlag = 1799;
                            break;
                    }
                }
            }
        }, sendMsg);
    }

    /**
     * 设置循环录影
     */
    public boolean setLookBack(boolean isLook) {
        SendMsg msg;
        // true and false select the on and off values for video_loop_back, with the same latch
        // wait as the other setters.
        if (isLook)
            msg = new SendMsg("录影内容循环覆盖", 2, "setup_loop_back_on_",
                    "video_loop_back", 19);
        else
            msg = new SendMsg("录影内容循环覆盖", 2, "setup_loop_back_off",
                    "video_loop_back", 19);
        final CountDownLatch replied = new CountDownLatch(1);
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        ReceiveMsg result = (ReceiveMsg) object;
                        if (result != null && result.getRval() >= 0)
                            AeeApplication.getInstance().setLookBack = true;
                        else
                            AeeApplication.getInstance().setLookBack = false;
                        replied.countDown();
                    }
                }, msg);
        try {
            replied.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setLookBack;
    }

    /**
     * 设置当前时间
     */
    public boolean setSystemTime() {
        // Formats the phone's current time in the default time zone as year-month-day and 24-hour
        // hour:minute:second, then sends it as the camera_clock value.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String data = formatter.format(curDate);
        SendMsg msg = new SendMsg(AeeConstants.AMBA_SET_SETTING,data, "camera_clock");
        final CountDownLatch replied = new CountDownLatch(1);
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        ReceiveMsg result = (ReceiveMsg) object;
                        if (result != null && result.getRval() >= 0)
                            AeeApplication.getInstance().setSystemTime = true;
                        else
                            AeeApplication.getInstance().setSystemTime = false;
                        replied.countDown();
                    }

                }, msg);
        try {
            // The stored flag is read once this call's reply (or its timeout) has set it.
            replied.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().setSystemTime;
    }

    /**
     * 发送文件
     */
    public boolean sendFile(String path) {
        // Id 261 requests a transfer of the given path over TCP. The flag is read once the reply
        // has set it.
        SendMsg sendMsg = new SendMsg(261, path, "TCP");
        final CountDownLatch replied = new CountDownLatch(1);
        getInstance().cmd(
                new SocketInfoReTurnInfo() {
                    @Override
                    public void returnInfo(Object object) {
                        // A null reply, for example from an empty answer, counts as failure.
                        ReceiveMsg result = (ReceiveMsg) object;
                        if (result != null && result.getRval() >= 0)
                            AeeApplication.getInstance().sendFile = true;
                        else
                            AeeApplication.getInstance().sendFile = false;
                        replied.countDown();
                    }
                }, sendMsg);
        try {
            replied.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return AeeApplication.getInstance().sendFile;
    }

    /**
     * 相机固件升级
     */
    public void putFile(final Handler mhandler) {
        // The firmware image is read from AEE_GALLERY_PATH under the fixed name firmware.bin.
        final String filePath = AeeConstants.AEE_GALLERY_PATH + File.separator
                + "firmware.bin";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Announces the upload with id 1286, the file name and the path through the
                    // blocking cmd. The 880 ms pause separates that reply from the data transfer.
                    FileSendMsg putFileMsg = new FileSendMsg(1286,
                            "firmware.bin", null, 0, filePath);
                    ReceiveMsg receiveInfo = getInstance().cmd(putFileMsg);

                    TimeUnit.MILLISECONDS.sleep(880);

                    if (receiveInfo != null) {
                        if (receiveInfo.getRval() >= 0) {
                            // The file itself is sent only after a non-negative rval. isPutFile
                            // records the transfer's result, and message 32800 is posted to the
                            // handler 5800 ms later whether the transfer succeeded or not.
                            boolean isPutFile = sendFileFromSocket(filePath);
                            AeeApplication.getInstance().isPutFile = isPutFile;
                            mhandler.sendEmptyMessageDelayed(32800, 5800);
                        }
                    }
                } catch (Exception e) {
                    // With a null reply, a negative rval or an exception, nothing is posted to the
                    // handler. Apart from the stack trace, the thread just ends.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 通过socket发送文件
     */
    public boolean sendFileFromSocket(String filePath) {
        // Bypasses sendMessegeForResult and streams the file through controlThread.sendFile,
        // passing 100000L where ordinary replies get 3000L.
        boolean isPutFile = controlThread.sendFile(filePath, 100000L);

        return isPutFile;
    }

    /**
     * 结束会话（异步操作）
     */
    public void stopSession(SocketInfoReTurnInfo info) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the current token. The reply is parsed, but nothing here changes the token
                // or any flag based on it.
                String msgStr = new SendMsg(AeeConstants.AMBA_STOP_SESSION,
                        AeeApplication.getInstance().token, null, null).toJson();
                String result = getInstance().sendMessegeForResult(msgStr);

                ReceiveMsg receiveInfo = ResolveJson.resolveNormalInfo(result,
                        ReceiveMsg.class);

            }
        }).start();

        try {
            // The caller waits a fixed 500 ms while the stop message goes out on its own thread.
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * 发送消息并且得到返回值
     */
    public String sendMessegeForResult(String message) {
        // The handshake and every cmd overload send through here, each passing 3000L with the
        // message.
        return controlThread.sendMessegeForResult(message, 3000L);
    }


    /**
     * 断开连接
     */
    public void disConnect() {
        // Closes the socket through controlThread and drops the singleton. The static
        // controlThread stays set, and the next getInstance builds a new instance that reassigns
        // it and reconnects if isConnect is false.
        if (controlThread != null)
            controlThread.disConnect();

        if (controlCMD != null)
            controlCMD = null;
    }

    // 异步返回结果
    public interface SocketInfoReTurnInfo {
        /**
         * Receives a Boolean from startSession(callback) and the id-only cmd, and a ReceiveMsg or
         * null from the SendMsg cmd. It always runs on the worker thread that method started.
         */
        void returnInfo(Object receiveInfo);
    }

}
