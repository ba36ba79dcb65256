// Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry): BitmapUtils shows a picture from a URL or file path in a view, on Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

/**
 * Each BitmapUtils has its own ImageLoader (not the app-wide ImageLoader.getInstance()), with a
 * memory cache and a disk cache under diskCachePath of the given sizes, made at the first use, so
 * configThreadPoolSize must come before it. Only downloaded pictures go into the disk cache; file
 * paths are decoded from the file each time they are not in the memory cache. A view that gets a
 * new display() before the last one ended gets no callback for the old one.
 */
public class BitmapUtils {

	private final Context context;
	private final String diskCachePath;
	private final int memoryCacheSize;
	private final int diskCacheSize;
	private int threadPoolSize = 3;
	private boolean diskCacheEnabled = true;
	private boolean memoryCacheEnabled = true;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
	private ImageLoader loader;

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this.context = context;
		this.diskCachePath = diskCachePath;
		this.memoryCacheSize = memoryCacheSize;
		this.diskCacheSize = diskCacheSize;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDefaultShowOriginal(boolean showOriginal) {
		defaultDisplayConfig.setShowOriginal(showOriginal);
		return this;
	}

	public BitmapUtils configThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.setBitmapConfig(config);
		return this;
	}

	public <T extends View> void display(T container, String uri, DefaultBitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	/** uri is an http(s) URL, a file:// URI or an absolute file path; null config: the defaults. */
	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
			final DefaultBitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
		callBack.onPreLoad(container, uri, config);
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		String source = uri.startsWith("/") ? "file://" + uri : uri;
		boolean remote = source.startsWith("http://") || source.startsWith("https://");
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(memoryCacheEnabled)
				.cacheOnDisk(diskCacheEnabled && remote)
				.bitmapConfig(config.getBitmapConfig())
				.imageScaleType(config.isShowOriginal() ? ImageScaleType.NONE : ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new BitmapDisplayer() {

					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						BitmapLoadFrom from = loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
								: loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
						callBack.onLoadCompleted(container, uri, bitmap, config, from);
					}
				}).build();
		// The callbacks show the picture, so the view is handed to the loader only to know when it
		// is reused for another picture.
		ImageAware target = new ViewAware(container, false) {

			@Override
			protected void setImageDrawableInto(Drawable drawable, View view) {
			}

			@Override
			protected void setImageBitmapInto(Bitmap bitmap, View view) {
			}
		};
		getLoader().displayImage(source, target, options, targetSize(config), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				callBack.setDrawable(container, config.getLoadingDrawable());
				callBack.onLoadStarted(container, uri, config);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			}
		}, new ImageLoadingProgressListener() {

			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				callBack.onLoading(container, uri, config, total, current);
			}
		});
	}

	/** The downloaded copy of uri in the disk cache, or null. */
	public File getBitmapFileFromDiskCache(String uri) {
		File file = getLoader().getDiskCache().get(uri);
		return file != null && file.exists() ? file : null;
	}

	public void pauseTasks() {
		getLoader().pause();
	}

	public void resumeTasks() {
		getLoader().resume();
	}

	/** The decode size: the config's maximum size, or the screen size when it has none. */
	private ImageSize targetSize(BitmapDisplayConfig config) {
		BitmapSize max = config.getBitmapMaxSize();
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
			return new ImageSize(max.getWidth(), max.getHeight());
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new ImageSize(dm.widthPixels, dm.heightPixels);
	}

	private synchronized ImageLoader getLoader() {
		if (loader == null) {
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(threadPoolSize)
					.memoryCache(new LruMemoryCache(memoryCacheSize));
			try {
				builder.diskCache(new LruDiskCache(new File(diskCachePath), new Md5FileNameGenerator(), diskCacheSize));
			} catch (IOException e) {
				// The folder can't be used: the loader's default disk cache (in the app's cache
				// folder) is used instead.
				e.printStackTrace();
			}
			loader = new ImageLoader() {
			};
			loader.init(builder.build());
		}
		return loader;
	}
}
