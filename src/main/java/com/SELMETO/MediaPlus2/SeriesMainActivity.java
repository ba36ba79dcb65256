/*
 * Home screen for one camera series. It shows a ViewPager of product images with indicator dots
 * and two buttons that first try to set up a control connection. The connect button sends the user
 * to the Wi-Fi settings when there is no connection. Otherwise, on a worker thread, it runs init
 * if needed and then opens VideoPlayerActivity2 when the token is positive, or else shows a
 * dialog. The gallery button clears the shared file list, starts a DownLoadFileThread and waits
 * for isReadFinish before opening SelectSeriesLibraryActivity. connectHandler is added to
 * ControlCMD.conThread in onResume and removed in onPause, and onDestroy disconnects and clears
 * the file list.
 */
package com.SELMETO.MediaPlus2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SELMETO.MediaPlus2.parseconfig.DownLoadFileThread;
import com.SELMETO.MediaPlus2.playback.SelectSeriesLibraryActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.setting.SettingActivity;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus3.R;

import io.vov.vitamio.Vitamio;

import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.EventHandler;

public class SeriesMainActivity extends MuviBaseActivity {
	ImageView pu_back, pu_title, pu_setting;
	ViewPager viewPager;
	LinearLayout ll_points;
	ProductAdapter mAdapter;
	int[] drawableResId = null;
	private int productIndex = 0;
	Button se_bt_connect,se_bt_gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(getApplicationContext());		
		setContentView(R.layout.series_main);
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
		se_bt_connect =(Button) findViewById(R.id.se_bt_connect);
		se_bt_gallery = (Button) findViewById(R.id.se_bt_gallery);
		se_bt_connect.setOnClickListener(this);
		se_bt_gallery.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Enables only the dot whose index matches the selected page and stores
						// that index in productIndex; this relies on ll_points having one child
						// for each entry of drawableResId.
						for (int i = 0; i < drawableResId.length; i++) {
							ll_points.getChildAt(i).setEnabled(i == arg0);
						}
						productIndex = arg0;
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	private void initData() {
		// With a single image the adapter has one page, and the check below skips initPoints.
		drawableResId = new int[] { R.drawable.select_image_k };

		// The adapter is created on the first call; a repeat call only asks the pager to refresh.
		if (mAdapter == null) {
			mAdapter = new ProductAdapter(drawableResId);
			viewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (drawableResId.length != 1)
			initPoints();
	}

	private class ProductAdapter extends PagerAdapter {

		private int[] resId;

		public ProductAdapter(int[] resId) {
			this.resId = resId;
		}

		@Override
		public int getCount() {
			return resId.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is built for each page and returned as the page key, which
			// isViewFromObject matches by identity.
			ImageView iv = new ImageView(SeriesMainActivity.this);
			iv.setImageResource(resId[position]);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onResume() {
		if (!AeeApplication.getInstance().isConnect) {
			// The call is made for its side effects; its return value is not used.
			ControlCMD.getInstance();
		}
		if (ControlCMD.conThread != null)
			ControlCMD.conThread.addHandler(connectHandler);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.pu_back:
			finish();
			break;
		case R.id.pu_setting:
			intent = new Intent(this, SettingActivity.class);
			break;
		case R.id.se_bt_connect:
			if (!AeeApplication.getInstance().isConnect) {
				ControlCMD.getInstance();
				try {
					// Blocks the UI thread for 400 ms before conThread and isConnect are checked
					// again.
					TimeUnit.MILLISECONDS.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ControlCMD.conThread != null)
					ControlCMD.conThread.addHandler(connectHandler);
			}

			// If there is still no connection after the wait, the user is sent to the system Wi-Fi
			// settings and the method returns.
			if (!AeeApplication.getInstance().isConnect) {
				
				Intent intent2 = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent2);

				return ;
			}

			try {
				// This work runs off the UI thread because it can sleep for 2 s; UI changes go
				// through showMyProgress, hideMyProgress and mHandler.post.
				new Thread(new Runnable() {
					public void run() {
						showMyProgress();

						// Starts one init thread when isInit is not yet true, and waits 2 s for it.
						if (!AeeApplication.getInstance().isInit) {
							Thread initThread = new Thread(new Runnable() {
								public void run() {
									ControlCMD.getInstance().init();
								}
							});
							initThread.setPriority(Thread.MAX_PRIORITY);
							initThread.start();
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// token is read after the 2 s wait whether or not init has returned; a
						// value of 0 or less shows the dialog instead of opening the player.
						if (AeeApplication.getInstance().token > 0) {
							Intent intent2 = new Intent();
							intent2.setClass(getApplicationContext(),
									VideoPlayerActivity2.class);
							startActivity(intent2);
						} else {
							// The dialog is built and shown on the UI thread by posting to
							// mHandler, because this code runs on a worker thread.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									AlertDialog exitDialog = new AlertDialog.Builder(SeriesMainActivity.this).setTitle("Message")
											.setMessage("Please Connect WIFI Of Camera!").setNegativeButton("I Know", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int which) {
												}
											}).create();
									exitDialog.setCanceledOnTouchOutside(false);
									exitDialog.show();
								}
							});
							
						}
						hideMyProgress();
					};

				}).start();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.se_bt_gallery:
			if (!AeeApplication.getInstance().isConnect) {
				ControlCMD.getInstance();
				try {
					TimeUnit.MILLISECONDS.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ControlCMD.conThread != null)
					ControlCMD.conThread.addHandler(connectHandler);
			}
			// The button stays disabled while the background work runs, so repeated taps don't
			// start more downloads; both the error path and the success path enable it again.
			se_bt_gallery.setEnabled(false);
			new Thread(new Runnable() {
				public void run() {
					showMyProgress();
					Intent intent = new Intent();
					// When there is no connection, the download is skipped and the library screen
					// opens with the file list as it stands.
					if(AeeApplication.getInstance().isConnect){
					try {
						AeeApplication.getInstance().fileslist.clear();
						DownLoadFileThread downFiles = new DownLoadFileThread();
						downFiles.start();

						// Polls every 500 ms until isReadFinish becomes true.
						while (!AeeApplication.getInstance().isReadFinish) {
							Thread.sleep(500);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.post(new Runnable() {
							public void run() {
								se_bt_gallery.setEnabled(true);
							}
						});
						// On an exception the button is enabled again and the library screen is
						// not opened.
						return;
					}
					}
					intent.setClass(SeriesMainActivity.this,
							SelectSeriesLibraryActivity.class);
					mHandler.post(new Runnable() {
						public void run() {
							se_bt_gallery.setEnabled(true);
						}
					});
					hideMyProgress();
					startActivity(intent);
				};
			}).start();

			break;

		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	private void reFreshView() {
		boolean isConnecttxt = false;
		if (AeeApplication.getInstance().isConnect) {
			isConnecttxt = true;
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled on the UI thread.
	 */
	private Handler connectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// connection state changed
			if (msg.what == 32778) {
				reFreshView();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onPause() {
		// Removes mHandler from the libvlc EventHandler and connectHandler from conThread; any
		// exception is logged so that super.onPause, which removes mHandler from conThread, still
		// runs.
		try {

			EventHandler em = EventHandler.getInstance();
			em.removeHandler(this.mHandler);
			if (ControlCMD.conThread != null)
				ControlCMD.conThread.removeHandler(this.connectHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * Adds one dot per image. Every dot except the first gets a 10 dp left margin, and only the
	 * first starts enabled.
	 */
	private void initPoints() {
		ll_points.removeAllViews();
		for (int i = 0; i < drawableResId.length; i++) {
			View pointView = new ImageView(this);
			pointView.setBackgroundResource(R.drawable.pt_selector);
			pointView.setEnabled(false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DensityUtil.dp2px(mContext, 10);
			if (i != 0) {
				pointView.setLayoutParams(params);
			}
			ll_points.addView(pointView);
		}
		ll_points.getChildAt(0).setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ControlCMD.getInstance().disConnect();
		AeeApplication.getInstance().fileslist.clear();
	}
}
