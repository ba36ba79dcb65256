/*
 * Shows a two-page product picker and routes the connect and gallery buttons by the selected page.
 * Page index 1 uses the ControlCMD link on the 192.168.42 network and, after a delay, opens
 * AeeCameraActivty1 or the library; indexes 0 and 2 use a MyCamera SDK session on the 192.168.1.
 * network and open the S91 camera or library screens. Results come back as messages on the
 * inherited mHandler, which handleMessage turns into activity starts or a failure toast.
 * stopSessionExit runs on every creation, and again on destroy when a camera is flagged connected,
 * to stop the ControlCMD session and reset the application's connection flags.
 */
package com.SELMETO.MediaPlus2;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.aeezone.activity.AeeAppSettingActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.AeeCameraActivty1;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.activity.SelectLibraryActivity;
import com.SELMETO.MediaPlus2.aeezone.global.sdk.SDKEvent;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD;
import com.SELMETO.MediaPlus2.aeezone.service.FlightCMDA10;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus2.utils.WifiManagerUtil;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.Activity.AeeS91CameraActivity;
import com.lannotix.wcmapp3.Activity.SelectS91LibraryActivity;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.camera.MyCamera;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KxMainActivity extends BaseActivity {
	ViewPager viewPager;
	ProductAdapter mAdapter;
	LinearLayout ll_points;
	ImageView pu_back;
	ImageView pu_title;
	ImageView pu_setting;
	Button kx_bt_connect;
	Button kx_bt_gallery;
	/**
	 * Message code that opens SelectLibraryActivity once the delayed gallery connect wait ends.
	 */
	public static final int LIBENTER = 7;
	private String TAG = KxMainActivity.class.getSimpleName();
	int[] drawableResId = null;
	private int productIndex = 0;
	TextView tv_type;

	/**
	 * Camera built by connectCam and then handed to the application as its current camera.
	 */
	private MyCamera currentCamera;
	/**
	 * SSID of the current network with the quote marks removed, passed to connectCam.
	 */
	private String s91WifiSsid;
	/**
	 * Message codes 0 and 1 posted by connectCam; they share the base handler's code space with
	 * LIBENTER and 32771.
	 */
	public static final int CONNECT_SUCCESS = 0;
	public static final int CONNECT_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kx_main);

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
		viewPager = (ViewPager)findViewById(R.id.kx_vp_main);
		kx_bt_connect = (Button) findViewById(R.id.kx_bt_connect);
		kx_bt_gallery = (Button) findViewById(R.id.kx_bt_gallery);
		kx_bt_connect.setOnClickListener(this);
		kx_bt_gallery.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 当viewpager的page被选中时候 的回到方法

				for (int i = 0; i < drawableResId.length; i++) {
					// 遍历每一个小圆点
					ll_points.getChildAt(i).setEnabled(i == position);
				}
				// Labels the page one-based: page 0 shows MUVI KX_1, page 1 shows MUVI KX_2.
				tv_type.setText("MUVI KX_" + (position + 1));
				// productIndex picks the connect and gallery route in onClick.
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
		drawableResId = new int[] { R.drawable.kx_image,R.drawable.kx_image };
		if (mAdapter == null) {
			mAdapter = new ProductAdapter(drawableResId);
			viewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		// With the two images here, two dots are built.
		if (drawableResId.length != 1) {
			initPoints();// 初始化小圆点
		}
		// Resets any earlier ControlCMD session and the connection flags every time the screen is
		// created.
		stopSessionExit();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.pu_back:
			finish();
			break;
		case R.id.pu_setting:
			intent = new Intent(KxMainActivity.this, AeeAppSettingActivity.class);
			break;
		// Each tap reads the current Wi-Fi address fresh, then branches on productIndex.
		case R.id.kx_bt_connect:
			WifiManager wManager = (WifiManager) getSystemService(WIFI_SERVICE);
			WifiInfo wifiInfo = wManager.getConnectionInfo();
			String str = PublicUtils.getCameraIp((wifiInfo.getIpAddress()));
			boolean isWifiAvaliable = WifiManagerUtil
					.isWifiAvailable(wManager);
			Log.i(TAG, "productIndex=" + productIndex);
			if (productIndex == 1) {
				if (!AeeApplication.getInstance().isConnectCamera) {
					if (isWifiAvaliable) {
						if (!TextUtils.isEmpty(str) && str.contains("192.168.42")) {
							ToastUtil.show(mContext, R.string.connecting);
							connectCamera(wManager);
							
							// isFromat is cleared once used and lengthens the wait before message
							// 32771 from 2500 ms to 3800 ms.
							if (AeeApplication.getInstance().isFromat) {
								AeeApplication.getInstance().isFromat = false;
								mHandler.sendEmptyMessageDelayed(32771,
										3800);
							} else {
								mHandler.sendEmptyMessageDelayed(32771,	2500);
							}
						}else {
							ToastUtil.show(mContext, R.string.pleaseconnect);
						}
						
					} else {
						ToastUtil.show(mContext, R.string.please_open_wifi);
						Log.i(TAG, "productIndex=" + "please_open_wifi");
					}
				} else {
					// When already connected, Wi-Fi and a 192.168.42 address are still required
					// before AeeCameraActivty1 is opened directly; either failure returns early,
					// so nothing starts.
					if (!isWifiAvaliable) {
						ToastUtil.show(mContext, R.string.please_open_wifi);
						return;
					}
					if (!TextUtils.isEmpty(str) && str.contains("192.168.42")) {
						Log.i(TAG, "productIndex=" + "已连接");
						ToastUtil.show(mContext, R.string.isconnected);
						intent = new Intent(KxMainActivity.this, AeeCameraActivty1.class);
					} else {
						ToastUtil.show(mContext, R.string.please_open_wifi);
						return;
					} 
				}
			} else if(productIndex==0||productIndex==2){
				// All three conditions must hold: an address on the camera's 192.168.1.x network.
				if (isWifiAvaliable && !TextUtils.isEmpty(str) && str.startsWith("192.168.1.")) {
					// getSSID reports the name wrapped in double quotes; removing every quote mark
					// turns "\"abc\"" into abc.
					s91WifiSsid = wifiInfo.getSSID().replaceAll("\"", "");
					ToastUtil.show(mContext, R.string.connecting);
					// connectCam runs synchronously on this UI thread and reports back through
					// CONNECT_SUCCESS or CONNECT_FAIL.
					connectCam(s91WifiSsid);
				}else {
					ToastUtil.show(mContext, R.string.pleaseconnect);
				}
			}
			break;
		case R.id.kx_bt_gallery:
			intent = new Intent();
			if (productIndex==1) {
				if (!AeeApplication.getInstance().isConnectCamera) {
					WifiManager wManager1 = (WifiManager) getSystemService(WIFI_SERVICE);
					WifiInfo wifiInfo1 = wManager1.getConnectionInfo();
					String str1 = PublicUtils.getCameraIp((wifiInfo1.getIpAddress()));
					// With a non-empty address, the link is set up and the library opens only when
					// LIBENTER fires 2500 ms later, so return skips the immediate start.
					if (!TextUtils.isEmpty(str1)) {
						connectCamera(wManager1);
						mHandler.sendEmptyMessageDelayed(LIBENTER, 2500);
						return;
					}else {
						intent.setClass(KxMainActivity.this,SelectLibraryActivity.class);	
					}
				}else {
					intent.setClass(KxMainActivity.this,SelectLibraryActivity.class);
				}		
			}else if (productIndex==0||productIndex==2) {
				// Tags the intent with whichActivity=MainActivity for the S91 library screen.
				intent.setClass(KxMainActivity.this, SelectS91LibraryActivity.class);
				intent.putExtra("whichActivity", "MainActivity");
			}			
			
			break;
		}
		// Connect branches that post delayed messages leave intent null, so only the branches that
		// filled it in start an activity here.
		if (intent != null)
			startActivity(intent);
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		// All four codes, and any other, end in the base class's handleMessage after the switch.
		switch (msg.what) {
			case LIBENTER:
				Log.d(TAG, "LIBENTER connect success");
				startActivity(new Intent(KxMainActivity.this,SelectLibraryActivity.class));
				break;
			case 32771:
				Log.d(TAG, "camera connect START_CONNECT");
				Intent intent = new Intent();
				intent.setClass(KxMainActivity.this, AeeCameraActivty1.class);
				startActivity(intent);
				break;
			case CONNECT_SUCCESS:
					Log.d(TAG, "camera connect success");
					// CONNECT_SUCCESS arrives 2500 ms after a successful session setup in
					// connectCam.
					redirectToMain();
					break;
			case CONNECT_FAIL:
					ToastUtil.show(mContext, R.string.s91connectfail);
					break;
				}
		return super.handleMessage(msg);
	
	}
	private void initPoints() {
		ll_points.removeAllViews();
		// 清空LinearLaout中原有的所有内容
		for (int i = 0; i < drawableResId.length; i++) {
			// 创建小圆点 并添加到ll_points中
			ImageView point = new ImageView(KxMainActivity.this);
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

		// Lights the first dot to match page 0, which the pager shows at start.
		ll_points.getChildAt(0).setEnabled(true);

	}
	/**
	 * Same pager adapter as the Kj screen: one ImageView per drawable id, with the view itself
	 * used as the page key.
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
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 在此方法中 需要创建View 并且添加到ViewPager 并且将这个View返回
			ImageView view = new ImageView(KxMainActivity.this);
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
	/**
	 * Obtains ControlCMD when the application is not connected and adds mHandler to its control
	 * thread, if that thread exists, so its messages arrive in handleMessage.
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
	/**
	 * Sets up a MyCamera SDK session for the S91 route; all of the work runs inline on the
	 * caller's thread.
	 */
	private void connectCam(final String ssid) {
		Log.d(TAG, "connectCam");
		SDKEvent.addStaticEventListener(19);

		currentCamera = new MyCamera();

				// prepareSession failing posts CONNECT_FAIL at once. If the session is prepared
				// but checkWifiConnection is false, CONNECT_FAIL is posted as well.
				if (currentCamera.getSDKsession().prepareSession()) {
					if (currentCamera.getSDKsession().checkWifiConnection()) {
						// The camera is registered in the application and made current only after
						// the Wi-Fi check passes, so a failed attempt adds nothing.
						AeeApplication.getInstance().addCamera(currentCamera);
						AeeApplication.getInstance().setCurrentCamera(currentCamera);
						// set the camera date witch the control app date
						currentCamera.initCamera();
						// When the camera supports function 20497, its clock is set to the phone's
						// time: the pattern yyyyMMdd HHmmss, with the space replaced by T and .0
						// appended, gives a string of the form yyyyMMddTHHmmss.0.
						if (CameraProperties.getInstance().hasFuction(20497)) {
							long now = System.currentTimeMillis();
							Date date = new Date(now);
							SimpleDateFormat sdFormatter = new SimpleDateFormat(
									"yyyyMMdd HHmmss");
							String dateString = sdFormatter.format(date)
									.replaceAll(" ", "T") + ".0";
							CameraProperties.getInstance().setCameraDate(
									dateString);
						}
						currentCamera.setMyMode(1);
						// The FlightCMDA10 instance is obtained only while the application has no
						// drone link.
						if (!AeeApplication.getInstance().bConnectDrone) {
							FlightCMDA10.getInstance();
						}
						Message msg = mHandler.obtainMessage();
						msg.what = CONNECT_SUCCESS;
						// CONNECT_SUCCESS is posted with a 2500 ms delay, so redirectToMain runs
						// that long after setup.
						mHandler.sendMessageDelayed(msg, 2500);
					} else {
						mHandler.obtainMessage(CONNECT_FAIL).sendToTarget();
					}

				} else {

					mHandler.obtainMessage(CONNECT_FAIL).sendToTarget();
				}

			 }

	/**
	 * Saves the SSID, as getSSID returns it, into the application, then opens
	 * AeeS91CameraActivity.
	 */
	private void redirectToMain() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		WifiInfo info = wifiManager.getConnectionInfo();
		AeeApplication.getInstance().setSsid(info.getSSID());
		startActivity(new Intent(this, AeeS91CameraActivity.class));
	}

	@Override
	protected void onDestroy() {
		// Drops the adapter reference; the session teardown runs only when the application still
		// flags a camera connection.
		mAdapter=null;
		if (AeeApplication.getInstance().isConnectCamera) {
			 stopSessionExit();
		}
		 super.onDestroy();
	}

	/**
	 * Marks no product entered with -1, asks ControlCMD to stop its session with an empty
	 * callback, disconnects it right after that call returns, and clears isConnectCamera so later
	 * connect taps take the not-connected branch.
	 */
	private void stopSessionExit() {
		 AeeApplication.getInstance().isEnterProduct = -1;
		 ControlCMD.getInstance().stopSession(new ControlCMD.SocketInfoReTurnInfo() {
		 @Override
		 public void returnInfo(Object obj) {
		 }
		 });
		 ControlCMD.getInstance().disConnect();
		 AeeApplication.getInstance().isConnectCamera = false;
	}
}
