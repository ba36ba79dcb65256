// Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): how BitmapUtils decodes and shows one picture.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

	/** null: BitmapUtils decodes to the screen size. */
	private BitmapSize bitmapMaxSize;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;
	private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
	/** true: decode at full size, ignoring bitmapMaxSize. */
	private boolean showOriginal;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public boolean isShowOriginal() {
		return showOriginal;
	}

	public void setShowOriginal(boolean showOriginal) {
		this.showOriginal = showOriginal;
	}
}
