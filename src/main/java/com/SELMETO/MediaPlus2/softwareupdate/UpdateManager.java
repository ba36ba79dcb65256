/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the APK on a
 * background thread with a progress dialog, and hands the file to the system installer.
 * checkUpdate calls isUpdate, which fetches and parses an XML descriptor into mHashMap (keys
 * version, info, url, name) and compares its version with the installed versionCode; result 0
 * opens the notice dialog, which leads to the download dialog and thread. The thread and UI share
 * the progress, cancelUpdate and mSavePath fields and post messages to mHandler, which updates the
 * progress bar and starts installation. Results 1, 2 and 3 are reported through the InfoSend
 * callback.
 */
package com.SELMETO.MediaPlus2.softwareupdate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.utils.BadgeUtil;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus3.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateManager {

	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 版本信息 */
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private volatile boolean cancelUpdate = false;

	private Context mContext;
	/* 更新进度条 */
	private ProgressBar mProgress;
	/**
	 * Bound in showDownloadDialog and written only from mHandler, so DOWNLOAD messages must not
	 * arrive before that dialog is built.
	 */
	private TextView mProgress_text;

	private DialogView dialogView, dialogView1, dialogView2;

	/** 是否显示更新提示 */
	public boolean isShow = true;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * UpdateManager must be created on the UI thread for progress updates and installApk to run
	 * there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				// Example: progress 42 shows "42%".
				mProgress_text.setText(progress + "%");
				break;
			case DOWNLOAD_FINISH:
				// 安装文件
				installApk();
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 * 
	 * @param type
	 *            为true时，无更新也提示
	 */
	public void checkUpdate(boolean type) {
		try {
			// Each comparison calls isUpdate again, so each branch test does its own fetch and
			// parse. Result 0 shows the prompt only while isShow is true and sets the badge to 1;
			// result 1 toasts only when type is true, then notifies the callback and clears the
			// badge; 2 and 3 notify the callback, and 3 also toasts an error.
			if (isUpdate() == 0&&isShow) {// 升级;
				showNoticeDialog();
				BadgeUtil.setBadgeCount(mContext, 1);
			} 
			else if (isUpdate() == 1) {// 未更新时
				if (type) {
					MyToast.show(mContext, R.string.soft_update_no);
				}
				infosend.info(1);
				BadgeUtil.resetBadgeCount(mContext);
			}
			else if(isUpdate() == 2){
				infosend.info(2);//获取URL失败
			}
			else if(isUpdate() == 3){
				MyToast.show(mContext, R.string.unknow_err);
				infosend.info(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the callback before checking so the result reaches infoSend; show is passed on as
	 * type.
	 */
	public void checkUpdateCallback(InfoSend infoSend, boolean show) {
		this.setInfoSendListenner(infoSend);
		this.checkUpdate(show);
	}
	
	/**
	 * Checks with the no-update toast enabled, keeping whatever callback was set earlier.
	 */
	public void checkUpdateCallback() {
		this.checkUpdate(true);
	}

	/**
	 * Receives 1, 2 or 3 from checkUpdate, which calls it without a null test, so it must be set
	 * before such a result arrives.
	 */
	private InfoSend infosend;

	/** 回调监听 */
	public interface InfoSend {
		/**
		 * 
		 * @param mInt
		 *            检测结果类型
		 */
		public void info(int mInt);
	}

	/** 设置回调监听 */
	public void setInfoSendListenner(InfoSend send) {
		this.infosend = send;
	}

	/**
	 * 检查软件是否有更新版本
	 * 
	 * @return 0需要更新，1无需更新，2获取URL失败，3解析失败
	 */
	public int isUpdate() {
		// A parse exception gives 3; any other exception, including from the connection or a
		// missing or non-numeric version entry, gives 2; a null map gives 1. Example: installed
		// versionCode 12 with server version "13" gives 0, and "12" gives 1.
		try {
			// 获取当前软件版本
			int versionCode = getVersionCode(mContext);// 版本号
			// 获取服务器上的版本信息
			InputStream inStream = getContent(Constants.URL_UPLOAD_APP,"utf-8");
			// 解析XML文件
			ParseXmlService service = new ParseXmlService();
			try {
				mHashMap = service.parseXml(inStream);
			} catch (Exception e) {
				e.printStackTrace();
				return 3;//未获取到信息
			} finally {
				closeQuietly(inStream);
			}
			if (null != mHashMap) {
				int serviceCode = Integer.valueOf(mHashMap.get("version"));

				// 版本判断
				if (serviceCode > versionCode) {
					return 0;//需要更新
				}else {
					return 1;//无需更新
				}
			} else {
				return 1;//无需更新
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 2;//获取URL失败
		}
	}

	/**
	 * 获取数据信息
	 */
	public static InputStream getContent(String url, String encode)
			throws Exception {
		// Sends a GET with a 6-second read timeout and returns the body stream only for HTTP 200,
		// otherwise null; the caller owns the stream and closes it.
		URL mURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
		conn.setRequestMethod("GET");
		conn.setReadTimeout(6000);
		if (conn.getResponseCode() == 200) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 获取当前程序版本号
	 * 
	 * @param context
	 * @return
	 */
	private int getVersionCode(Context context) {	
		// Falls back to 0 if the lookup fails, which makes any server version of 1 or more count
		// as newer.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取本地版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		// Returns "1.0" only when the package is not found; otherwise the manifest versionName is
		// returned as is.
		String name = "1.0";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		dialogView1 = new DialogView(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either button closes the prompt; only ok goes on to the download dialog.
				dialogView1.cancel();
				
				switch (v.getId()) {
				case R.id.dialog_button_ok:
					// 显示下载对话框
					showDownloadDialog();
					break;

				default:
					break;
				}
			}
		}, 1, R.string.soft_update_title, R.string.network_err1);
		// The constructor's info text is replaced at once by the prompt text plus the server's
		// info entry, so mHashMap must already be filled by isUpdate.
		dialogView1.setTitle(R.string.soft_update_title);
		String string = mContext.getResources().getString(
				R.string.soft_update_info)
				+ "\n" + mHashMap.get("info");
		dialogView1.setInfo(string);
		dialogView1.setOkString(R.string.soft_update_updatebtn);
		dialogView1.setCancelString(R.string.soft_update_later);		
	}

	@SuppressLint("InflateParams")
	private void showDownloadDialog() {
		// 构造软件下载对话框
		// 给下载对话框设置布局
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mProgress_text = (TextView) view
				.findViewById(R.id.update_progress_textView);

		// Mode 3 shows only the cancel button; the download starts immediately after the dialog is
		// shown.
		dialogView2 = new DialogView(mContext, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView2.cancel();
				
				switch (v.getId()) {
				// 取消下载
				case R.id.dialog_button_cancel:
					// cancelUpdate is volatile so this UI-thread write is seen by the download
					// thread, which checks it after each chunk it writes.
					cancelUpdate = true;
					break;

				case R.id.dialog_button_ok:
					cancelUpdate = true;
					break;

				default:
					break;
				}

			}
		}, view, 3, R.string.soft_updating);
		
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		// 启动新线程下载软件
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 * 
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// Set here, before installApk can run, because installApk resolves the file from
				// mSavePath.
				mSavePath = Constants.DOWNLOAD_PATH;
				URL url = new URL(mHashMap.get("url"));
				// 创建连接
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				// 创建输入流
				is = conn.getInputStream();

				File file = new File(mSavePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdirs();
				}
				// resolveApkFile rejects a null name or one whose canonical path leaves the save
				// directory, so the server's name can only place the file inside DOWNLOAD_PATH.
				File apkFile = resolveApkFile(mSavePath, mHashMap.get("name"));
				if (apkFile == null) {
					is.close();
					throw new IOException("Invalid apk file name");
				}

				// If the server reports a length and a file at least that long already exists, the
				// download is skipped and installation starts. Example: a 5,000,000-byte file on
				// disk with a content length of 5,000,000 is reused.
				if (length > 0 && apkFile.exists()) {
					if (apkFile.length() > length
							|| apkFile.length() == length) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						dialogView2.dismiss();
						return;
					}
				}
				fos = new FileOutputStream(apkFile);

				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];
				// 写入到文件中
				do {
					// Progress is count/length as a percent, e.g. 512,000 of 1,024,000 bytes gives
					// 50. A read of zero or fewer bytes posts DOWNLOAD_FINISH and ends the loop; a
					// cancel stops after the current chunk, leaving a partial file and posting no
					// finish message.
					int numread = is.read(buf);
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD);
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					// 写入文件
					fos.write(buf, 0, numread);
				} while (!cancelUpdate);// 点击取消就停止下载.
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// After this cleanup the progress dialog is dismissed, following success, cancel
				// or a caught URL or I/O error.
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// 取消下载对话框显示
			dialogView2.dismiss();
		}
	}

	/**
	 * 取得保存目录下的apk文件，文件不在该目录内时返回null
	 */
	private static File resolveApkFile(String dir, String name) {
		// Canonical paths resolve .. segments and symbolic links before the prefix test, and the
		// trailing separator keeps a sibling such as /dl2 from passing as inside /dl. Example: dir
		// /sdcard/dl with name ../x.apk resolves to /sdcard/x.apk, which lacks /sdcard/dl/, so
		// null is returned.
		if (name == null) {
			return null;
		}
		File base = new File(dir);
		File target = new File(base, name);
		try {
			String basePath = base.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			if (!target.getCanonicalPath().startsWith(prefix)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return target;
	}

	/**
	 * Closes a non-null stream and logs instead of throwing, so it can run in finally blocks after
	 * an earlier close.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取SD路径
	 */
	public static String getSDPath() {
		// Uses the external storage root when it is mounted, otherwise the download cache
		// directory.
		String sDir;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sDir = Environment.getExternalStorageDirectory().toString();// 获取跟目录
		} else {
			sDir = Environment.getDownloadCacheDirectory().toString();
		}
		return sDir;
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Resolves the file again under the same directory check and does nothing if it is
		// missing.
		File apkfile = resolveApkFile(mSavePath, mHashMap.get("name"));
		if (apkfile == null || !apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		String fileName = "file://" + apkfile.toString();
		Uri fileUri = Uri.parse(fileName);
		i.setDataAndType(fileUri, "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
