/*
 * Loads square video thumbnails into ImageViews and caches them at three levels: a small LRU map
 * of strong references, a map of soft references that takes entries evicted from the first, and
 * JPEG files on external storage. loadImage checks the caches through getBitmapFromCache, shows a
 * placeholder on a miss, and starts an ImageLoadTask. That task builds the thumbnail off the UI
 * thread, stores it in memory and on disk, and sets it only if the view is still tagged with the
 * same path. Each loadImage call pushes a purge back by three minutes, and the purge empties both
 * memory levels.
 */
package com.SELMETO.MediaPlus2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.SELMETO.MediaPlus3.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {

    /**
     * Idle time after the last loadImage call before both memory caches are emptied: 3 × 60 × 1000
     * = 180000 ms.
     */
    private static final long DELAY_BEFORE_PURGE = 3 * 60 * 1000;//in milliseconds
    private static final int MAX_CAPACITY = 10;

    private static final String TAG = "ImageLoader";
    /**
     * Appended directly to getSDPath(), so it needs its leading slash: external root "/storage/x"
     * gives "/storage/x/MUVI/ImageLoaderCache".
     */
    private static final String SAVE_PATH="/MUVI/ImageLoaderCache";

    // 第一层强引用缓存,存放位图的引用
    private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
            MAX_CAPACITY / 2, 0.75f, true) {
        // Created with accessOrder true, so each get moves a key to the most-recent end, and
        // removeEldestEntry sees the least recently used entry after each put.
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            // 当 Map 中的条目数量大于指定的 MAX_CAPACITY,则会把最近最少使用的条目（LRU）放入 SoftReference
            if (size() > MAX_CAPACITY) {
                // The 11th insert evicts the oldest bitmap, which is demoted to a soft reference
                // rather than dropped, so it can still be found until the garbage collector
                // reclaims it.
                mSecondLevelCache.put(eldest.getKey(), new SoftReference<Bitmap>(
                        eldest.getValue()));
                return true;
            }
            return false;
        }
    };

    // 第二层软引用缓存,存放位图的soft引用
    private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(MAX_CAPACITY / 2);
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this ImageLoader, so
     * that thread must have one and the purge runs on it.
     */
    private Handler mPurgeHandler = new Handler();
    private Runnable mClearCache = new Runnable() {
        @Override
        public void run() {
            clear();
        }
    };

    /**
     * 重置清理缓存的定时任务
     */
    private void resetPurgeTimer() {
        // Removing the pending purge before posting a new one keeps at most one purge queued, so
        // steady use postpones it indefinitely.
        mPurgeHandler.removeCallbacks(mClearCache);
        mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
    }

    /**
     * 清理两个层次的缓存
     */
    private void clear() {
        mFirstLevelCache.clear();
        mSecondLevelCache.clear();
    }

    /**
     * 先从第一层缓存中去取图片,再从第二层缓存中去取,
     * 都没有时从SD卡中读取,读到后放入第一层缓存
     * @param url
     * @return
     */
    public Bitmap getBitmapFromCache(String url) {
        // The order is strong map, then soft map, then disk. Only a disk hit is promoted into the
        // strong map, because the two memory hits are already cached.
        Bitmap bitmap;

        // 先从第一层缓存中去找
        bitmap = getFromFirstLevelCache(url);
        if (bitmap != null)
            return bitmap;

        // 再从第二层缓存中去找
        bitmap = getFromSecondLevelCache(url);
        if (bitmap != null)
            return bitmap;

        // 再从SD卡中去找
        bitmap = getBitmapFromSD(url,SAVE_PATH);
        if(bitmap != null)
            addImage2Cache(url, bitmap);

        return bitmap;
    }

    /**
     * 从SD卡中获取图片
     * @param url
     * @return
     */
    public static Bitmap getBitmapFromSD(String url,String path){
        // Only the last path segment names the cache file, so "a/b/clip.mp4" and "c/clip.mp4"
        // share the file "clip.mp4".
        String fileName = url.substring(url.lastIndexOf("/")+1);
        String file_path = getSDPath()+path;
        File availableFile = new File(file_path);
        try{
            // If the directory does not exist, listFiles returns null. The loop then throws, and
            // the catch turns that into a null result.
            File[] files = availableFile.listFiles();
            int i=0;
            for(i=0;i<files.length;i++){
                if(fileName.equals(files[i].getName())){
                    break;
                }
            }
            // i stops below files.length only when the break fired, which means a file with that
            // name exists.
            if( i < files.length){
                return  BitmapFactory.decodeFile(file_path+File.separator+fileName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将获取到的图片保存到SD卡中
     * @param bitmap
     */

    public static void saveImgtoSD(String url,Bitmap bitmap,String path){
        try{
            // The thumbnail is always written as JPEG at quality 100, under the source name,
            // whatever its extension. Every failure is printed or swallowed, so callers get no
            // signal.
            String fileName = url.substring(url.lastIndexOf("/")+1);
            String file_path = getSDPath()+path;
            File availableFile = new File(file_path);
            if(!availableFile.exists()){
                availableFile.mkdirs();
            }
            File myFile = new File(file_path+File.separator+fileName);
            if(!myFile.exists()){
                try {
                    myFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(myFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception e){}
    }

    public static String getSDPath(){
        File sdDir = null;
        // External storage is used only while it is mounted; otherwise paths fall back to the
        // download cache directory.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(sdCardExist){
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir.toString();
        }else{
            sdDir = Environment.getDownloadCacheDirectory();
        }
        return sdDir.toString();
    }

    private Bitmap getFromSecondLevelCache(String url) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> softRef = mSecondLevelCache.get(url);
        if (softRef != null) {
            bitmap = softRef.get();
            // A soft reference cleared by the garbage collector leaves a dead key, so the key is
            // removed here and later lookups go straight to disk.
            if (bitmap == null) {
                mSecondLevelCache.remove(url);
            }
        }
        return bitmap;
    }

    private Bitmap getFromFirstLevelCache(String url) {
        Bitmap bitmap = null;
        // Both access and put change the map's link order, so reads lock the map just as
        // addImage2Cache does.
        synchronized (mFirstLevelCache) {
            bitmap = mFirstLevelCache.get(url);
            if (bitmap != null) {
                // 如果找到的话，把元素移到LinkedHashMap的最前面，从而保证在LRU算法中是最后被删除
                mFirstLevelCache.remove(url);//先删除，再添加
                mFirstLevelCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     *
     * @param path
     * @param img
     */
    public void loadImage(String path, ImageView img) {
        // Each request restarts the three-minute purge countdown, so the caches are emptied only
        // after three idle minutes.
        resetPurgeTimer();

        Bitmap bitmap = getBitmapFromCache(path);

        if (bitmap == null) {
            img.setImageResource(R.drawable.logo_pic);
            // The path is stored under the key R.drawable.logo_pic. A recycled view later gets a
            // new path there, and onPostExecute then skips the outdated bitmap.
            img.setTag(R.drawable.logo_pic,path);
            // The arguments must be in the order String path, ImageView, Integer size, because
            // doInBackground casts them by position. The size is the screen-based width for the
            // current orientation.
            new ImageLoadTask().execute(path, img, PublicUtils.getImgWidth(img.getContext()));
        } else {
            img.setImageBitmap(bitmap);
        }
    }

    public void loadImage(String path, ImageView img,int size) {
        resetPurgeTimer();
        // Unlike the other overload, this one tags the view before the cache lookup, so a cache
        // hit also replaces any path a pending task was waiting to match.
        img.setTag(R.drawable.logo_pic,path);
        Bitmap bitmap = getBitmapFromCache(path);
        if (bitmap == null) {
            img.setImageResource(R.drawable.icon_lib_bg);
            new ImageLoadTask().execute(path, img,size);
        } else {
            img.setImageBitmap(bitmap);
        }
    }

    class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        String url;
        private ImageView img;
        private int width;

        @Override
        protected Bitmap doInBackground(Object... params) {
            url = (String) params[0];
            img = (ImageView) params[1];
            width = (Integer) params[2];
            Bitmap bitmap;
            if(url.startsWith("http://")){
                bitmap =  BitmapUtils.createVideoThumbnailUseFFmpeg(url,width,width);
            }else{
                bitmap =  BitmapUtils.getVideoThumbnail(url,width, width,MediaStore.Images.Thumbnails.MINI_KIND);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If no thumbnail could be built, the placeholder set by loadImage stays.
            if (bitmap == null) {
                return;
            }
            // This lookup also checks the disk, so two tasks for the same path do not both add and
            // save it.
            if(getBitmapFromCache(url)==null){
                addImage2Cache(url, bitmap);
                saveImgtoSD(url,bitmap,SAVE_PATH);
            }
            // Only a view whose tag still equals this task's path is updated; a recycled view
            // keeps its newer image.
            if (bitmap != null && img.getTag(R.drawable.logo_pic)!=null && img.getTag(R.drawable.logo_pic).equals(url)) {
                img.setImageBitmap(bitmap);
            }
        }
    }

    public void addImage2Cache(String url, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, so the strong map never holds a null value that a
        // lookup would mistake for a miss.
        if (bitmap == null || url == null)
            return;
        synchronized (mFirstLevelCache) {
            mFirstLevelCache.put(url, bitmap);
        }
    }

    /**
     * 清除本地缓存
     * @param path
     */
    public static void clearFile(String path){
        // Unlike SAVE_PATH, the path here is joined with a separator, so it is passed without a
        // leading slash.
        String file_path = getSDPath()+File.separator+path;
        File availableFile = new File(file_path);
        clearPathFiles(availableFile);
    }

    private static void clearPathFiles(File file){
       try{
           // Deletion is depth-first: a directory is removed only after its children, because
           // File.delete fails on a non-empty directory.
           if(file.isFile()){
               file.delete();
           }else if(file.isDirectory()){
               File[] files = file.listFiles();
               if(files==null || files.length==0){
                   file.delete();
                   return;
               }
               for (File subF:files) {
                   clearPathFiles(subF);
               }
               file.delete();
           }
       }catch(Exception e){
           e.printStackTrace();
       }
    }
}
