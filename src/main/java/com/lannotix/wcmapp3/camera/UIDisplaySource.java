/*
 * Builds the rows shown on the camera settings screens: each getter returns a new LinkedList of
 * SettingMenu entries, each pairing a string resource label with the current value as display
 * text. getList and getA10List send a menu code to either the full builders or the reduced A10
 * builders. A row is added only when CameraProperties reports a function or mode as supported, or
 * when a property value it reads matches a known case, so list length varies by camera. Callers
 * reach the builders through one shared instance.
 */
package com.lannotix.wcmapp3.camera;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.SDKAPI.CameraFixedInfo;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.SDKAPI.CameraState;
import com.lannotix.wcmapp3.global.App.AppInfo;
import com.lannotix.wcmapp3.global.App.SettingMenu;
import com.lannotix.wificam.customer.type.ICatchMode;

import java.util.LinkedList;

public class UIDisplaySource {
    /**
     * Menu codes accepted by getList and getA10List; neither dispatcher handles
     * TIMELAPSE_SETTING_MENU, so passing it yields null.
     */
    public static final int CAPTURE_SETTING_MENU = 1;
    public static final int VIDEO_SETTING_MENU = 2;
    public static final int TIMELAPSE_SETTING_MENU = 3;
    public static final int OTHER_SETTING_MENU = 4;

    /**
     * Shared instance, created on the first getinstance call or replaced by createInstance.
     */
    private static UIDisplaySource uiDisplayResource = null;
    private CameraState cameraState = CameraState.getInstance();

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards, until createInstance replaces it.
     */
    public static UIDisplaySource getinstance() {
        if (uiDisplayResource == null) {
            uiDisplayResource = new UIDisplaySource();
        }
        return uiDisplayResource;
    }

    /**
     * Replaces the shared instance unconditionally, so later getinstance calls return the new
     * object while any reference obtained earlier still points at the old one.
     */
    public static void createInstance() {
        uiDisplayResource = new UIDisplaySource();
    }




    /**
     * Sends a menu code to the matching full builder; any code other than capture, video or other
     * returns null rather than an empty list, so callers must check for null.
     */
    public LinkedList<SettingMenu> getList(int code, MyCamera currentCamera) {
        switch (code) {
            case CAPTURE_SETTING_MENU:
                return getForCaptureMode(currentCamera);
            case VIDEO_SETTING_MENU:
                return getForVideoMode(currentCamera);
            case OTHER_SETTING_MENU:
                return getForOtherMode(currentCamera);
            default:
                break;
        }
        return null;
    }

    /**
     * Same dispatch as getList but to the reduced A10 builders, with the same null result for
     * unhandled codes.
     */
    public LinkedList<SettingMenu> getA10List(int code, MyCamera currentCamera) {
        switch (code) {
            case CAPTURE_SETTING_MENU:
                return getForA10CaptureMode(currentCamera);
            case VIDEO_SETTING_MENU:
                return getForA10VideoMode(currentCamera);
            case OTHER_SETTING_MENU:
                return getForA10OtherMode(currentCamera);
            default:
                break;
        }
        return null;
    }

    /**
     * Reduced capture list: only the image size row, labelled with the video_resolutions string.
     */
    public LinkedList<SettingMenu> getForA10CaptureMode(MyCamera currentCamera) {
        LinkedList<SettingMenu> captureUIList = new LinkedList<SettingMenu>();
        captureUIList.add(new SettingMenu(R.string.video_resolutions, currentCamera.getImageSize().getCurrentUiStringInSetting()));
        return captureUIList;
    }

    /**
     * Full capture list in order: image size, then burst, time-lapse interval and date stamp, each
     * of the last three present only when the camera reports support.
     */
    public LinkedList<SettingMenu> getForCaptureMode(MyCamera currentCamera) {
        LinkedList<SettingMenu> captureUIList = new LinkedList<SettingMenu>();
        captureUIList.add(new SettingMenu(R.string.video_resolutions, currentCamera.getImageSize().getCurrentUiStringInSetting()));
        // burst capture
        if (CameraProperties.getInstance().hasFuction(20504)) {
            captureUIList.add(new SettingMenu(R.string.burst, currentCamera.getBurst().getCurrentUiStringInSetting()));
        }
        if (CameraProperties.getInstance().cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)) {
            // The interval is shortened for display by substring match, checked top to bottom; for
            // example "10 Sec" becomes "10s" and "1 Min" becomes "60s", while a value matching
            // none of the patterns is shown unchanged.
            String currentValue = currentCamera.getTimeLapseInterval().getCurrentValue();
            if (currentValue.contains("1 Sec"))
                currentValue = "1s";
            else if (currentValue.contains("2 Sec"))
                currentValue = "2s";
            else if (currentValue.contains("3 Sec"))
                currentValue = "3s";
            else if (currentValue.contains("5 Sec"))
                currentValue = "5s";
            else if (currentValue.contains("10 Sec"))
                currentValue = "10s";
            else if (currentValue.contains("30 Sec"))
                currentValue = "30s";
            else if (currentValue.contains("1 Min"))
                currentValue = "60s";
            captureUIList.add(new SettingMenu(R.string.setting_time_lapse_interval, currentValue));
        }

