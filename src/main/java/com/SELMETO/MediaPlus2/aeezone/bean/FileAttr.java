package com.SELMETO.MediaPlus2.aeezone.bean;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.utils.SortFiles;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.xutils.common.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera file (from the listing) or a file of the local gallery in the aeezone library and
 * download screens, with its thumbnail, selection and download state. A camera file is saved
 * locally as "yyyy_MM_dd_HHmmss_name" (its create time and name), so split("_")[4] is the name.
 */
public class FileAttr extends com.SELMETO.MediaPlus2.bean.FileAttr {
    public Bitmap bitmap;
    public ImageView iv_content;
    public boolean isSelectedPre;
    public Callback.Cancelable cancelable;
    public long totalSize;
    public long currentSize;
    /** 1 waiting, 2 downloading, 3 done, 5 failed, 6 cancelled */
    private int downLoadStatus;

    public FileAttr(String name, String createTime, boolean isFolder, String uri, boolean isLocalFile) {
        super(name, createTime, isFolder, uri);
        setLocalFile(isLocalFile);
    }

    private FileAttr(String name, String createTime, boolean isFolder) {
        super(name, createTime, isFolder);
        setUri(AeeConstants.AMBA_URL + name + "@@22@@" + createTime);
    }

    /**
     * Camera listing (a JSON array of {"name":"create time"} objects) to files, newest first.
     * Raw List: it hides bean.FileAttr.getFileAttr, and every entry is an aeezone FileAttr.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List getFileAttr(Object buf) {
        List<com.SELMETO.MediaPlus2.bean.FileAttr> files = new ArrayList<>();
        try {
            JSONArray array = JSON.parseArray(buf.toString());
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                for (String key : object.keySet()) {
                    files.add(new FileAttr(key, object.getString(key), key.endsWith("/")));
                }
            }
            SortFiles.sortCreateTime(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * File name in the local gallery: a local file's own name; a camera file's create time and
     * name joined by "_" (just the name when it has no create time).
     */
    public String getSaveName() {
        if (isLocalFile() && getUri() != null) {
            return new File(getUri()).getName();
        }
        if (getCreateTime() == null) {
            return getName();
        }
        return getCreateTime().replace("-", "_").replace(" ", "_").replace(":", "") + "_" + getName();
    }

    public boolean getSelected() {
        return isSelected();
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }
}
