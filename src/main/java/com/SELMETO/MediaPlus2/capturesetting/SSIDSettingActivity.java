/*
 * Lets the user change the access point SSID and password kept in a config file. On creation it
 * requests the file at Constants.WIFI_CONF_PATH with cmdGetFile and, on success, loads that path
 * as properties and shows the current SSID. Saving validates the form, writes the new values into
 * that file and sends it with cmdsendFile, then issues AMBA_WIFI_RESTART before returning to the
 * main activity. Saving does nothing until a fetch has succeeded, because properties stays null
 * until then.
 */
package com.SELMETO.MediaPlus2.capturesetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.PropertiesConfig;
import com.SELMETO.MediaPlus3.R;

import java.util.Properties;

public class SSIDSettingActivity extends MuviBaseActivity { // ssid设置
    protected Properties properties;
    private TextView currentSsid;
    private EditText newSsid, currentPassword, newPassword, confirmPassword;

    protected String apSsid;
    protected String apPasswd;
    /**
     * Keys of the SSID and password entries in the config file.
     */
    private final String AP_SSID = "AP_SSID";
    private final String AP_PASSWD = "AP_PASSWD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ssid);
        init();
    }

    private void init() {
        setTitleText(R.string.ssid);
        currentSsid = (TextView) findViewById(R.id.current_ssid);
        newSsid = (EditText) findViewById(R.id.new_ssid);
        currentPassword = (EditText) findViewById(R.id.current_password);
        newPassword = (EditText) findViewById(R.id.new_password_a);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);

        // The progress indicator stays up until reFreshUI runs after a successful fetch. On
        // failure the screen closes instead.
        showMyProgress();
        ControlCMD.getInstance().cmdGetFile(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object object) {
                // The callback result is cast to boolean, so it must be a Boolean. The UI update
                // is posted through mHandler so the views are touched on the handler's thread.
                if((boolean)object){
                    properties = PropertiesConfig.loadConfig(mContext, Constants.WIFI_CONF_PATH);
                    apSsid = properties.getProperty(AP_SSID, "");
                    apPasswd = properties.getProperty(AP_PASSWD, "");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            reFreshUI();
                        }
                    });
                }else{
                    MyToast.showInfo(R.string.failed, true);
                    finish();
                }
            }
        }, Constants.WIFI_CONF_PATH);
    }

    private void reFreshUI(){
        hideMyProgress();
        currentSsid.setText(apSsid);
    }

    /**
     * Checks run in this order and stop at the first failure, each with its own toast: all four
     * fields non-empty, all three passwords at least 8 characters, confirmation equal to the new
     * password, current password equal to the loaded one, and password and SSID not both
     * unchanged. For example, with the correct current password abcdefgh, a new password abcdefgh
     * and the same SSID is refused. The same password with a new SSID passes.
     */
    private void saveWifiConfig(){
        String newSsidStr = newSsid.getText().toString();
        String currentPswStr = currentPassword.getText().toString();
        String newPswStr = newPassword.getText().toString();
        String confirmPswStr = confirmPassword.getText().toString();
        // 新SSID不能为空
        if(TextUtils.isEmpty(newSsidStr)) {
            MyToast.showInfo(R.string.new_ssid_is_empty, true);
            return;
        }
        if(TextUtils.isEmpty(currentPswStr)) {
            MyToast.showInfo(R.string.current_password_is_empty, true);
            return;
        }
        if(TextUtils.isEmpty(newPswStr)) {
            MyToast.showInfo(R.string.new_password_is_empty, true);
            return;
        }
        if(TextUtils.isEmpty(confirmPswStr)) {
            MyToast.showInfo(R.string.confirm_password_is_empty, true);
            return;
        }
        // 密码至少8位
        if(currentPswStr.length() < 8 || newPswStr.length() < 8 || confirmPswStr.length() < 8) {
            MyToast.showInfo(R.string.password_is_too_short, true);
            return;
        }
        // 密码和确认密码要一致
        if(!TextUtils.equals(confirmPswStr, newPswStr)) {
            MyToast.showInfo(R.string.password_is_not_consistent, true);
            return;
        }
        // 当前密码要正确
        if(!TextUtils.equals(currentPswStr, apPasswd)) {
            MyToast.showInfo(R.string.current_password_is_wrong, true);
            return;
        }
        // 当前ssid和密码和以前的相同就不能修改提示
        if(TextUtils.equals(currentPswStr, newPswStr) && TextUtils.equals(newSsidStr, apSsid)) {
            MyToast.showInfo(R.string.current_configuration_of_unmodified, true);
            return;
        }
        // Both the in-memory properties and the file at WIFI_CONF_PATH receive the new values.
        // cmdsendFile is handed that same path.
        if(properties != null){
            properties.setProperty(AP_SSID, newSsidStr);
            properties.setProperty(AP_PASSWD, newPswStr);
            PropertiesConfig.setProfileString(Constants.WIFI_CONF_PATH, AP_SSID, newSsidStr);
            PropertiesConfig.setProfileString(Constants.WIFI_CONF_PATH, AP_PASSWD, newPswStr);
            showMyProgress();
            ControlCMD.getInstance().cmdsendFile(new ControlCMD.SocketInfoReTurnInfo() {
                @Override
                public void returnInfo(Object object) {
                    if((boolean)object){
                        // The restart is sent only after the file upload succeeds. Its own result
                        // is ignored, and the app always returns to the main activity afterwards.
                        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                            @Override
                            public void returnInfo(Object object2) {
                                MyToast.showInfo(R.string.wifi_restart, true);
                                hideMyProgress();
                                AeeApplication.getInstance().returnToMainActivity();
                            }
                        }, Constants.AMBA_WIFI_RESTART);
                    }else{
                        MyToast.showInfo(R.string.failed, true);
                        hideMyProgress();
                    }
                }
            }, Constants.WIFI_CONF_PATH);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                finish();
                break;
            case R.id.save:
                saveWifiConfig();
                break;
        }
        // Every click, including cancel and save, is also passed on to the base activity.
        super.onClick(v);
    }
}
