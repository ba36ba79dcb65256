/*
 * Models one entry of a file listing and turns a JSON listing into sorted entries. getFileAttr
 * parses the listing into FileAttr objects, getSpecifiedFileAttr filters them by media kind, and
 * getPosition and removePositionFileAttr find or drop an entry by its uri. Each entry also carries
 * a selection flag. Once a view is attached with setSelectedView, that flag drives the view's
 * visibility.
 */
package com.SELMETO.MediaPlus2.bean;

import android.util.Log;
import android.view.View;

import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus2.utils.SortFiles;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FileAttr {
    private String name;
    private String createTime;
    private boolean isFolder;
    private String uri;

    private boolean isSelected;
    private View selectedView;

    private boolean isLocalFile = false;

    /**
     * Builds the uri from Constants.AMBA_URL, the name, a fixed separator and the create time, and
     * marks the entry as not local. The four-argument constructor instead takes the uri as given
     * and marks the entry local.
     */
    public FileAttr(String name, String createTime, boolean isFolder) {
        this.name = name;
        this.createTime = createTime;
        uri = Constants.AMBA_URL + name + "@@22@@" + createTime;
        this.isFolder = isFolder;
        isLocalFile = false;
    }

    public FileAttr(String name, String createTime, boolean isFolder, String uri) {
        this.name = name;
        this.createTime = createTime;
        this.isFolder = isFolder;
        this.uri = uri;
        isLocalFile = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Expects the string form of buf to be a JSON array of objects in which every key is a file
     * name and its value is the create time. Each pair becomes one entry, so
     * [{"DCIM/":"t1","a.mp4":"t2"}] gives two entries, the first a folder. Any exception, such as
     * a null buf or an element that is not an object, is caught. The entries gathered so far are
     * then returned, unsorted if parsing stopped early.
     */
    public static List<FileAttr> getFileAttr(Object buf) {
        List<FileAttr> files = new ArrayList<>();
        try {
            JSONArray array = JSON.parseArray(buf.toString());
            int len = array.size();
            for(int i=0; i<len; i++){
                JSONObject object = (JSONObject)array.get(i);
                Set<String> keySet = object.keySet();
                for(String key : keySet){
                    String value = object.getString(key);
                    boolean isFloder = false;
                    // A trailing slash is the only thing that marks a folder.
                    if(key.endsWith("/")){
                        isFloder = true;
                    }
                    FileAttr attr = new FileAttr(key, value, isFloder);
                    files.add(attr);
                }
            }
            SortFiles.sortCreateTime(files);//按创建时间排序
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    public static List<FileAttr> getSpecifiedFileAttr(List<FileAttr> files, int mediaType){
        List<FileAttr> attrs = new ArrayList<>();
        Log.i("files", "getSpecifiedFileAttr");
        for(FileAttr attr : files){
            String name = attr.getName();
            String type = PublicUtils.thisFileType(name);
            Log.i("files", "getSpecifiedFileAttr name="+name);
            if(mediaType == 0 && type.equals("image/*")){//过滤类型为image/*的文件
                attrs.add(attr);
            }else if(mediaType == 1 && type.equals("video/*")){//过滤类型为video/*的文件
                attrs.add(attr);
            }
        }
        return attrs;
    }

    /**
     * Matches on the exact uri. It returns 0 both for a match at the first entry and when nothing
     * matches.
     */
    public static int getPosition(String url, List<FileAttr> files){
        int len = files.size();
        for(int i = 0; i < len; ++i){
            FileAttr attr = files.get(i);
            if(attr.getUri().equals(url)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Removes only the first entry whose uri matches. Returning right after the removal stops the
     * loop, whose bound was taken before the list shrank, from reading past the end.
     */
    public static void removePositionFileAttr(String url, List<FileAttr> files){
        int len = files.size();
        for(int i = 0; i < len; ++i){
            FileAttr attr = files.get(i);
            if(attr.getUri().equals(url)){
                files.remove(i);
                return;
            }
        }
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Without an attached view only the flag changes. Attaching a view later does not apply the
     * flag until the next call.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        if(selectedView != null){
            if(isSelected){
                selectedView.setVisibility(View.VISIBLE);
            }else{
                selectedView.setVisibility(View.GONE);
            }
        }
    }

    public View getSelectedView() {
        return selectedView;
    }

    public void setSelectedView(View selectedView) {
        this.selectedView = selectedView;
    }

    public boolean isLocalFile() {
        return isLocalFile;
    }

    public void setLocalFile(boolean localFile) {
        isLocalFile = localFile;
    }
}
