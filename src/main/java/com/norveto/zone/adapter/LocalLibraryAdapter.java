/*
 * Supplies a GridView of local photo and video files, drawing each cell's thumbnail, play icon and
 * selection marks. Thumbnails come from two caches: an in-memory LruCache keyed by file path and a
 * DiskLruCache keyed by the path's MD5. On a miss they are built from the file, as a scaled image
 * or a video frame, and written to both caches. DownloadBitmapAsyncTask does this work off the UI
 * thread and then finds its ImageView by the path tag. getView starts a task for each bound cell
 * until the grid first comes to rest; after that, only the visible range loads, when scrolling
 * stops.
 */
package com.norveto.zone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.Md5Utils;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.Activity.AeeS91LocalLibraryActivity;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class LocalLibraryAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context;
    /**
     * One file path per cell; index i must match bean_list index i, which holds that file's
     * selection state.
     */
    private ArrayList<String> libFileList;
    private GridView gridView;
    private LruCache<String, Bitmap> mLruCache;
    private DiskLruCache diskLruCache;
    /**
     * Tasks started by getView and loadBitmaps, kept so cancelAllTasks can cancel them.
     */
    public HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount;
    private boolean isFirstEnterThisActivity = true;
    private ICatchFrameBuffer frameBuffer;
    /**
     * Static, so once the first idle scroll sets it, it stays true for every adapter in the
     * process and getView starts no more tasks.
     */
    public static boolean isInit = false;
    private ArrayList<FileAttr> bean_list;

    public LocalLibraryAdapter(Context context, ArrayList<String> libFileList, GridView gridView, ArrayList<FileAttr> bean_list) {
        this.context = context;
        this.libFileList = libFileList;
        this.gridView = gridView;
        this.bean_list = bean_list;
        gridView.setOnScrollListener(this);
        createDiskLruCache();
        mDownloadBitmapAsyncTaskHashSet = new HashSet<>();
        // The memory cache gets one eighth of the heap limit, counted in bytes through sizeOf; for
        // example, a 256 MB limit gives a 32 MB cache.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * 创建一个diskLruCache实例
     */
    private void createDiskLruCache() {
        File cacheDir = SortFiles.getDiskCacheDir(context, "videoThumbnailCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Opened with the app version, one value per entry (stream index 0 in the task) and a 10
        // MB cap. If open throws, diskLruCache stays null and the task skips the disk cache.
        int versionCode = AppUtil.getAppVersion(context);
        int valueCount = 1;
        long maxSize = 10 * 1024 * 1024;
        try {
            diskLruCache = DiskLruCache.open(cacheDir, versionCode, valueCount, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return libFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String picPath = libFileList.get(position);
        ViewHolder hod;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_library, null);
            hod = new ViewHolder();
            hod.iv_selected = (ImageView) convertView.findViewById(R.id.item_selected_iv);
            hod.iv_selectedpre = (ImageView) convertView.findViewById(R.id.item_selectedpre_iv);
            hod.iv_content = (ImageView) convertView.findViewById(R.id.item_content_iv);
            hod.mIv_play=(ImageView)convertView.findViewById(R.id.iv_play);
            convertView.setTag(hod);
        } else {
            hod = (ViewHolder) convertView.getTag();
        }
        // The path tag lets findViewWithTag find this ImageView later; rebinding a recycled cell
        // changes the tag, so results for its old path no longer reach it.
        hod.iv_content.setTag(picPath);

        // Only .jpg, .JPG, .png and .PNG count as pictures; any other name gets the play icon and
        // takes the video path in the task.
        if (picPath.endsWith(".jpg")||picPath.endsWith(".JPG")||picPath.endsWith(".png")||picPath.endsWith(".PNG"))
        {
            hod.mIv_play.setVisibility(View.GONE);
        }
        else
        {
            hod.mIv_play.setVisibility(View.VISIBLE);
        }

        // Selection marks appear only while the library activity is in select state; the filled
        // mark follows bean_list at the same position.
        if (AeeS91LocalLibraryActivity.isSelectState) {
            hod.iv_selectedpre.setVisibility(View.VISIBLE);
            if (bean_list.get(position).isSelected()) {
                hod.iv_selected.setVisibility(View.VISIBLE);
            } else {
                hod.iv_selected.setVisibility(View.GONE);
            }

        } else {
            hod.iv_selectedpre.setVisibility(View.GONE);
            hod.iv_selected.setVisibility(View.GONE);
        }

        // Before isInit is set, every bind starts a task, so the first screen loads without
        // waiting for a scroll; binding the same path again starts another task.
        if (!isInit) {
            DownloadBitmapAsyncTask task = new DownloadBitmapAsyncTask();
            mDownloadBitmapAsyncTaskHashSet.add(task);
            task.execute(picPath);
        }
        return convertView;
    }

    /**
     * 将bmp放入内存缓存中（内存缓存已存在不相应的存在）
     *
     * @param key    url
     * @param bitmap 要放入的图片
     */
    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a key; a later one for the same key is dropped.
        if (null == getBitmapFromLruCache(key)) {
            mLruCache.put(key, bitmap);
        }

    }

    /**
     * 通过url获取对应的bitmap
     *
     * @param key url
     * @return 对应的bitmap，若没有，则返回为null
     */
    public Bitmap getBitmapFromLruCache(String key) {
        if (null == mLruCache) {
            return null;
        } else {
            return mLruCache.get(key);
        }
    }

    /**
     * 生成图片的缩略图
     *
     * @param out 缩略图同时写入此输出流（磁盘缓存）
     */
    private Bitmap downloadPicBitmap(String searchPath, final int w, final int h, OutputStream out) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the largest power-of-two reduction that still covers w by h, then centre-crops
        // to w by h. The decoded bitmap is recycled once the thumbnail exists.
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(searchPath, options);
        options.inSampleSize = 1;
        // Example for a 4000×3000 photo and a 200×200 target: the sample size doubles to 2, 4,
        // then 8. At 16 the height would be 3000/16=187, below 200, so the loop stops and the
        // photo decodes at 500×375.
        while (options.outWidth / (options.inSampleSize * 2) >= w
                && options.outHeight / (options.inSampleSize * 2) >= h) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(searchPath, options);
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bmp, w, h);
        // The thumbnail is written as PNG into the disk-cache stream when one was opened; with a
        // null stream only the bitmap is returned.
        if (null != thumb && null != out)
        thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (null != bmp && bmp != thumb)
            bmp.recycle();
        return thumb;
    }

    /**
     * 获取视频的一帧作为缩略图
     *
     * @param out 同上
     */
    public Bitmap downloadVideoBitmap(String searchPath, OutputStream out) {
        Bitmap bitmap = null;
        bitmap = getViedeoThumbnail(searchPath);
        if (null != bitmap && null != out)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return bitmap;

    }

    /**
     * 获取视频的第一帧图片
     */

    private Bitmap getViedeoThumbnail(String searchPath) {
        Bitmap bitmap = null;
        FFmpegMediaMetadataRetriever r = null;
        try {
            System.out.println("FFmpegMediaMetadataRetriever");
            r = new FFmpegMediaMetadataRetriever();
            r.setDataSource(searchPath);
            // Takes the sync frame closest to 1000 microseconds into the video.
            bitmap = r.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (null != bitmap && bitmap.getWidth() > 640) {
                return ThumbnailUtils.extractThumbnail(bitmap, 90, 90,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early return inside the try block.
            if (null != r) {
                r.release();
            }
        }
        return null;

    }


    /**
     * 给屏幕可见的item加载bitmap
     *
     * @param firstVisibleItem 第一个可见的item
     * @param visibleItemCount 可见的item个数
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // Any exception, such as an index past the end of libFileList, stops the loop and is
            // only logged.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                String pictureUrl = libFileList.get(i);
                Bitmap bitmap = getBitmapFromLruCache(pictureUrl);
                // Cache hits are shown at once; misses start a task that fills both caches.
                if (null == bitmap) {
                    DownloadBitmapAsyncTask task = new DownloadBitmapAsyncTask();
                    mDownloadBitmapAsyncTaskHashSet.add(task);
                    task.execute(pictureUrl);
                } else {
                    ImageView imageView = (ImageView) gridView.findViewWithTag(pictureUrl);
                    if (null != imageView && null != bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 取消所有正在执行的加载bitmap的异步任务
     */
    public void cancelAllTasks() {
        if (null != mDownloadBitmapAsyncTaskHashSet) {
            for (DownloadBitmapAsyncTask task : mDownloadBitmapAsyncTaskHashSet) {
                // cancel(false) lets a running background step finish, but AsyncTask then skips
                // onPostExecute, so that task sets no image.
                task.cancel(false);
            }
            mDownloadBitmapAsyncTaskHashSet.clear();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚动过程中不加载，等滚动停止时加载

        if (scrollState == SCROLL_STATE_IDLE) {
            // The first stop also sets isInit, which hands loading over from getView to this
            // method; pending tasks are cancelled before the recorded range loads.
            isInit = true;
            cancelAllTasks();
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
    }

    /**
     * 获取图片并且加载，可以执行不同的异步任务，分为获取视频和获取图片
     */
    public class DownloadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {

        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Stored for onPostExecute, which looks up the view by this same path.
            imageUrl = params[0];
            // The disk cache is keyed by the MD5 of the path, while the memory cache uses the path
            // itself.
            String key = Md5Utils.md5(imageUrl);
            Bitmap bitmap = mLruCache.get(imageUrl);
            if (null != bitmap) {
                return bitmap;
            }
            OutputStream out = null;
            DiskLruCache.Snapshot snap = null;
            DiskLruCache.Editor edit = null;
            try {
                // A disk hit is decoded and returned directly. On a miss an editor is opened; if
                // edit returns null, the thumbnail is built without a disk copy.
                snap = diskLruCache != null ? diskLruCache.get(key) : null;
                if (snap != null) {
                    try {
                        return BitmapFactory.decodeStream(snap.getInputStream(0));
                    } finally {
                        snap.close();
                    }
                } else if (diskLruCache != null) {
                    edit = diskLruCache.edit(key);
                    if (null != edit) {
                        out = edit.newOutputStream(0);
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Uses the same four picture extensions as getView: pictures are scaled to 200×200,
            // and anything else is handled as video.
            if (imageUrl.endsWith(".jpg")||imageUrl.endsWith(".png")||imageUrl.endsWith(".PNG")||imageUrl.endsWith(".JPG")) {
                bitmap = downloadPicBitmap(imageUrl, 200, 200, out);
            } else {
                bitmap = downloadVideoBitmap(imageUrl, out);
            }
            // The stream is closed before commit, so the PNG is fully written when the entry is
            // published.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A built bitmap goes into memory and commits the disk entry; a null result aborts the
            // edit instead.
            if (null != bitmap) {
                addBitmapToLruCache(params[0], bitmap);
                try {
                    if (null != edit)
                        edit.commit();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (null != edit)
                        edit.abort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (null != diskLruCache)
                    diskLruCache.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread. If no cell carries this path any more, nothing is shown; a
            // null bitmap clears the image.
            ImageView imageView = (ImageView) gridView.findViewWithTag(imageUrl);
            if (null != imageView) {
                imageView.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * Holds one cell's views and is stored as the convertView tag, so recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        ImageView iv_selected;
        ImageView iv_selectedpre;
        ImageView iv_content;
        ImageView mIv_play;

    }


}
