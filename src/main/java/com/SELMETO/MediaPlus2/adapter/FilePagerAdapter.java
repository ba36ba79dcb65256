/*
 * Pages through FileAttr entries, loading each image from its URI into a zoomable PhotoView
 * through the application's xUtils BitmapUtils. CustomBitmapLoadCallBack ties each load to the
 * page's own CircleProgressBar, showing a waiting, percentage or failed state, and on success
 * hides the bar and fades the bitmap in. Pages are created and removed as the pager needs them,
 * and each page view itself is the key returned to the pager.
 */
package com.SELMETO.MediaPlus2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.photoview.PhotoView;
import com.SELMETO.MediaPlus2.widget.CircleProgressBar;
import com.SELMETO.MediaPlus3.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.util.List;

public class FilePagerAdapter extends PagerAdapter {
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);
    LayoutInflater inflater;
    private List<FileAttr> files;
    private Context mContext;
    private String url;

    /**
     * One callback per page, so progress updates reach only that page's bar.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        private CircleProgressBar progress;

        public CustomBitmapLoadCallBack(CircleProgressBar circleProgressBar) {
            this.progress = circleProgressBar;
        }

        public void onPreLoad(ImageView imageView, String str, BitmapDisplayConfig bitmapDisplayConfig) {
            this.progress.setVisibility(0);
            this.progress.setShowInfo("Waiting.");
            super.onPreLoad(imageView, str, bitmapDisplayConfig);
        }

        public void onLoadStarted(ImageView imageView, String str, BitmapDisplayConfig bitmapDisplayConfig) {
            this.progress.setVisibility(0);
            this.progress.setProgressNotInUiThread(0);
            super.onLoadStarted(imageView, str, bitmapDisplayConfig);
        }

        public void onLoading(ImageView imageView, String str, BitmapDisplayConfig bitmapDisplayConfig, long j, long j2) {
            // Multiplies in long before dividing so large byte counts keep precision and cannot
            // overflow: j at 2000 and j2 at 500 give 25.
            this.progress.setProgressNotInUiThread((int) ((j2 * 100) / j));
        }

        /**
         * The super call is left out because fadeInDisplay sets the image itself.
         */
        public void onLoadCompleted(ImageView imageView, String str, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
            this.progress.setVisibility(8);
            FilePagerAdapter.this.fadeInDisplay(imageView, bitmap);
        }

        /**
         * The bar stays visible with the failure text while the default handling runs.
         */
        public void onLoadFailed(ImageView imageView, String str, Drawable drawable) {
            this.progress.setShowInfo("Failed.");
            super.onLoadFailed(imageView, str, drawable);
        }
    }

    public FilePagerAdapter(List<FileAttr> list, Context context) {
        this.files = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(this.mContext);
    }

    public int getCount() {
        List<FileAttr> list = this.files;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * instantiateItem returns the page view as its key, so identity is the test.
     */
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public View instantiateItem(ViewGroup viewGroup, int i) {
        View inflate = this.inflater.inflate(R.layout.item_pager_image, null);
        CircleProgressBar circleProgressBar = (CircleProgressBar) inflate.findViewById(R.id.circleProgressbar);
        PhotoView photoView = (PhotoView) inflate.findViewById(R.id.photoView);
        this.files.get(i).getName();
        String uri = this.files.get(i).getUri();
        // The load runs through the shared BitmapUtils, and the callback reports progress into
        // this page's bar.
        AeeApplication.getInstance().getBitmapUtils().display(photoView, uri, new CustomBitmapLoadCallBack(circleProgressBar));
        // Width and height -1 are MATCH_PARENT, so each page fills the pager.
        viewGroup.addView(inflate, -1, -1);
        return inflate;
    }

    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    /**
     * The default result keeps existing pages in place when notifyDataSetChanged is called, so
     * changed data shows only on newly created pages.
     */
    public int getItemPosition(Object obj) {
        return super.getItemPosition(obj);
    }

    /**
     * Cross-fades from transparent to the bitmap over 500 ms instead of the image appearing at
     * once.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
}
