package com.SELMETO.MediaPlus2.aeezone.activity;

import java.util.List;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Full-screen viewer of the gallery's files: opened with "position" and "fromWhere" (camera_lib
 * shows the camera's files by their HTTP address, the part of the uri before "@@"; local_lib the
 * files of the gallery folder). Swiping moves between them; a tap on a video plays or pauses it.
 */
public class ShowPicOrVideoActivity extends Activity {

	private List<FileAttr> files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean camera = "camera_lib".equals(getIntent().getStringExtra("fromWhere"));
		files = camera ? AeeApplication.getInstance().filesAee : AeeApplication.getInstance().localFiles;
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(0xFF000000);
		pager.setAdapter(new FilesAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}

	String getAddress(int position) {
		FileAttr file = files.get(position);
		if (file.isLocalFile()) {
			return "file://" + file.getUri();
		}
		String uri = file.getUri().split("@@")[0];
		// the Series camera library keeps the folder's address and the name apart
		return uri.endsWith("/") ? uri + file.getName() : uri;
	}

	private class FilesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return files == null ? 0 : files.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String address = getAddress(position);
			View view;
			if (address.toUpperCase().endsWith(".JPG")) {
				PhotoView photo = new PhotoView(ShowPicOrVideoActivity.this);
				ImageLoader.getInstance().displayImage(address, photo);
				view = photo;
			} else {
				final VideoView video = new VideoView(ShowPicOrVideoActivity.this);
				video.setVideoPath(address);
				video.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (video.isPlaying()) {
							video.pause();
						} else {
							video.start();
						}
					}
				});
				view = video;
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
