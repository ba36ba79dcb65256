// Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): HttpUtils.download over HttpURLConnection, callbacks posted to the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	/** Shared by every HttpUtils, as in xUtils 2; configRequestThreadPoolSize resizes it. */
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/** At most one progress report per second, besides the first and the last. */
	private static final long PROGRESS_RATE = 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	static {
		POOL.allowCoreThreadTimeOut(true);
	}

	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize > 0) {
			synchronized (POOL) {
				if (threadPoolSize > POOL.getMaximumPoolSize()) {
					POOL.setMaximumPoolSize(threadPoolSize);
					POOL.setCorePoolSize(threadPoolSize);
				} else {
					POOL.setCorePoolSize(threadPoolSize);
					POOL.setMaximumPoolSize(threadPoolSize);
				}
			}
		}
		return this;
	}

	/**
	 * Downloads url into the file target (its folders are made). With autoResume and an existing
	 * target, only the missing bytes are asked for (Range); a server that answers 200 instead of
	 * 206 sends the whole file again, which replaces the old one. autoRename is not supported (the
	 * code passes false).
	 */
	public void download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		POOL.execute(new Runnable() {

			@Override
			public void run() {
				post(new Runnable() {

					@Override
					public void run() {
						callBack.onStart();
					}
				});
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					long have = autoResume && file.isFile() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int code = conn.getResponseCode();
					if (code >= 300) {
						throw new HttpException(code, conn.getResponseMessage());
					}
					boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
					long current = append ? have : 0;
					long length = conn.getContentLengthLong();
					long total = length < 0 ? -1 : length + current;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						progress(callBack, total, current);
						long last = System.currentTimeMillis();
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - last >= PROGRESS_RATE) {
								last = now;
								progress(callBack, total, current);
							}
						}
						out.flush();
						progress(callBack, total, current);
					} finally {
						out.close();
						in.close();
					}
					final ResponseInfo<File> info = new ResponseInfo<File>(file);
					post(new Runnable() {

						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (HttpException e) {
					failure(callBack, e);
				} catch (IOException e) {
					failure(callBack, new HttpException(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private void progress(final RequestCallBack<File> callBack, final long total, final long current) {
		// The callers divide by total, so nothing is reported while the length is unknown.
		if (total <= 0) {
			return;
		}
		post(new Runnable() {

			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void failure(final RequestCallBack<File> callBack, final HttpException e) {
		final String msg = e.getMessage();
		post(new Runnable() {

			@Override
			public void run() {
				callBack.onFailure(e, msg);
			}
		});
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}
}
