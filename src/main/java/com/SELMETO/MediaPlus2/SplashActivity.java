/*
 * Entry screen. At startup it requests storage, phone-state and fine-location permissions if any
 * is missing, and shows a toast for each one refused. Three buttons set AeeApplication.type to 0,
 * 1 or 2 and open the matching main activity. It also has a helper that formats an int IPv4
 * address as text, and a handleMessage that opens AeeApDronesActivty for one message code.
 */
package com.SELMETO.MediaPlus2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.WifiManagerUtil;
import com.SELMETO.MediaPlus3.R;

public class SplashActivity extends MuviBaseActivity {
	ImageView pu_back, pu_title, pu_setting;
	Button m_bt_kx, m_bt_k, m_bt_m1;
	/**
	 * onRequestPermissionsResult compares against this code to recognise the result of this
	 * activity's own request.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	private String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_main);
		initView();
		if(!hasPermissions(this,permissions)) {
			ActivityCompat.requestPermissions(this,permissions,REQUEST_CODE_ASK_PERMISSIONS);
		}
	}
	private final int WRITE_PERMISSIONS = 0, READ_PHONE_STATE = 1, ACCESS_LOCATION = 2;
	private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
	};

	/**
	 * Below API 23 permissions are granted at install time, so the check returns true; a null list
	 * also counts as granted.
	 */
	private static boolean hasPermissions(Context context, String... permissions) {
		if (Build.VERSION.SDK_INT >= 23 && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only refused permissions get a toast. When shouldShowRequestPermissionRationale is
		// false, the message sends the user to the system settings instead.
		if(requestCode == REQUEST_CODE_ASK_PERMISSIONS){
			for(int i = 0 ; i < permissions.length ; i++){
				int grantResult = grantResults[i];
				String permission = permissions[i];
				if(grantResult!=PackageManager.PERMISSION_GRANTED){
					if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
						Toast.makeText(this, "Required permission "+permission +" not granted. Please go to settings and turn on for sample app", Toast.LENGTH_LONG).show();
					}else {
						Toast.makeText(this, "Required permission "+permission +" not granted", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	private void initView() {
		pu_back = (ImageView) findViewById(R.id.pu_back);
		pu_title = (ImageView) findViewById(R.id.pu_title);
		pu_setting = (ImageView) findViewById(R.id.pu_setting);
		pu_back.setVisibility(View.GONE);
		pu_setting.setVisibility(View.GONE);
		m_bt_kx = (Button) findViewById(R.id.m_bt_kx);
		m_bt_k = (Button) findViewById(R.id.m_bt_k);
		m_bt_m1 = (Button) findViewById(R.id.m_bt_m1);
		m_bt_kx.setOnClickListener(this);
		m_bt_k.setOnClickListener(this);
		m_bt_m1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.m_bt_kx:
			// Stores the chosen product in the static type field before its main screen is
			// started.
			AeeApplication.type = 0;
			intent = new Intent(this, KxMainActivity.class);
			break;
		case R.id.m_bt_k:
			AeeApplication.type = 1;
			intent = new Intent(this, SeriesMainActivity.class);
			break;
		case R.id.m_bt_m1:
			AeeApplication.type = 2;
			intent = new Intent(this, KjMainActivity.class);
			break;
		case R.id.pu_back:
			finish();
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void connectCamera(WifiManager wifiManager) {
		if (WifiManagerUtil.isWifiAvailable(wifiManager)) {
			if (!AeeApplication.getInstance().isConnect) {
				ControlCMD.getInstance();
			}
			if (ControlCMD.controlThread != null) {
				ControlCMD.controlThread.addHandler(mHandler);
			}
		}
	}


	public String getCameraIp(int ip) {
		if (ip == 0)
			return "0.0.0.0";
		return String.valueOf((ip & 0xFF)) + "."
				+ ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ (ip >> 24 & 0xFF);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// camera IP address lookup finished
		if(msg.what == 32771){
			Intent intent2 =new Intent();
			intent2.setClass(this,AeeApDronesActivty.class);
			startActivity(intent2);
		}
		// Every message is also passed to the base class, whose handleMessage returns false.
		return super.handleMessage(msg);
	}

}
