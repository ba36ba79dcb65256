/*
 * Feeds a grid of media thumbnails from a list of FileAttr entries, choosing per item by file type
 * between a video thumbnail loaded through ImageLoader and an image loaded through the
 * application's BitmapUtils with a progress callback. Each tap either toggles the item's selected
 * flag, when select mode is on via setChangeToselect, or publishes a list to AeeApplication
 * (videoFiles or photoFiles) and opens the matching viewer activity with a start position. The
 * selected flag lives on the FileAttr objects themselves, so clearAllSelected and selectAll change
 * it on every entry and then redraw.
 */
package com.SELMETO.MediaPlus2.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.playback.ImageShowActivity;
import com.SELMETO.MediaPlus2.playback.InternetVideoActivity;
import com.SELMETO.MediaPlus2.utils.ImageLoader;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus2.widget.CircleProgressBar;
import com.SELMETO.MediaPlus3.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.util.List;

public class ImageAdapter extends BaseAdapter{
	private Context mContext;
	public List<FileAttr> files;
	/**
	 * True for files stored on the device: the loading drawable is set only then, and the callback
	 * keeps the progress ring hidden for them.
	 */
	private boolean isLocal;
	private BitmapDisplayConfig displayConfig;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	LayoutInflater inflater;
	/**
	 * Computed once here; the bitmap size cap is half of it and the video loader also receives it,
	 * while getView reads the width again for the cell layout.
	 */
	private int widthImgPixels;
	/**
	 * When true, taps toggle selection instead of opening a viewer.
	 */
	private boolean changeToselect;
	ImageLoader imageLoad = new ImageLoader();
	public ImageAdapter(Context mContext, List<FileAttr> files, boolean isLocal){
		this.mContext = mContext;
		this.files = files;
		this.isLocal = isLocal;
		//获取图片要显示的宽度
		widthImgPixels = PublicUtils.getImgWidth(mContext);
		
		displayConfig = new BitmapDisplayConfig();
		// Caps decoded images at half the display width in each dimension; for a width of 360 px
		// that is 180 by 180, so thumbnails are drawn scaled up to fill their square cell.
		BitmapSize size = new BitmapSize(widthImgPixels/2, widthImgPixels/2);
		displayConfig.setBitmapMaxSize(size);
		displayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(R.drawable.icon_aee));
		if(isLocal){
			displayConfig.setLoadingDrawable(mContext.getResources().getDrawable(R.drawable.loading));
		}
		// RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory but
		// dropping alpha.
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no items.
		if(files==null)return 0;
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
		
		// Rows are recycled: a view is inflated and its child views cached in a holder only the
		// first time, and later calls take the holder back from the tag.
		if (convertView == null) {

			holder = new ImageItemHolder();
			convertView = View.inflate(mContext, R.layout.activity_file_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.arc_hf_file_icon);
			holder.checked = (ImageView)convertView.findViewById(R.id.checked);
			holder.isVideo = (ImageView)convertView.findViewById(R.id.isVideo);
			holder.progressBar = (CircleProgressBar)convertView.findViewById(R.id.circleProgressbar);

			convertView.setTag(holder);
		} else {

			holder = (ImageItemHolder) convertView.getTag();
		}
		
		
		//寬高設置成螢幕一/一份
		FrameLayout.LayoutParams imgIconLay = (FrameLayout.LayoutParams) holder.icon.getLayoutParams();
		
		// Width and height both get the same pixel size, so every cell is square.
		imgIconLay.width =  imgIconLay.height = PublicUtils.getImgWidth(mContext);
		
		holder.icon.setLayoutParams(imgIconLay);
		
		//當前的圖片或視頻的請求地址
		String name = files.get(position).getName();
		String url = files.get(position).getUri();

		final String thisFileType = PublicUtils.thisFileType(name);
		
