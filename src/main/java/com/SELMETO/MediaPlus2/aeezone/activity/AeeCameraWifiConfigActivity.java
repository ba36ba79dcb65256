/*
 * Screen for sending a new network name and password to the camera. saveWifiConfig checks the
 * three fields and shows the message for the first check that fails. It then sends a single 0x0801
 * command through the ControlCMD_01 singleton, with the name and password joined by "$". The reply
 * callback shows a success or failure toast. onClick runs BaseActivity's handler first and saves
 * only for the view with id save.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD_01;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus3.R;

public class AeeCameraWifiConfigActivity extends BaseActivity {

    private EditText et_ssid;
    private EditText et_password;
    private EditText confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeecamera_wificonfig);
        initView();
    }

    private void initView() {
        et_ssid = (EditText) findViewById(R.id.new_ssid);
        et_password = (EditText) findViewById(R.id.new_password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
    }

    private void saveWifiConfig() {
        String new_ssid = et_ssid.getText().toString();
        String new_password = et_password.getText().toString();
        String confirmpw = confirm_password.getText().toString();

        // The checks run in this order and stop at the first failure: empty name, empty password,
        // empty confirmation, either password under 8 characters, then mismatch; so "abc" typed
        // twice reports too short, not a mismatch, while "abcdefgh" against "abcdefgi" reports a
        // mismatch.
        if (TextUtils.isEmpty(new_ssid)) {
            ToastUtil.showInfo(R.string.new_ssid_is_empty, true);
            return;
        }
        if (TextUtils.isEmpty(new_password)) {
            ToastUtil.showInfo(R.string.new_password_is_empty, true);
            return;
        }
        if (TextUtils.isEmpty(confirmpw)) {
            ToastUtil.showInfo(R.string.confirm_password_is_empty, true);
            return;
        }
        if(new_password.length()<8 || confirmpw.length()<8){
            ToastUtil.showInfo(R.string.password_is_too_short, true);
            return;
        }
        if(!TextUtils.equals(confirmpw,new_password)){
            ToastUtil.showInfo(R.string.password_is_not_consistent, true);
            return;
        }

        // For example, name MyCam with password 12345678 is sent as "MyCam$12345678".
        String sendNewWifi = new_ssid+"$"+new_password;
        SendMsg sendMsg = new SendMsg(0x0801,sendNewWifi,null);
        ControlCMD_01.getInstance().cmd(new ControlCMD_01.SocketInfoReTurnInfo(){

            @Override
            public void returnInfo(Object data) {
                // Any non-null reply counts as success and its contents are not read; only null is
                // reported as failure.
                if((ReceiveMsg) data != null){
                    //修改成功
                    ToastUtil.showInfo(R.string.wifi_restart,true);
                }else{
                    ToastUtil.showInfo(R.string.failed, true);
                }
            }
        },sendMsg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.save){
            saveWifiConfig();
        }
    }
}
