// Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): the callbacks of HttpUtils.download, all run on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** total is the whole length in bytes (what was already on disk included), current the bytes present so far. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
