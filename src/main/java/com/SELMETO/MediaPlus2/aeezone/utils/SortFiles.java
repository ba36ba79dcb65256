package com.SELMETO.MediaPlus2.aeezone.utils;

import android.content.Context;
import android.os.Environment;

import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.utils.PublicUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * utils.SortFiles plus the aeezone gallery list and the cache folder.
 */
public class SortFiles extends com.SELMETO.MediaPlus2.utils.SortFiles {

    /**
     * The app's cache folder: on external storage when it is mounted, else the internal one.
     * UniversalImageLoader keeps its files there as well.
     */
    public static File getDiskCacheDir(Context context) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir != null ? cacheDir : context.getCacheDir();
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(getDiskCacheDir(context), uniqueName);
    }

    /**
     * Pictures and videos in the gallery folder, oldest first (the newest is the last entry); the
     * create time is the file's modification time as "yyyy-MM-dd HH:mm:ss". Unfinished downloads
     * (".tmp") and other files are left out.
     */
    public static List<FileAttr> getDownloadFiles(String path) {
        List<FileAttr> files = new ArrayList<FileAttr>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        File[] tempFiles = sortFolderCreateTimeToFiles(path);
        for (int i = tempFiles.length - 1; i >= 0; i--) {
            File file = tempFiles[i];
            String type = PublicUtils.thisFileType(file.getName());
            if (file.isFile() && (type.equals("image/*") || type.equals("video/*"))) {
                files.add(new FileAttr(file.getName(), format.format(new Date(file.lastModified())),
                        false, file.getAbsolutePath(), true));
            }
        }
        return files;
    }
}
