/*
 * Binds a list of camera files to grid cells, one cell per list entry. Each cell shows a play
 * marker for video entries and selection markers. The markers come from the attribute list at the
 * same position, or from the application's operation status when the active list or the attribute
 * list is empty. The thumbnail is looked up in a shared LruCache keyed by file handle. On a cache
 * miss the cell is blanked and the BitmapsLoad singleton is asked to load that handle, with the
 * handler and position passed along with the request.
 */
package com.norveto.zone.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wcmapp3.function.BitmapsLoad;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;

import java.util.ArrayList;
import java.util.List;

public class MpbPhotoAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private Context context;
    private List<ICatchFile> list;
    private List<ICatchFile> actList;
    private Handler photoLoadHandler;
    private BitmapsLoad bitmapsLoad;
    private ArrayList<FileAttr> fileAttr_list;
    private LruCache<Integer, BitmapsLoad.ThreadInfo> lruCache;
    private int firstPosition = 0;
    private int visibleCount = 0;
    private boolean firstIn = true;

    public MpbPhotoAdapter(Context context, Handler photoLoadHandler,
                           List<ICatchFile> photoList,
                           LruCache<Integer, BitmapsLoad.ThreadInfo> lruCache,
                           GridView gridView, List<ICatchFile> actList,
                           ArrayList<FileAttr> fileAttr_list) {
        this.lruCache = lruCache;
        this.context = context;
        this.list = photoList;
        this.actList = actList;
        this.photoLoadHandler = photoLoadHandler;
        this.fileAttr_list = fileAttr_list;
        // The loader is a shared singleton, so initData is called on that same instance each time
        // an adapter is built.
        bitmapsLoad = BitmapsLoad.getInstance();
        bitmapsLoad.initData();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        /* 文件 */
        ICatchFile file = list.get(position);
        int fileHandle = file.getFileHandle();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_library, null);
            holder = new ViewHolder();
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.item_selected_iv);
            holder.iv_selectedpre = (ImageView) convertView.findViewById(R.id.item_selectedpre_iv);
            holder.iv_content = (ImageView) convertView.findViewById(R.id.item_content_iv);
            holder.mIv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list.get(position).getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
            holder.mIv_play.setVisibility(View.VISIBLE);
        } else {
            holder.mIv_play.setVisibility(View.GONE);
        }
        // fileAttr_list is read at the same position as list, so whenever actList and
        // fileAttr_list are both non-empty, fileAttr_list must hold at least as many entries as
        // list.
        if (!actList.isEmpty() && (0 != fileAttr_list.size())) {
            if (Boolean.valueOf((fileAttr_list.get(position).getSelected()))) {
                holder.iv_selected.setVisibility(View.VISIBLE);
                holder.iv_selectedpre.setVisibility(View.GONE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
                holder.iv_selectedpre.setVisibility(View.VISIBLE);
            }
        }else {
            // Status 2 shows only the unselected marker and status 1 hides both; any other status
            // leaves the markers as a recycled view last set them.
            if(AeeApplication.getOperationStatus() == 2){
                holder.iv_selectedpre.setVisibility(View.VISIBLE);
                holder.iv_selected.setVisibility(View.GONE);
            }else if(AeeApplication.getOperationStatus() == 1){
                holder.iv_selectedpre.setVisibility(View.GONE);
                holder.iv_selected.setVisibility(View.GONE);
            }
        }
        // The tag is replaced on every bind, so a recycled cell carries the handle of the file it
        // now shows rather than the one it held before.
        holder.iv_content.setTag(fileHandle);
        BitmapsLoad.ThreadInfo threadInfo = lruCache.get(fileHandle);
        // A cached entry whose bitmap is null sets no image and starts no load.
        if (threadInfo != null) {
            if (threadInfo.mBitmap != null) {
                holder.iv_content.setImageBitmap(threadInfo.mBitmap);
            }
        } else {
            // Clearing first keeps a recycled cell from showing the previous file's thumbnail
            // while this handle is being loaded.
            holder.iv_content.setImageDrawable(null);
            bitmapsLoad.startLoadOneBitmap(list.get(position).getFileHandle(), photoLoadHandler,
                    position);
        }
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    public void initFirstIn(boolean firstIn) {
        this.firstIn = true;
    }

    /**
     * Holds the four child views found once at inflation and stored in the cell's tag, so later
     * binds skip findViewById.
     */
    private class ViewHolder {
        ImageView iv_selected;
        ImageView iv_selectedpre;
        ImageView mIv_play;
        ImageView iv_content;
    }
}
