/*
 * Base for the app's screens, using FragmentActivity. It creates a Handler with itself as callback
 * and registers the activity with AeeApplication. While resumed, it also registers that handler
 * with ControlCMD.controlThread so the thread's messages reach handleMessage, and onPause removes
 * it. The default handleMessage returns false and onClick does nothing, leaving both for
 * subclasses to override.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;

public class BaseActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener{
	public Handler     mHandler;
	public Context     mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so runnables posted to it run on the UI thread;
		// subclasses must call super.onCreate before they use mHandler.
		mHandler = new Handler(this);
		mContext = this;
        AeeApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
        // A null control thread is skipped and any exception is ignored, so a screen can resume
        // before the control thread exists.
        try {
            if(ControlCMD.controlThread != null)
            ControlCMD.controlThread.addHandler(mHandler);
        } catch (Exception e) {
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
        try {
            if(ControlCMD.controlThread != null)
            ControlCMD.controlThread.removeHandler(mHandler);
        } catch (Exception e) {
        }
    }
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
    @Override
    public void onClick(View v) {
    }
}
