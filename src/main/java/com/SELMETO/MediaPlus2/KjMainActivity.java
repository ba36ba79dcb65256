/*
 * Shows the main product screen with a one-image ViewPager and buttons for back, settings, connect
 * and gallery. The connect button checks that Wi-Fi is up and that the phone's address lies on
 * 192.168.42, registers the inherited mHandler with the ControlCMD control thread, then posts
 * message 32771 after a delay; handleMessage answers it by opening AeeApDronesActivty. If the
 * application already reports a camera connection, the connect button opens that activity at once.
 * The lifecycle methods keep the shared ControlCMD in step: onResume obtains it when not
 * connected, onPause unregisters mHandler from the libvlc EventHandler, and onDestroy disconnects
 * it and clears the application's file list.
 */
package com.SELMETO.MediaPlus2;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SELMETO.MediaPlus2.aeezone.activity.SelectLibraryActivity;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.setting.SettingActivity;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus2.utils.WifiManagerUtil;
import com.SELMETO.MediaPlus3.R;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.Log;

import org.videolan.libvlc.EventHandler;

public class KjMainActivity extends MuviBaseActivity
{
	ViewPager viewPager;
	ProductAdapter mAdapter;
	LinearLayout ll_points;
	ImageView pu_back;
	ImageView pu_title;
	ImageView pu_setting;
	Button se_bt_connect;
	Button se_bt_gallery;
	
	/**
	 * Image resources for the pager; set in initData before any page or dot code reads it, and its
	 * length decides both the page count and the dot count.
	 */
	int[] drawableResId = null;
	/**
	 * Updated by onPageSelected to the index of the page now shown.
	 */
	private int productIndex = 0;
	private String TAG = KjMainActivity.class.getSimpleName();
	
