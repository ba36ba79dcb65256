package com.SELMETO.MediaPlus2.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Thumbnails of local pictures and videos, and of camera videos over http.
 */
public class BitmapUtils {

    /**
     * External storage root (the download cache when none is mounted); needs no Context, so the
     * static paths in Constants can use it.
     */
    public static String getSDPath() {
        return ImageLoader.getSDPath();
    }

    /**
     * Picture file to a width x height thumbnail, decoded at the smallest sample size that still
     * covers it. Null when the file cannot be decoded.
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int be = Math.min(options.outWidth / width, options.outHeight / height);
        options.inSampleSize = be < 1 ? 1 : be;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Local video to a width x height thumbnail.
     *
     * @param kind MediaStore.Images.Thumbnails.MINI_KIND or MICRO_KIND
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Video at an http url to a width x height thumbnail of its first sync frame.
     */
    public static Bitmap createVideoThumbnailUseFFmpeg(String url, int width, int height) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
