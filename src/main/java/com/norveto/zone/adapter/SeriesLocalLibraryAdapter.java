/*
 * Binds local photo and video paths to grid cells and fills each cell with a thumbnail made on a
 * background AsyncTask. Thumbnails pass through an in-memory LruCache keyed by path and a
 * DiskLruCache keyed by an MD5 of the path. Pictures are cropped to 200 by 200 and videos reduced
 * to a 90 by 90 frame. Until the grid first reaches the idle scroll state, every getView starts a
 * task; after that, the static isInit flag stops getView from loading. From then on, each idle
 * state cancels outstanding tasks and loads only the range last reported by onScroll. Results
 * reach a cell through the ImageView whose tag equals the path.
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
import com.SELMETO.MediaPlus2.playback.AeeSeriesLocalLibraryActivity;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class SeriesLocalLibraryAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private Context context;
    private GridView gridView;
    private ArrayList<String> libFileList;
    private ArrayList<FileAttr> bean_list;
    private DiskLruCache diskLruCache;
    private LruCache<String, Bitmap> mLruCache;
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount;
    private boolean isFirstEnterThisActivity = true;
    private ICatchFrameBuffer frameBuffer;
    /**
     * cancelAllTasks sets this to null, which is why each add first recreates the set.
     */
    public HashSet<DownloadBitmapAsyncTask> mDownloadBitmapAsyncTaskHashSet;
    /**
     * Static, so every instance shares it; this class sets it to true on the first idle scroll
     * state and never back to false.
     */
    public static boolean isInit = false;
    public SeriesLocalLibraryAdapter(Context context, ArrayList<String> libFileList, GridView gridView,
                              ArrayList<FileAttr> bean_list) {
        this.context = context;
        this.libFileList = libFileList;
        this.gridView = gridView;
        this.bean_list = bean_list;
        this.gridView.setOnScrollListener(this);
        createDiskLruCache();
        mDownloadBitmapAsyncTaskHashSet = new HashSet<>();
        // sizeOf returns byte counts, so the cache holds up to one eighth of the maximum heap; a
        // 256 MB heap gives 32 MB of thumbnails.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Opens a 10 MB cache with one value per entry; if open fails, diskLruCache stays null and
     * tasks skip every disk read, write and flush.
     */
    private void createDiskLruCache() {
        File cacheDir = SortFiles.getDiskCacheDir(context, "videoThumbnailCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        int appVersion = AppUtil.getAppVersion(context);
        try {
            diskLruCache = DiskLruCache.open(cacheDir, appVersion, 1/*一个版本对应的文件数量*/, 10 * 1024 * 1024);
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
        FileAttr fileAttr;
        ViewHolder holder;
        String itemPath = libFileList.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_library, null);
            holder = new ViewHolder();
            holder.iv_selected = (ImageView) convertView
                    .findViewById(R.id.item_selected_iv);
            holder.iv_selectedpre = (ImageView) convertView.findViewById(R.id.item_selectedpre_iv);
            holder.iv_content = (ImageView) convertView
                    .findViewById(R.id.item_content_iv);
            holder.mIv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tasks and loadBitmaps find this view with findViewWithTag; once a cell is rebound to
        // another path, results for the old path no longer reach it.
        holder.iv_content.setTag(itemPath);
        // Only lowercase or all-uppercase .jpg and .png count as pictures; a name ending in .Jpg
        // or .jpeg gets the play marker, and the task treats it as a video too.
        if (itemPath.endsWith(".jpg") || itemPath.endsWith(".JPG") || itemPath.endsWith(".png") || itemPath.endsWith(".PNG")) {
            holder.mIv_play.setVisibility(View.GONE);
        } else {
            holder.mIv_play.setVisibility(View.VISIBLE);
        }
        // In select state, bean_list is read at the same position, so it must cover every position
        // in libFileList.
        if (AeeSeriesLocalLibraryActivity.isSelectState) {
            holder.iv_selectedpre.setVisibility(View.VISIBLE);
            fileAttr = bean_list.get(position);
            if (fileAttr.isSelected()) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }
        } else {
            holder.iv_selectedpre.setVisibility(View.GONE);
            holder.iv_selected.setVisibility(View.GONE);
        }
        // Before the first idle state, every bind starts a task, including repeated binds of the
        // same position. getView never sets the thumbnail itself, so a recycled cell keeps its old
        // image until a task or loadBitmaps sets one for its new path.
        if(!isInit){
            DownloadBitmapAsyncTask asyncTask = new DownloadBitmapAsyncTask();
            if(mDownloadBitmapAsyncTaskHashSet == null) {
                mDownloadBitmapAsyncTaskHashSet = new HashSet<DownloadBitmapAsyncTask>();
            }
            mDownloadBitmapAsyncTaskHashSet.add(asyncTask);
            asyncTask.execute(itemPath);
        }
        return convertView;
    }

    public void addBitmapToLruCache(String key, Bitmap bitmap) {
        // The first bitmap stored for a key is kept, and a later one for the same key is dropped.
        if (getBitmapFromLruCache(key) == null) {
            mLruCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromLruCache(String key) {
        if (mLruCache == null) {
            return null;
        }
        return mLruCache.get(key);
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers width x height, crops to
     * width x height, and writes a PNG into the disk entry when a stream is given. The decoded
     * source is then recycled.
     */
    private Bitmap downloadPicBitmap(String path, int width, int height, OutputStream outputStream) {
        Bitmap thumbnailImage = null;
        Bitmap sourceBitmap = null;
        BitmapFactory.Options options = null;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still covers the target. For a 1600 by
        // 1200 source, 800 by 600 and 400 by 300 fit, so it reaches 4. The next test gives 200 by
        // 150, which is too short, so the file decodes at 400 by 300 and is cropped to 200 by 200.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        sourceBitmap = BitmapFactory.decodeFile(path, options);
        thumbnailImage = ThumbnailUtils.extractThumbnail(sourceBitmap,width, height);
        if(thumbnailImage != null && outputStream != null) {
            thumbnailImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        // The source is recycled only when it is not the very bitmap being returned.
        if(sourceBitmap != null && sourceBitmap != thumbnailImage) {
            sourceBitmap.recycle();
        }
        return thumbnailImage;
    }

    public Bitmap downloadVideoBitmap(String path, OutputStream outputStream) {
        // A null frame writes nothing to the stream, and the task then aborts the disk entry.
        Bitmap backGroundMap = getViedeoThumbnail(path);
        if (backGroundMap != null && outputStream != null) {
            backGroundMap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        return backGroundMap;
    }

    private Bitmap getViedeoThumbnail(String videoPath) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        try {
            System.out.println("FFmpegMediaMetadataRetriever");
            Bitmap bitmap = null;
            retriever.setDataSource(videoPath);
            // Takes the sync frame nearest to 1000 microseconds into the video.
            bitmap = retriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // Only frames wider than 640 pixels become a 90 by 90 thumbnail, with the full frame
            // recycled; a narrower frame or no frame gives null.
            if ((bitmap != null) && (bitmap.getWidth() > 640)) {
                Bitmap bm = ThumbnailUtils.extractThumbnail(bitmap, 90, 90, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                return bm;
            }
            return null;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Release runs on every exit, including exceptions other than
            // IllegalArgumentException, which still propagate.
            retriever.release();
        }
    }

    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        try {
            // Cache hits are set straight onto their tagged view, and misses start a task. Any
            // exception, such as an index past the end of libFileList, ends the walk and is
            // printed.
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                String mFile = libFileList.get(i);
                Bitmap bitmap = getBitmapFromLruCache(mFile);
                if (bitmap == null) {
                    DownloadBitmapAsyncTask asyncTask = new DownloadBitmapAsyncTask();
                    if(mDownloadBitmapAsyncTaskHashSet == null) {
                        mDownloadBitmapAsyncTaskHashSet = new HashSet<DownloadBitmapAsyncTask>();
                    }
                    mDownloadBitmapAsyncTaskHashSet.add(asyncTask);
                    asyncTask.execute(mFile);
                } else {
                    ImageView imageView = (ImageView) gridView.findViewWithTag(mFile);
                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAllTasks() {
        if (mDownloadBitmapAsyncTaskHashSet != null) {
            Iterator<DownloadBitmapAsyncTask> iterator = mDownloadBitmapAsyncTaskHashSet.iterator();
            while (iterator.hasNext()) {
                // cancel(false) lets a running doInBackground finish, but AsyncTask then skips
                // onPostExecute, so a cancelled task sets no image, though it may still fill the
                // caches.
                iterator.next().cancel(false);// 将所有的异步下载任务都取消掉
            }
            mDownloadBitmapAsyncTaskHashSet.clear();// 清空任务 去除HashSet的引用
            mDownloadBitmapAsyncTaskHashSet = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Cancelling before loading keeps the new tasks for the visible range from being cancelled
        // along with the old ones.
        if (scrollState == SCROLL_STATE_IDLE) {
            isInit = true;
            cancelAllTasks();
            loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only records the range; loading waits for the idle state.
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;
    }

    /**
     * Resolves one path from the memory cache first, then from a disk snapshot, and otherwise
     * builds a fresh thumbnail that is written to disk and kept in memory.
     */
    public class DownloadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl = params[0];
            String key = Md5Utils.md5(imageUrl);
            Bitmap bitmap = mLruCache.get(imageUrl);
            if (bitmap != null) {
                return bitmap;
            }
            OutputStream outputStream = null;
            DiskLruCache.Snapshot snapShot = null;
            DiskLruCache.Editor editor = null;
            try {
                editor = null;
                snapShot = diskLruCache != null ? diskLruCache.get(key) : null;
                // A disk hit is returned without being added to the memory cache, so loadBitmaps
                // treats that path as a miss and starts another task next time.
                if (snapShot != null) {
                    try {
                        return BitmapFactory.decodeStream(snapShot.getInputStream(0));
                    } finally {
                        snapShot.close();
                    }
                } else if (diskLruCache != null) {
                    // With a null editor, the thumbnail is still made but nothing is written to
                    // disk.
                    editor = diskLruCache.edit(key);
                    if (editor != null) {
                        outputStream = editor.newOutputStream(0);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (imageUrl.endsWith(".jpg") || imageUrl.endsWith(".png") || imageUrl.endsWith(".PNG")
                    || imageUrl.endsWith(".JPG")) {
                bitmap = downloadPicBitmap(imageUrl, 200, 200, outputStream);
            } else {
                bitmap = downloadVideoBitmap(imageUrl, outputStream);
            }
            // The stream is closed before commit so the written PNG is complete when the entry is
            // committed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Committing only for a non-null bitmap and aborting otherwise keeps failed thumbnails
            // out of the disk cache.
            if (bitmap != null) {
                addBitmapToLruCache(params[0], bitmap);
                try {
                    if (editor != null) {
                        editor.commit();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (editor != null) {
                        editor.abort();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (diskLruCache != null) {
                    diskLruCache.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The lookup finds nothing once the cell is rebound to another path or has left the
            // grid; a null bitmap clears a view that still matches.
            ImageView imageView = (ImageView) gridView.findViewWithTag(imageUrl);
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    private class ViewHolder {
        ImageView iv_selected;
        ImageView iv_selectedpre;
        ImageView mIv_play;
        ImageView iv_content;
    }
}
