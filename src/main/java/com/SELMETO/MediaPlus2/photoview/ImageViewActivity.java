/*
 * Shows one camera photo full screen and lets the user delete it on the camera. The image URL and
 * name come from the launching intent. The photo loads through the application's BitmapUtils, and
 * the callback drives a circular progress bar and fades the bitmap in. Deleting asks for
 * confirmation, then sends a delete command for the folder path plus the name. On success it
 * removes the item from the playback list, refreshes the cached "get_dv_fs" setting and closes the
 * activity.
 */
package com.SELMETO.MediaPlus2.photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.playback.PlayBackActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.softwareupdate.DialogView;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.widget.CircleProgressBar;
import com.SELMETO.MediaPlus3.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.HashMap;

public class ImageViewActivity extends MuviBaseActivity {

	private DialogView dialogView1;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);

	private String fileURL = null;
	private String curname;
	private ImageView btdown, btdelete;
	/**
	 * Static and overwritten in each onCreate from the intent URL, so the value is shared by all
	 * instances.
	 */
	private static String delPath = "DCIM/100MEDIA/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);

		fileURL = getIntent().getStringExtra("fileURL");
		// Takes 14 characters from "DCIM": ".../DCIM/100MEDIA/IMG.JPG" gives "DCIM/100MEDIA/". The
		// URL must contain "DCIM" followed by at least 10 more characters, or substring throws.
		delPath = fileURL.substring(fileURL.indexOf("DCIM"),
				fileURL.indexOf("DCIM") + 14);
		curname = getIntent().getStringExtra("fileName");
		setTitleText(curname);
		CircleProgressBar cpbar = (CircleProgressBar) findViewById(R.id.circleProgressbard);
		PhotoView image01 = (PhotoView) findViewById(R.id.photoViewd);
		AeeApplication.getInstance().getBitmapUtils().display(image01,fileURL,new CustomBitmapLoadCallBack(cpbar));
	}

	/**
	 * Mirrors the load's states on the progress bar: "Waiting.", a 0–100 percentage, hidden when
	 * done, "Failed." on error.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

		private CircleProgressBar progress;

		public CustomBitmapLoadCallBack(CircleProgressBar progressBar) {
			progress = progressBar;
		}

		@Override
		public void onPreLoad(ImageView imageView, String url, BitmapDisplayConfig config) {
			progress.setVisibility(View.VISIBLE);
			progress.setShowInfo("Waiting.");
			super.onPreLoad(imageView, url, config);
		}

		@Override
		public void onLoadStarted(ImageView imageView, String url, BitmapDisplayConfig config) {
			progress.setVisibility(View.VISIBLE);
			progress.setProgressNotInUiThread(0);
			super.onLoadStarted(imageView, url, config);
		}

		@Override
		public void onLoading(ImageView imageView, String url, BitmapDisplayConfig config, long total, long current) {
			// Computed in long before the cast, so large sizes don't overflow: 512 of 2048 bytes
			// gives 25.
			progress.setProgressNotInUiThread((int) (current * 100 / total));
		}

		@Override
		public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			progress.setVisibility(View.GONE);
			// super is not called here; fadeInDisplay shows the bitmap instead.
			fadeInDisplay(imageView, bitmap);
		}

		@Override
		public void onLoadFailed(ImageView imageView, String url, Drawable drawable) {
			progress.setShowInfo("Failed.");
			super.onLoadFailed(imageView, url, drawable);
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * Cross-fades from a shared transparent layer to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[]{
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap)
				});
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_image:
				disDialog();
				break;
			default:
				break;
		}
		// super runs for every click, including delete_image.
		super.onClick(v);
	}

	private void disDialog() {
		dialogView1 = new DialogView(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button first dismisses the dialog; only OK goes on to delete.
				dialogView1.cancel();
				switch (v.getId()) {
					case R.id.dialog_button_ok:
						// 确认删除
						try {
							// For example "DCIM/100MEDIA/" + curname.
							SendMsg dmsg = new SendMsg(Constants.AMBA_DEL_FILE,delPath + curname, null);
							ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
								@Override
								public void returnInfo(Object info) {
									ReceiveMsg rm = (ReceiveMsg) info;
									// A null reply does nothing: no toast and no finish.
									if (rm != null) {
										if (rm.getRval() >= 0) {
											MyToast.showInfo(R.string.success, true);
											mHandler.post(new Runnable() {

												@Override
												public void run() {
													PlayBackActivity.delItem(curname);
												}
											});
											// Re-queries the file system setting after a
											// successful delete and caches it as a string under
											// "get_dv_fs".
											SendMsg cmd = new SendMsg("文件系统信息 ",Constants.AMBA_GET_SETTING, null,"get_dv_fs", 21);
											ReceiveMsg rm1 = ControlCMD.getInstance().cmd(cmd);
											if (rm1 != null) {
												if (rm1.getRval() >= 0) {
													if(AeeApplication.getInstance().cameraSettingMap != null){
														AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", rm1.getParam().toString());
													} else {
														// The map is created when it is absent, so the value
														// is always stored.
														AeeApplication.getInstance().cameraSettingMap = new HashMap<>();
														AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", rm1.getParam().toString());
													} 	
												}
											}
											// Runs after any successful delete, even if the file
											// system refresh failed.
											finish();
										} else {
											MyToast.showInfo(R.string.failed,true);
										}
									}
								}
							}, dmsg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
		}, 1, R.string.aler_info, R.string.delete_info);
		dialogView1.setOkString(R.string.yes);
		dialogView1.setCancelString(R.string.no);
	}
}