		if(thisFileType.equals("video/*")){
			
			holder.isVideo.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			// The checked overlay is stored as the icon's tag so the click listener can reach it
			// through v.getTag() without keeping the holder.
			holder.icon.setTag(holder.checked);
			
			imageLoad.loadImage(url, holder.icon,widthImgPixels);

			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In select mode the tap flips the entry's selected flag and shows or hides
					// the overlay to match, without a full redraw.
					if(changeToselect){
						files.get(position).setSelected(!files.get(position).isSelected());
						if(files.get(position).isSelected()){
							((ImageView)v.getTag()).setVisibility(View.VISIBLE);
						}else{
							((ImageView)v.getTag()).setVisibility(View.GONE);
						}
					}else{
						FileAttr file = files.get(position);
						Intent intent = new Intent(mContext, InternetVideoActivity.class);
						// A local entry is looked up by its uri in a list rebuilt from the
						// application's files by getSpecifiedFileAttr; a remote entry passes this
						// adapter's position directly, which relies on it matching the index in
						// the application's files list.
						if(file.isLocalFile()){
							//选中的项目是本地最新的视频列表中的，就需要在本地最新视频列表中取
							AeeApplication.getInstance().videoFiles = FileAttr.getSpecifiedFileAttr(AeeApplication.getInstance().files,1);
							int num = FileAttr.getPosition(file.getUri(), AeeApplication.getInstance().videoFiles);
							intent.putExtra("position", num);
						}else{
							//选中的项目是网络的列表的，就直接在files中进行取值
							AeeApplication.getInstance().videoFiles = AeeApplication.getInstance().files;
							intent.putExtra("position", position);
						}
						mContext.startActivity(intent);
					}
				}
			});

		}else if(thisFileType.equals("image/*")){
			
			holder.isVideo.setVisibility(View.GONE);

			// The callback drives this holder's progress ring and fades the bitmap in when loading
			// completes.
			AeeApplication.getInstance().getBitmapUtils().display(holder.icon, url,displayConfig,new CustomBitmapLoadCallBack(holder,isLocal));
			
			holder.icon.setTag(holder.checked);
			holder.icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(changeToselect){
						files.get(position).setSelected(!files.get(position).isSelected());
						if(files.get(position).isSelected()){
							((ImageView)v.getTag()).setVisibility(View.VISIBLE);
						}else{
							((ImageView)v.getTag()).setVisibility(View.GONE);
						}
					}else{
						Intent intent = new Intent(mContext, ImageShowActivity.class);
						FileAttr file = files.get(position);
						// Same lookup as the video branch, but the list goes to photoFiles and the
						// viewer is ImageShowActivity.
						if(file.isLocalFile()){
							//选中的项目是本地最新的图片列表中的，就需要在本地最新图片列表中取
							AeeApplication.getInstance().photoFiles = FileAttr.getSpecifiedFileAttr(AeeApplication.getInstance().files,0);
							int num = FileAttr.getPosition(file.getUri(), AeeApplication.getInstance().photoFiles);
							intent.putExtra("position", num);
						}else{
							//选中的项目是网络的列表的，就直接在files中进行取值
							AeeApplication.getInstance().photoFiles = AeeApplication.getInstance().files;
							intent.putExtra("position", position);
						}
						mContext.startActivity(intent);
					}
				}
			});
			
		}
		// Returning false leaves the long press unconsumed.
		holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		// Overlay state is reapplied from the data on every bind because a recycled view may still
		// show the previous item's check mark.
		if(files.get(position).isSelected()){
			holder.checked.setVisibility(View.VISIBLE);
		}else{
			holder.checked.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Ties one load to one row holder; for local files the ring stays hidden, for remote files it
	 * shows a waiting text, progress from 0, a percentage and a failure text.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		
		private boolean isLocal;
		private ImageItemHolder holder;
		
		public CustomBitmapLoadCallBack(ImageItemHolder holder,boolean isLocal) {
			this.holder = holder;
			this.isLocal = isLocal;
			if(isLocal){
				holder.progressBar.setVisibility(View.GONE);
			}
		}
		@Override
		public void onPreLoad(ImageView container, String uri,BitmapDisplayConfig config) {
			if(!isLocal){
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setShowInfo("Waiting.");
			}
			super.onPreLoad(container, uri, config);
		}
		@Override
		public void onLoadStarted(ImageView container, String uri,BitmapDisplayConfig config) {
			if(!isLocal){
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgressNotInUiThread(0);
			}
			super.onLoadStarted(container, uri, config);
		}
		@Override
		public void onLoadCompleted(ImageView container, String uri,Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			if(!isLocal){
				holder.progressBar.setVisibility(View.GONE);
			}
			// super is not called; the bitmap is shown through fadeInDisplay instead of the
			// default display.
			fadeInDisplay(container, bitmap);
		}

		@Override
		public void onLoading(ImageView container, String uri,BitmapDisplayConfig config, long total, long current) {
			if(!isLocal){
				// The percentage is computed in long before the int cast, so large byte counts
				// don't overflow: 512 of 2048 bytes gives 51200 / 2048 = 25.
				holder.progressBar.setProgressNotInUiThread((int) (current*100/total));
			}
		}
		@Override
		public void onLoadFailed(ImageView container, String uri,Drawable drawable) {
			if(!isLocal){
				holder.progressBar.setShowInfo("Failed.");
			}
			super.onLoadFailed(container, uri, drawable);
		}
	}

	/**
	 * Cross-fades from transparent to the bitmap over 500 ms, so the image appears gradually
	 * instead of popping in.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { 
						TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	
	public class ImageItemHolder{
		public ImageView icon;
		public ImageView checked;
		public CircleProgressBar progressBar;
		public ImageView isVideo;
	}


	public void setChangeToselect(boolean changeToselect) {
		this.changeToselect = changeToselect;
	}
	/**
	 * Both bulk methods return without change for a null list, set the flag on every FileAttr in
	 * place and call notifyDataSetChanged so getView redraws the checked overlays.
	 */
	public void clearAllSelected(){
		if(files == null){
			return;
		}
		for(FileAttr file : files){
			file.setSelected(false);
		}
		notifyDataSetChanged();
	}
	public void selectAll() {
		if(files == null){
			return;
		}
		for(FileAttr file : files){
			file.setSelected(true);
		}
		notifyDataSetChanged();
	}
}