	/**
	 * Calls reFreshView for message 32778 and passes every message on to the default Handler
	 * handling.
	 */
	private Handler connectHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 32778){
				reFreshView();
			}	
			super.handleMessage(msg);
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.kj_main);
		// initView must run before initData, because initData hands the adapter to viewPager and
		// may fill ll_points, both of which are looked up in initView.
		initView();
		initData();
	}
	private void initView() {

		pu_back = (ImageView) findViewById(R.id.pu_back);
		pu_title = (ImageView) findViewById(R.id.pu_title);
		pu_setting = (ImageView) findViewById(R.id.pu_setting);
		
		pu_back.setOnClickListener(this);
		pu_setting.setOnClickListener(this);
		ll_points = (LinearLayout) findViewById(R.id.ll_point);
		viewPager = (ViewPager) findViewById(R.id.se_vp_main);
		se_bt_connect=(Button) findViewById(R.id.se_bt_connect);
		se_bt_gallery=(Button) findViewById(R.id.se_bt_gallery);
		se_bt_connect.setOnClickListener(this);
		se_bt_gallery.setOnClickListener(this);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Enables only the dot whose index equals the new page, so pt_selector highlights it;
			// this needs ll_points to hold one child per image.
			@Override
			public void onPageSelected(int position) {
				// 当viewpager的page被选中时候 的回到方法

				for (int i = 0; i < drawableResId.length; i++) {
					// 遍历每一个小圆点
					ll_points.getChildAt(i).setEnabled(i == position);
				}
				productIndex = position;
			}

			// 移动过程中的回调方法
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}
	private void initData() {
		// 初始化数据
		drawableResId = new int[] { R.drawable.m11};
		// Creates and attaches the adapter on the first call; on later calls the existing adapter
		// is only told to refresh.
		if (mAdapter == null) {
			mAdapter = new ProductAdapter(drawableResId);
			viewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}


		// Dots are built only when there is more than one image, so with the single image here no
		// dots are added.
		if (drawableResId.length != 1) {
			initPoints();// 初始化小圆点
		}

	}

	@Override
	protected void onResume() {
		// When the application flag says there is no control connection, the shared ControlCMD
		// instance is obtained (result unused) before the screen shows.
		if (!AeeApplication.getInstance().isConnect) {
			ControlCMD.getInstance();
		}	
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		// Stays null for the back and connect actions; only settings and gallery set it, and only
		// a non-null intent is started.
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.pu_back:
				finish();
				break;
			case R.id.pu_setting:
				intent = new Intent(KjMainActivity.this, SettingActivity.class);
				break;
			case R.id.se_bt_connect:
				connectM1();
				break;
			case R.id.se_bt_gallery:
				intent = new Intent();
				intent.setClass(getBaseContext(),SelectLibraryActivity.class);
				break;
		}
		if(intent != null)
			startActivity(intent);
	}
	
	private void reFreshView() {
		boolean isConnect = AeeApplication.getInstance().isConnect;
	}


	@Override
	protected void onPause() {
		// mHandler is taken off the libvlc handler list while paused; any exception is printed and
		// swallowed so super.onPause still runs.
		try {
			EventHandler em = EventHandler.getInstance();
			em.removeHandler(mHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	private void initPoints() {
		ll_points.removeAllViews();
		// 清空LinearLaout中原有的所有内容
		for (int i = 0; i < drawableResId.length; i++) {
			// 创建小圆点 并添加到ll_points中
			ImageView point = new ImageView(this);
			point.setBackgroundResource(R.drawable.pt_selector);
			point.setEnabled(false);

			// 创建一个LinearLayout.LayoutParams 并设定像素和leftmargin
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DensityUtil.dp2px(mContext, 10);
			if (i != 0) {
				// 如果当前是第0个 ,app启动进入首页 默认是第一个高亮显示 其他是普通显示
				// 其他小圆点的params设置边距 10dp
				point.setLayoutParams(params);
			}
			ll_points.addView(point);// 将圆点添加给线性布局
		}

		// Lights the first dot to match page 0 shown at start; this needs at least one image,
		// since getChildAt(0) is null on an empty layout.
		ll_points.getChildAt(0).setEnabled(true);

	}

	/**
	 * Pager adapter over an array of drawable ids: one ImageView per id, with the view itself used
	 * as the page key.
	 */
	private class ProductAdapter extends PagerAdapter {
		private int[] resId;

		public ProductAdapter(int[] arrayResId) {
			resId = arrayResId;
		}

		@Override
		public int getCount() {
			return resId.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the very view it added to
			// the container.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 在此方法中 需要创建View 并且添加到ViewPager 并且将这个View返回
			ImageView view = new ImageView(KjMainActivity.this);
			view.setImageResource(resId[position]);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 移除View
			container.removeView((View) object);

		}

	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
		// Tears down the control link and empties the application's shared file list when the
		// screen goes away.
		ControlCMD.getInstance().disConnect();
		AeeApplication.getInstance().fileslist.clear();
	}

	/**
	 * Decides the connect action in order: already connected opens AeeApDronesActivty; Wi-Fi off
	 * opens the system Wi-Fi settings; an address without 192.168.42 shows a toast; otherwise the
	 * link is set up and the screen switch is delayed.
	 */
	private void connectM1()
	{
		Intent intent = new Intent();
		Log.d(TAG, "connectM1");
		WifiManager wManager = (WifiManager) getSystemService(WIFI_SERVICE);
		String str = getCameraIp((wManager.getConnectionInfo()
				.getIpAddress()));
		boolean isWifiAvaliable = WifiManagerUtil
				.isWifiAvailable(wManager);
		if (!AeeApplication.getInstance().isConnectCamera) {
			if (isWifiAvaliable) {
				if (!TextUtils.isEmpty(str) && str.contains("192.168.42" )) {
					Log.d(TAG, "connecting");
					// A pending 32771 means a connect is already under way, so a second tap
					// returns instead of scheduling another switch.
					if (mHandler.hasMessages(32771)) {
						return;
					}
					connectCamera(wManager);
					// The isFromat flag is one-shot: it is cleared here and buys a longer 3800 ms
					// wait instead of 2500 ms before message 32771 fires.
					if (AeeApplication.getInstance().isFromat) {
						AeeApplication.getInstance().isFromat = false;
						mHandler.sendEmptyMessageDelayed(32771, 3800);
					} else {
						mHandler.sendEmptyMessageDelayed(32771, 2500);
					}
				}else {
					ToastUtil.show(mContext, R.string.pleaseconnect);
					Log.d(TAG, "pleaseconnect");
				}
			} else
			{
				Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(i);
				Log.d(TAG, "果WIFI不可用");
			}
		}else {
			intent.setClass(KjMainActivity.this,AeeApDronesActivty.class);
			startActivity(intent);
		}
	}
	
	public String getCameraIp(int ipAddress) {
		String str;
		if (ipAddress != 0) {
			str = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
					+ ((ipAddress >> 16) & 0xFF) + "."
					+ ((ipAddress >> 24) & 0xFF);
		}
		else {
			str = "0.0.0.0";
		}
		return str;
	}

	@Override
	public boolean handleMessage(Message paramMessage) {
		// Message 32771, posted by connectM1, opens AeeApDronesActivty; every message, handled or
		// not, then goes on to the base class.
		if (paramMessage.what == 32771) {
			Intent intent = new Intent();
			intent.setClass(KjMainActivity.this,
					AeeApDronesActivty.class);
			startActivity(intent);
		}
		return super.handleMessage(paramMessage);
	}
	
	/**
	 * Rechecks Wi-Fi, obtains the ControlCMD instance if the application is not connected, then
	 * adds mHandler to the control thread so its messages reach this activity's handleMessage; if
	 * controlThread is still null, nothing is registered.
	 */
	private void connectCamera(WifiManager wManager) {

		WifiManager wifiManager = wManager;
		boolean isWifiAvaliable = WifiManagerUtil.isWifiAvailable(wifiManager);
		if (isWifiAvaliable) {

			if (!AeeApplication.getInstance().isConnect) {
				ControlCMD.getInstance();
			}	

			// 添加接收信息的handler
			if (ControlCMD.controlThread != null) {
				ControlCMD.controlThread.addHandler(mHandler);
			}
		}

	}
}
