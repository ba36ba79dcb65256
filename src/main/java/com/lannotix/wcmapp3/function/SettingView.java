/*
 * Supplies the camera settings menu and reacts when an entry is picked or a camera event arrives.
 * Menu contents come from the UIDisplaySource singleton for the current MyCamera, either one
 * category at a time or merged into one list by showSettingMainMenu. A selection reaches
 * SettingHandler as a message whose what is a SETTING_OPTION code. The auto-download values are
 * written to AeeApplication; other codes go through showSettingDialog to an option method. That
 * method finds the current choice, passes the choices to showOptionDialog and, on click, stores
 * the pick and may post a numeric message to previewHandler. MyHander takes messages delivered
 * through SDKEvent and drives the progress and exit dialogs for formatting and firmware updates.
 */
package com.lannotix.wcmapp3.function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.global.sdk.SDKEvent;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wcmapp3.camera.UIDisplaySource;
import com.lannotix.wcmapp3.global.App.AppProperties;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.global.App.SettingMenu;

import java.util.ArrayList;
import java.util.List;

public class SettingView {
    /**
     * These codes double as the msg.what values that SettingHandler dispatches on. A code with no
     * case in SettingHandler or showSettingDialog, such as CAMERA_AWAKE or
     * CAMERA_CHANGE_RESOLUTION, passes through both switches and does nothing.
     */
    public static final int SETTING_OPTION_BURST = 0;
    public static final int SETTING_OPTION_WHITE_BALANCE = 0x01;
    public static final int SETTING_OPTION_ELETRICITY_FREQUENCY = 0x02;


    public static final int SETTING_OPTION_DATE_STAMP = 0x03;
    public static final int SETTING_OPTION_IMAGE_SIZE = 0x04;
    public static final int SETTING_OPTION_VIDEO_SIZE = 0x05;
    public static final int SETTING_OPTION_FORAMT = 0x06;

    public static final int SETTING_OPTION_CAMERA_AWAKE = 0x07;
    public static final int SETTING_OPTION_CAMERA_SLEEP = 0x08;
    public static final int SETTING_OPTION_DELAY_TIME = 0x09;
    public static final int SETTING_OPTION_TIME_LAPSE_INTERVAL = 0x0b;
    public static final int SETTING_OPTION_TIME_LAPSE_DURATION = 0x0c;
    public static final int SETTING_OPTION_TIME_LAPSE_MODE = 0x0d;
    public static final int SETTING_OPTION_SLOW_MOTION = 0x0e;
    public static final int SETTING_OPTION_UPSIDE = 0xf;

    public static final int SETTING_OPTION_CAMERA_CONFIGURATION = 0x10;
    public static final int SETTING_OPTION_AUTO_DOWNLOAD = 0x11;
    public static final int SETTING_OPTION_AUTO_DOWNLOAD_SIZE = 0x12;
    public static final int SETTING_OPTION_CAMERA_UPDATE_FW = 0x13;
    public static final int SETTING_OPTION_CAMERA_CHANGE_RESOLUTION =0x15;

    public static final int REQUEST_FORMAT_SD_CARD = 1;

    /**
     * Menu ids 1, 2 and 3 are the same category numbers that showSettingMainMenu passes to getList
     * for capture, video and time-lapse settings.
     */
    public static final int CAPTURE_SETTING_MENU = 1;
    public static final int VIDEO_SETTING_MENU = 2;
    public static final int TIMELAPSE_SETTING_MENU = 3;

    /**
     * The no-argument Handler constructor runs when this object is built and binds to the Looper
     * of the building thread. The object must therefore be created on a thread that has a Looper,
     * normally the UI thread. The same holds for handler below.
     */
    private SettingHandler settingHandler = new SettingHandler();
    private ListView settingView;

    private List<SettingMenu> contentList1;
    private List<SettingMenu> contentList2;
    private List<SettingMenu> contentList3;

    /**
     * Shared across MyHander cases. It is set when formatting starts and dismissed by the format
     * success and failure cases, the firmware-completed case and the 8215 case. It stays null
     * until the first format start, so each of those cases checks it first.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the most recent exit dialog; each firmware or 8215 event replaces it with a new one.
     */
    private AlertDialog dialog;

    private Context context;

