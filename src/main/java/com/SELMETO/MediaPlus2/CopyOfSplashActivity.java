/*
 * Shows the splash layout for two seconds, then opens SplashActivity and finishes itself; both
 * message codes it handles lead to that same transition.
 */
package com.SELMETO.MediaPlus2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.SELMETO.MediaPlus2.utils.MySharedPreferences;
import com.SELMETO.MediaPlus3.R;

public class CopyOfSplashActivity extends MuviBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		isFirstEnter(CopyOfSplashActivity.this, CopyOfSplashActivity.this
				.getClass().getName());
		// after two seconds, move on to the splash screen
		mHandler.sendEmptyMessageDelayed(32769,
				2000);
	}

	/**
	 * Returns true when "guide_activity" is unset or true, or when "welcome_page" is true;
	 * onCreate ignores the result.
	 */
	private boolean isFirstEnter(Context context, String className) {
		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;
		return MySharedPreferences.getBoolean("guide_activity", true)
				|| MySharedPreferences.getBoolean("welcome_page", false);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 32769:
			Intent intent = new Intent();
			intent.setClass(CopyOfSplashActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
			break;
		case 32770:
			intent = new Intent();
			intent.setClass(CopyOfSplashActivity.this, SplashActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		// Every message is also passed on to the base activity.
		return super.handleMessage(msg);
	}

}