        // date stamp
        if (CameraProperties.getInstance().hasFuction(54791)) {
            captureUIList.add(new SettingMenu(R.string.setting_datestamp, currentCamera.getDateStamp().getCurrentUiStringInSetting()));
        }
        return captureUIList;
    }


    /**
     * Reduced video list with one row: the current string of property 54789 with "fps" appended,
     * under the video_resolutions label.
     */
    public LinkedList<SettingMenu> getForA10VideoMode(MyCamera currentCamera) {
        LinkedList<SettingMenu> videoUIList = new LinkedList<SettingMenu>();
        videoUIList.add(new SettingMenu(R.string.video_resolutions, CameraProperties.getInstance().getCurrentStringPropertyValue(54789)+"fps"));
        return videoUIList;
    }

    /**
     * Full video list built from CameraProperties reads. The bit rate, field of view, auto-start
     * and loop recording rows appear only when the integer read matches a listed case, so an
     * unexpected value drops that row without notice; the date stamp row is always added.
     */
    public LinkedList<SettingMenu> getForVideoMode(MyCamera currentCamera) {
        LinkedList<SettingMenu> videoUIList = new LinkedList<SettingMenu>();
        videoUIList.add(new SettingMenu(R.string.video_resolutions, CameraProperties.getInstance().getCurrentStringPropertyValue(54789)+"fps"));

        // bit rate
        int bitRateValue =  CameraProperties.getInstance().getCurrentPropertyValue(55048);
        if (bitRateValue ==  0)  //高
            videoUIList.add(new SettingMenu(R.string.bit_rate, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.hight)));
        else if (bitRateValue ==  1)  //一般
            videoUIList.add(new SettingMenu(R.string.bit_rate, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.common)));
        // field of view
        int viewText = CameraProperties.getInstance().getCurrentPropertyValue(55047);
        if (viewText ==  0)  //广角
            videoUIList.add(new SettingMenu(R.string.drone_setting_view, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.vastitude)));
        else if(viewText ==  1) //中
            videoUIList.add(new SettingMenu(R.string.drone_setting_view, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.middle)));
        else if (viewText ==  2)  //窄
            videoUIList.add(new SettingMenu(R.string.drone_setting_view, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.narrow)));
        // The upside row depends on function support rather than on a property value.
        if (CameraProperties.getInstance().hasFuction(54804)){
            videoUIList.add(new SettingMenu(R.string.upside, currentCamera.getUpside().getCurrentUiStringInSetting()));
        }
        //是否打开日期戳
        if (CameraProperties.getInstance().getCurrentPropertyValue(55049) == 1){
            videoUIList.add(new SettingMenu(R.string.setting_datestamp, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_off)));
        } else {
            videoUIList.add(new SettingMenu(R.string.setting_datestamp, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_on)));
        }

        //自动启动录像
        int msgStatus =  CameraProperties.getInstance().getCurrentPropertyValue(55041);
        // Auto-start accepts only 0, 5, 10 and 20; any other reading, for example 15, leaves the
        // row out.
        if (msgStatus ==  0){ //关闭
            videoUIList.add(new SettingMenu(R.string.autostartrecord, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_off)));
        } else if (msgStatus ==  5) { //5s
            videoUIList.add(new SettingMenu(R.string.autostartrecord, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.autostart_5s)));
        } else if (msgStatus == 10) { //10s
            videoUIList.add(new SettingMenu(R.string.autostartrecord, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.autostart_10s)));
        } else if (msgStatus == 20) { //20s
            videoUIList.add(new SettingMenu(R.string.autostartrecord, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.autostart_20s)));
        }

        //回环录像
        int loopBack =  CameraProperties.getInstance().getCurrentPropertyValue(55043);
        if (loopBack ==  0){ //关闭
            videoUIList.add(new SettingMenu(R.string.setup_loop_back, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_off)));
        } else if (loopBack ==  1){ //打开
            videoUIList.add(new SettingMenu(R.string.setup_loop_back, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_on)));
        }
        return videoUIList;
    }


    /**
     * Reduced other-settings list; every row, including the version, depends on function 55356, so
     * a camera without it gets an empty list.
     */
    public LinkedList<SettingMenu> getForA10OtherMode(MyCamera currentCamera) {
        LinkedList<SettingMenu> otherUIList = new LinkedList<SettingMenu>();
        if (CameraProperties.getInstance().hasFuction(55356)) {
            otherUIList.add(new SettingMenu(R.string.format, ""));
            otherUIList.add(new SettingMenu(R.string.camera_wifi_configuration, ""));
            // The version is the camera version string from its last "VER:" marker onward, so "ABC
            // VER:1.2" gives "VER:1.2"; when the marker is absent or begins the string (index 0),
            // the app version is shown instead.
            String deviceVersion = CameraFixedInfo.getInstance().getCameraVersion();
            String version = "";
            int index = deviceVersion.lastIndexOf("VER:");
            if(index>0){
                version = deviceVersion.substring(index);
            }else{
                version = AppInfo.getAppVer();
            }
            otherUIList.add(new SettingMenu(R.string.version, version));
        }
        return otherUIList;
    }

    /**
     * Full other-settings list: the white balance, self lamp, key tone and system type rows are
     * conditional, then the format, nesignation, version and product name rows are always
     * appended, with wifi configuration placed before version only when function 55356 is
     * supported.
     */
    public LinkedList<SettingMenu> getForOtherMode(MyCamera currentCamera) {
        LinkedList<SettingMenu> otherUIList = new LinkedList<SettingMenu>();
        // white balance
        if (CameraProperties.getInstance().hasFuction(20485)) {
            otherUIList.add(new SettingMenu(R.string.setting_awb, currentCamera.getWhiteBalance().getCurrentUiStringInSetting()));
        }

        // Self lamp and key tone map each known integer to an off/on or level string; unknown
        // values omit the row.
        int selfLampStatus =  CameraProperties.getInstance().getCurrentPropertyValue(55044);
        if (selfLampStatus ==  0){ //自拍灯关闭
            otherUIList.add(new SettingMenu(R.string.setup_selflamp, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_off)));
        } else if (selfLampStatus ==  1){ //自拍灯打开
            otherUIList.add(new SettingMenu(R.string.setup_selflamp, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_on)));
        }
        int tone =  CameraProperties.getInstance().getCurrentPropertyValue(55045);
        if (tone ==  0){ //按键音关闭
            otherUIList.add(new SettingMenu(R.string.setup_key_tone, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.setting_off)));
        } else if (tone ==  1){ //按键音中
            otherUIList.add(new SettingMenu(R.string.setup_key_tone, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.medium)));
        } else if (tone ==  2){ //按键音标准
            otherUIList.add(new SettingMenu(R.string.setup_key_tone, AeeApplication.getInstance().getAeeAppContext().getResources().getString(R.string.standard)));
        }
        // System type labels are fixed literals rather than localized resources.
        int systemType =  CameraProperties.getInstance().getCurrentPropertyValue(55046);
        if (systemType ==  0){ //NTSC
            otherUIList.add(new SettingMenu(R.string.setup_system_type, "NTSC"));
        } else if (systemType ==  1){ //PAL
            otherUIList.add(new SettingMenu(R.string.setup_system_type, "PAL"));
        }
        // Action rows such as format carry an empty value string rather than a current setting.
        otherUIList.add(new SettingMenu(R.string.format, ""));
        otherUIList.add(new SettingMenu(R.string.nesignation, ""));
        if (CameraProperties.getInstance().hasFuction(55356)) {
            otherUIList.add(new SettingMenu(R.string.camera_wifi_configuration, ""));
        }
        // Unlike getForA10OtherMode, the version row here always shows the app version, not the
        // camera's.
        otherUIList.add(new SettingMenu(R.string.version, AppInfo.getAppVer()));
        otherUIList.add(new SettingMenu(R.string.setting_product_name, CameraFixedInfo.getInstance().getCameraName()));

        return otherUIList;
    }
}
