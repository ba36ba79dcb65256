/*
 * Base activity for the app's screens. onCreate creates a Handler that sends its messages to
 * handleMessage and registers the activity with AeeApplication. onResume adds that handler to
 * ControlCMD.conThread and onPause removes it, so messages reach the screen only while it is in
 * the foreground. Subclasses override handleMessage and onClick, set their title through
 * setTitleText, and show a centered progress overlay with showMyProgress and hideMyProgress. Both
 * of those post to mHandler, so they can be called from any thread.
 */
package com.SELMETO.MediaPlus2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.R;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.service.ControlCMD;

public class MuviBaseActivity extends Activity implements View.OnClickListener,Handler.Callback{
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread; it
	 * is null before onCreate runs.
	 */
	public Handler mHandler;
	public Context mContext;
	private FrameLayout frameLayout;
	private View myView;
	public TextView title;

	public TextView titleLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mHandler = new Handler(this);
		mContext = this;
		AeeApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	protected void iniTitle() {
		title = (TextView) findViewById(R.id.title);
		titleLeft = (TextView) findViewById(com.SELMETO.MediaPlus3.R.id.titleLeft);
	}
	/**
	 * The title views are looked up on first use; if the layout has no title view, both overloads
	 * do nothing.
	 */
	public void setTitleText(int resid) {
		if(this.title == null)
			iniTitle();
		if(this.title!=null){
			this.title.setText(resid);
		}
	}
	public void setTitleText(String text) {
		if(this.title == null)
			iniTitle();
		if(this.title!=null){
			this.title.setText(text);
		}
	}
	public void showMyProgress(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// On later calls the cached overlay is removed and added again, which puts it back
				// on top of the content instead of adding it twice.
				if(frameLayout!=null&&myView!=null){
					frameLayout.removeView(myView);
					frameLayout.addView(myView);
					return;
				}
				Window window = getWindow(); 
				View view  = window.getDecorView().findViewById(android.R.id.content); 
				// The overlay is shown only when the content root is a FrameLayout; otherwise
				// nothing is shown and both fields stay null.
				if(view instanceof FrameLayout){
					frameLayout = (FrameLayout)view;
					myView = View.inflate(mContext, com.SELMETO.MediaPlus3.R.layout.layout_progress, null);
					// The empty listener makes the overlay clickable, so taps on it are consumed
					// and don't reach the views beneath.
					myView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER;
					myView.setLayoutParams(layoutParams);
					frameLayout.addView(myView);
				}
			}
		});
	}
	
	/**
	 * Detaches the overlay but keeps it cached, so the next showMyProgress adds the same view
	 * again.
	 */
	public void hideMyProgress(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(frameLayout!=null&&myView!=null){
					frameLayout.removeView(myView);
				}
			}
		});
	}
	@Override
	protected void onResume() {
		if(ControlCMD.conThread!=null)ControlCMD.conThread.addHandler(mHandler);
		super.onResume();
	}
	@Override
	protected void onPause() {
		if(ControlCMD.conThread!=null)ControlCMD.conThread.removeHandler(mHandler);
		super.onPause();
	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.SELMETO.MediaPlus3.R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