    private AlertDialog optionDialog = null;
    private Resources res = null;

    private MyHander handler = new MyHander();
    private SDKEvent sdkEvent;

    /**
     * Nothing here clears this list, so it keeps growing across calls of showSettingMainMenu.
     */
    private List<SettingMenu> settingMenuList = new ArrayList<SettingMenu>();
    private Handler previewHandler;
    private MyCamera currCamera;
    private int reconnectTime = 5;

    /**
     * Keeps the list view and preview handler and caches resources for the dialog titles. It then
     * registers MyHander, through a new SDKEvent, as the listener for event ids 97 and 98.
     */
    public SettingView(Context context, ListView menuList, Handler previewHandler,MyCamera currCamera) {
        this.settingView = menuList;
        this.context = context;
        this.previewHandler = previewHandler;
        this.currCamera = currCamera;
        res = context.getResources();

        sdkEvent = new SDKEvent(handler);
        sdkEvent.addEventListener(97);
        sdkEvent.addEventListener(98);
    }
    /**
     * Same setup as the full constructor, but without a list view.
     */
    public SettingView(Context context, Handler previewHandler, MyCamera currCamera) {
        this.context = context;
        this.previewHandler = previewHandler;
        this.currCamera = currCamera;
        res = context.getResources();

        sdkEvent = new SDKEvent(handler);
        sdkEvent.addEventListener(97);
        sdkEvent.addEventListener(98);
    }
    /**
     * Leaves res, previewHandler and sdkEvent null. An object built this way can serve the getter
     * methods, but the dialog methods read res or previewHandler and need one of the other
     * constructors.
     */
    public SettingView(Context context,MyCamera currCamera) {
        this.context = context;
        this.currCamera = currCamera;
    }

    /**
     * Each getter asks the UIDisplaySource singleton for one category of the current camera: 1 for
     * photo, 2 for video and 4 for other settings. The FromA10 variants pass the same numbers to
     * getA10List instead.
     */
    public List<SettingMenu> getPhotoSettingParams() {
        return UIDisplaySource.getinstance().getList(1,currCamera);
    }

    public List<SettingMenu> getPhotoSettingParamsFromA10() {
        return UIDisplaySource.getinstance().getA10List(1,currCamera);
    }

    public List<SettingMenu> getOtherSettingParams() {
        return UIDisplaySource.getinstance().getList(4,currCamera);
    }

    public List<SettingMenu> getOtherSettingParamsFromA10() {
        return UIDisplaySource.getinstance().getA10List(4,currCamera);
    }

    public List<SettingMenu> getVideoSettingParams() {
        return UIDisplaySource.getinstance().getList(2,currCamera);
    }

    public List<SettingMenu> getVideoSettingParamsFromA10() {
        return UIDisplaySource.getinstance().getA10List(2,currCamera);
    }


    /**
     * Builds one list in the order capture, video, time-lapse. On a first call with category sizes
     * 3, 4 and 2, the lists are inserted at indices 0, 3 and 7, giving 9 entries.
     */
    public List<SettingMenu> showSettingMainMenu() {
        // get capture setting
        contentList1 = UIDisplaySource.getinstance().getList(1,currCamera);
        settingMenuList.addAll(0, contentList1);

        // get video setting
        contentList2 = UIDisplaySource.getinstance().getList(2,currCamera);
        settingMenuList.addAll(contentList1.size(), contentList2);

        // get time-lapse setting
        contentList3 = UIDisplaySource.getinstance().getList(3,currCamera);
        settingMenuList.addAll(contentList1.size() + contentList2.size(),contentList3);
        // addAll copied the element references into settingMenuList, so emptying and dropping the
        // source lists leaves the returned list intact. The clear calls still empty whatever lists
        // getList handed back.
        contentList1.clear();
        contentList2.clear();
        contentList3.clear();
        contentList1 = null;
        contentList2 = null;
        contentList3 = null;

        return settingMenuList;
    }

