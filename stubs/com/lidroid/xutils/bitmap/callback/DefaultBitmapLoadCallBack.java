// Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): the steps of one BitmapUtils.display, all called on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Order: onPreLoad, onLoadStarted, onLoading (only while a picture is downloaded), then
 * onLoadCompleted or onLoadFailed.
 */
public class DefaultBitmapLoadCallBack<T extends View> {

	public void onPreLoad(T container, String uri, BitmapDisplayConfig config) {
	}

	public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
	}

	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	/** Shows the bitmap. */
	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		setDrawable(container, new BitmapDrawable(container.getResources(), bitmap));
	}

	/** Shows the configured failure picture (drawable may be null). */
	public void onLoadFailed(T container, String uri, Drawable drawable) {
		setDrawable(container, drawable);
	}

	/** The picture of an ImageView, the background of any other view. */
	public void setDrawable(T container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}
}
