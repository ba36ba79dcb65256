/*
 * Shows thumbnails for remote files in square cells, loading images from Constants.AMBA_URL plus
 * the file name through the application's BitmapUtils and fading each in when it arrives.
 * Non-image entries get an empty icon, and there is no selection or click handling.
 */
package com.SELMETO.MediaPlus2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus3.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class RemoteFileAdapter extends BaseAdapter{
	private Context mContext;
	public List<FileAttr> files;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);

	public RemoteFileAdapter(Context mContext, List<FileAttr> files){
		this.mContext = mContext;
		this.files = files;
		// These calls set defaults on the BitmapUtils returned by the application rather than on a
		// per-adapter config, so they apply to later display calls made on that object: the same
		// icon while loading and on failure, and RGB_565 bitmaps.
		AeeApplication.getInstance().getBitmapUtils().configDefaultLoadingImage(R.drawable.icon_aee);
		AeeApplication.getInstance().getBitmapUtils().configDefaultLoadFailedImage(R.drawable.icon_aee);
		AeeApplication.getInstance().getBitmapUtils().configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	@Override
	public int getCount() {
		// The list must not be null here; its size is read directly.
		return files.size();
	}

	@Override
	public Object getItem(int arg0) {
		return files.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageItemHolder holder;
		if (convertView == null) {

			holder = new ImageItemHolder();
			convertView = View.inflate(mContext, R.layout.activity_file_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.arc_hf_file_icon);
			holder.checked = (ImageView)convertView.findViewById(R.id.checked);
			holder.isVideo = (ImageView)convertView.findViewById(R.id.isVideo);

			convertView.setTag(holder);
		} else {

			holder = (ImageItemHolder) convertView.getTag();
		}
		//寬高設置成螢幕一/一份
		FrameLayout.LayoutParams imgIconLay = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
		// Read on every bind and used for both dimensions, so each cell is square.
		int widthImgPixels = PublicUtils.getImgWidth(mContext);
		imgIconLay.width =  imgIconLay.height = widthImgPixels;
		holder.icon.setLayoutParams(imgIconLay);
				
		//當前的圖片或視頻的請求地址
		String name = files.get(position).getName();
		// The request address is built from the name alone; the entry's own uri is not used.
		String url = Constants.AMBA_URL + name;
		
		String thisFileType = PublicUtils.thisFileType(name);
		
		// only images get a thumbnail loaded here
		if(!thisFileType.equals("video/*") && thisFileType.equals("image/*")){
			
			AeeApplication.getInstance().getBitmapUtils().display(holder.icon, url,new CustomBitmapLoadCallBack(holder));

		} else {
			// Clearing the drawable keeps a recycled cell from showing the thumbnail of the item
			// it held before.
			holder.icon.setImageDrawable(null);
		}
		
		return convertView;
	}

	/**
	 * Only completion and progress are overridden; the other callbacks keep their default
	 * behaviour.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private final ImageItemHolder holder;
		
		public CustomBitmapLoadCallBack(ImageItemHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}

		/**
		 * Empty body, so no progress is reported for these loads.
		 */
		@Override
		public void onLoading(ImageView container, String uri,BitmapDisplayConfig config, long total, long current) {}
	}

	/**
	 * Fades from transparent to the loaded bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { 
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	class ImageItemHolder{
		ImageView icon;
		ImageView checked;
		ImageView isVideo;
	}
}