    /**
     * Entry point for menu selections. msg.what picks the option, and msg.obj carries the new
     * value for the two auto-download codes.
     */
    public class SettingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SETTING_OPTION_AUTO_DOWNLOAD_SIZE:
                    // msg.obj must be a numeric String. A null or non-numeric string makes
                    // parseFloat throw, and any other type throws ClassCastException at the cast.
                    AeeApplication.autoDownloadSizeLimit = Float.parseFloat((String) msg.obj);
                    break;
                case SETTING_OPTION_AUTO_DOWNLOAD:
                    // msg.obj must be a Boolean; a null value throws when it is unboxed.
                    if ((Boolean) msg.obj) {
                        AeeApplication.autoDownloadAllow = true;
                    } else {
                        AeeApplication.autoDownloadAllow = false;
                    }
                    break;
                default:
                    // Every other code, including unknown ones, is forwarded unchanged as the
                    // setting type.
                    showSettingDialog(msg.what);
                    break;
            }
        }

    }

    /**
     * Maps an option code to its dialog method; codes not listed fall to the default and do
     * nothing.
     */
    public void showSettingDialog(int settingType) {
        switch (settingType) {
            case SettingView.SETTING_OPTION_BURST:
                showBurstOptionDialog();
                break;
            case SETTING_OPTION_WHITE_BALANCE:
                Log.d("1111","showWhiteBalanceOptionDialog =");
                showWhiteBalanceOptionDialog();
                break;
            case SETTING_OPTION_ELETRICITY_FREQUENCY:
                showElectricityFrequencyOptionDialog();
                break;
            case SETTING_OPTION_DATE_STAMP:
                showDateStampOptionDialog();
                break;
            case SETTING_OPTION_IMAGE_SIZE:
                showImageSizeOptionDialog();
                break;
            case SETTING_OPTION_VIDEO_SIZE:
                showVideoSizeOptionDialog();
                break;
            // Formatting and firmware update both depend on an SD card. When CameraProperties
            // reports none, the not-ready alert is used instead of the option dialog.
            case SETTING_OPTION_FORAMT:
                if (!CameraProperties.getInstance().isSDCardExist()) {
                    sdCardIsNotReadyAlert();
                } else {
                    showFormatConfirmDialog();
                }
                break;
            case SETTING_OPTION_DELAY_TIME:
                showDelayTimeOptionDialog();
                break;
            case SETTING_OPTION_TIME_LAPSE_INTERVAL:
                showTimeLapseIntervalDialog();
                break;
            case SETTING_OPTION_TIME_LAPSE_DURATION:
                showTimeLapseDurationDialog();
                break;
            case SETTING_OPTION_TIME_LAPSE_MODE:
                showTimeLapseModeDialog();
                break;
            case SETTING_OPTION_SLOW_MOTION:
                showSlowMotionDialog();
                break;
            case SETTING_OPTION_UPSIDE:
                showUpsideDialog();
                break;
            case SETTING_OPTION_CAMERA_UPDATE_FW:
                if (!CameraProperties.getInstance().isSDCardExist()) {
                    sdCardIsNotReadyAlert();
                } else {
                    showUpdateFWDialog();
                }
                break;
            default:
                break;
        }
    }
    private void showUpsideDialog() {
        String title = res.getString(R.string.upside);
        CharSequence[] itemList;
        String[] timeLapseMode_value = currCamera.getUpside().getValueList();
        // A null value list means there is nothing to offer, so the method returns before building
        // a dialog.
        if (timeLapseMode_value == null) {
            return;
        } else {
            itemList = timeLapseMode_value;
        }
        // The preselected index is the last entry equal to the camera's current setting string, or
        // 0 when none matches. For example, with values Off and On and a current value of On, best
        // becomes 1.
        int best = 0;
        for (int i = 0; i < timeLapseMode_value.length; i++)
            if (timeLapseMode_value[i].equals(currCamera.getUpside()
                    .getCurrentUiStringInSetting()))
                best = i;

        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The clicked position is written straight to the camera, then message 8212 is
                // posted to previewHandler before the dialog closes.
                currCamera.getUpside().setValueByPosition(which);
                previewHandler.obtainMessage(8212)
                        .sendToTarget();
                dialog.dismiss();
            }
        };
        showOptionDialog(title, itemList, best, ocl, true);
    }

    private void showSlowMotionDialog() {
        String title = res.getString(R.string.slowmotion);
        CharSequence[] itemList;
        String[] timeLapseMode_value = currCamera.getSlowMotion().getValueList();
        if (timeLapseMode_value == null) {
            return;
        } else {
            itemList = timeLapseMode_value;
        }
        int best = 0;
        for (int i = 0; i < timeLapseMode_value.length; i++)
            if (timeLapseMode_value[i].equals(currCamera.getSlowMotion()
                    .getCurrentUiStringInSetting()))
                best = i;

        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Same flow as the upside dialog, except that the slow-motion value is set and
                // message 8211 is posted.
                currCamera.getSlowMotion().setValueByPosition(position);
                previewHandler.obtainMessage(8211)
                        .sendToTarget();
                dialog.dismiss();
            }
        };
        showOptionDialog(title, itemList, best, ocl, true);
    }


    private void showTimeLapseModeDialog() {
        String title = res.getString(R.string.timeLapse_mode);
        CharSequence[] itemList;
        String[] timeLapseMode_value = currCamera.getTimeLapseMode().getValueList();
        if (timeLapseMode_value == null) {
            return;
        } else {
            itemList = timeLapseMode_value;
        }
        int best = 0;
        for (int i = 0; i < timeLapseMode_value.length; i++)
            if (timeLapseMode_value[i].equals(currCamera.getTimeLapseMode()
                    .getCurrentUiStringInSetting()))
                best = i;

        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is stored in AppProperties rather than on the camera, although the
                // preselection above reads the camera's value. Position 1 posts 8208, position 0
                // posts 8207, and any other position posts nothing.
                AppProperties.getInstanse().setTimeLapseMode(which);
                dialog.dismiss();
                Log.d("setting_trace", "showTimeLapseModeDialog  timeLapseMode =" + which);
                if (which == 1) {
                    previewHandler.obtainMessage(
                            8208).sendToTarget();
                } else if (which == 0) {
                    previewHandler.obtainMessage(
                            8207).sendToTarget();
                }
            }
        };
        showOptionDialog(title, itemList, best, ocl, true);
    }

    private void showTimeLapseDurationDialog() {
        String title = res.getString(R.string.setting_time_lapse_duration);
        CharSequence[] itemList;
        String[] timeLapseDuration_value = currCamera.gettimeLapseDuration()
                .getValueStringList();
        if (timeLapseDuration_value == null) {
            return;
        } else {
            itemList = timeLapseDuration_value;
        }
        int best = 0;
        int size = timeLapseDuration_value.length;
        // Unlike the upside and slow-motion dialogs, matching compares getValueStringList entries
        // with getCurrentValue.
        String standard = currCamera.gettimeLapseDuration()
                .getCurrentValue();
        for (int i = 0; i < size; i++) {
            if (timeLapseDuration_value[i].equals(standard))
                best = i;
        }

        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the camera value changes; no preview message follows.
                currCamera.gettimeLapseDuration().setValueByPosition(which);
                dialog.dismiss();
            }
        };
        showOptionDialog(title, itemList, best, ocl, true);
    }

    private void showTimeLapseIntervalDialog() {
        String title = res.getString(R.string.setting_time_lapse_interval);
        CharSequence[] itemList;
        String[] timlapsIntervel_value = currCamera.getTimeLapseInterval()
                .getValueStringList();
        if (timlapsIntervel_value == null) {
            return;
        } else {
            itemList = timlapsIntervel_value;
        }

        int best = 0;
        int size = timlapsIntervel_value.length;
        String standard = currCamera.getTimeLapseInterval()
                .getCurrentValue();
        for (int i = 0; i < size; i++) {
            if (timlapsIntervel_value[i].equals(standard))
                best = i;
        }

        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                // The mode is read from AppProperties before the new interval is set. Only in mode
                // 0 is 8207 posted, the same message the mode dialog sends for position 0.
                int currTimeLapseMode = AppProperties
                        .getInstanse().getTimeLapseMode();
                currCamera.getTimeLapseInterval().setValueByPosition(which);
                dialog.dismiss();
                if (currTimeLapseMode == 0)
                    previewHandler.obtainMessage(
                            8207)
                            .sendToTarget();
            }
        };
        showOptionDialog(title, itemList, best, ocl, true);
    }

    private void showDelayTimeOptionDialog() {
        String[] delayTime = currCamera.getCaptureDelay().getValueList();
        if (delayTime == null) {
            return;
        }
        int length = delayTime.length;
        // The current delay is matched against the preview-facing string rather than the setting
        // string used by most other dialogs.
        String standard = currCamera.getCaptureDelay()
                .getCurrentUiStringInPreview();

        int best = 0;
        for (int i = 0; i < length; i++) {
            if (delayTime[i].equals(standard))
                best = i;
        }
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                currCamera.getCaptureDelay().setValueByPosition(position);
                previewHandler.obtainMessage(
                        8201).sendToTarget();
                dialog.dismiss();
            }
        };
        // Passed without a title; the list comes straight from getValueList.
        showOptionDialog(null, delayTime, best, ocl, true);
    }

    private void showVideoSizeOptionDialog() {
        String videoSize_Array[] = currCamera.getVideoSize()
                .getValueArrayString();
        currCamera.getVideoSize()
                .getValueList();

        // When the camera has no size array, message 8200 goes to previewHandler and the method
        // returns without offering choices.
        if (videoSize_Array == null) {
            previewHandler.obtainMessage(8200).sendToTarget();
            return;
        }
        int length = videoSize_Array.length;

        for (int i = 0; i < length; i++) {
            videoSize_Array[i].equals(currCamera.getVideoSize()
                    .getCurrentUiStringInSetting());
        }

    }

    private void showBurstOptionDialog() {

    }

    private void showImageSizeOptionDialog() {

    }


    private void showDateStampOptionDialog() {
    }

    private void showWhiteBalanceOptionDialog() {

    }

    private void showElectricityFrequencyOptionDialog() {

    }

    private void showFormatConfirmDialog() {

    }

    private void showUpdateFWDialog() {

    }

    public void sdCardIsNotReadyAlert() {
    }

    /**
     * Every option dialog calls this with its choice strings, the preselected index computed by
     * the caller and a listener that receives the clicked position.
     */
    private void showOptionDialog(CharSequence title, CharSequence[] items, int selectedItem, DialogInterface.OnClickListener ocl, boolean usePadding) {

    }

    /**
     * Runs on the Looper of the thread that built this object and receives the messages SDKEvent
     * delivers, along with the format and firmware message codes.
     */
    private class MyHander extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AeeApplication.EVENT_FW_UPDATE_COMPLETED:
                    // The spinner may never have been created, because only
                    // MESSAGE_FORMAT_SD_START creates it.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The dialog has only an exit button and cannot be cancelled, so the one way
                    // forward after a completed update is ExitApp.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setNegativeButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ExitApp.getInstance().exit();
                        }
                    });
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case AeeApplication.EVENT_FW_UPDATE_POWEROFF:
                    // Both listeners are removed first, so no further events reach this handler
                    // while the exit dialog is up.
                    sdkEvent.delEventListener(97);
                    sdkEvent.delEventListener(98);
                    builder = new AlertDialog.Builder(context);
                    builder.setNegativeButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ExitApp.getInstance().exit();
                        }
                    });
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case AeeApplication.MESSAGE_FORMAT_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Closes the spinner and confirms with a short toast built from the same
                    // string as the spinner message.
                    Toast.makeText(context, R.string.format, Toast.LENGTH_SHORT).show();
                    break;
                case AeeApplication.MESSAGE_FORMAT_SD_START:
                	// Stored in the shared field so a later success or failure message can close
                	// it. It is not cancelable, so the user cannot dismiss it while formatting
                	// runs.
                	progressDialog = new ProgressDialog(context);
                	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                	progressDialog.setMessage(context.getString(R.string.format));
                	progressDialog.setCancelable(false);
                	progressDialog.show();
                    break;
                case AeeApplication.MESSAGE_FORMAT_FAILED:
                    // Failure only closes the spinner; nothing else is shown.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 8215:
                    // Shows the same exit-only, non-cancelable dialog as a completed update. The
                    // log line in its button handler treats this code as a failed firmware update.
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    builder = new AlertDialog.Builder(context);
                    builder.setNegativeButton(R.string.dialog_btn_exit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("1111","update FW has failed,App quit");
                                    ExitApp.getInstance().exit();
                                }
                            });
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                default:
                    break;
            }
        }

    }
}
