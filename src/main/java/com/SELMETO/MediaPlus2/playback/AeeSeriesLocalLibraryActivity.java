/*
 * Shows the series files found under the gallery path as a four-column grid of thumbnails and lets
 * the user select, delete or share them. Taps either open the single-file viewer or, in select
 * mode, toggle a selection that is kept in step across the bean list, the path lists, the counter
 * and the toolbar icons. Deleting runs on a background thread and hands each list change and
 * progress value to the inherited handler, where handleMessage updates the dialog and resets the
 * selection. Thumbnails are cached in a disk cache keyed by the MD5 of each file path, and an
 * entry is dropped when its file is deleted.
 */
package com.SELMETO.MediaPlus2.playback;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.Md5Utils;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.aeezone.widge.DeleteProgressDialog;
import com.SELMETO.MediaPlus2.aeezone.widge.DotSelectedNumView;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus3.R;
import com.norveto.zone.adapter.SeriesLocalLibraryAdapter;
import com.lannotix.wcmapp3.Activity.AeeS91ShowLocalFileActivity;
import com.lannotix.wcmapp3.Tool.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * bean_list and libFileList are built together, so bean i describes path i; the share loop and the
 * item click handler rely on this index pairing, and a delete removes the path from both.
 */
public class AeeSeriesLocalLibraryActivity extends BaseActivity{
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int DELETEFILE_FINISH = 1;
    private static final int DELETEFILE_DELETING = 2;

    private GridView mGridView;
    private SeriesLocalLibraryAdapter adapter;
    private ImageView iv_back, iv_delete, iv_share;
    private TextView tv_select, tv_selectAllOrNone;
    private boolean isSelectAll = false;
    private DotSelectedNumView dot_selectNum;
    private int selectedNum = 0;
    /**
     * Static, so it outlives one instance of the activity; onDestroy sets it back to false so the
     * next visit starts outside select mode.
     */
    public static boolean isSelectState;
    private AlertDialog mDelete_Dialog;
    /**
     * Holds the paths currently selected; it is cleared or filled in the same steps that change
     * selectedNum, so its size matches the counter.
     */
    private ArrayList<String> deleteFileList = new ArrayList<>();
    private ArrayList<String> libFileList = new ArrayList<>();
    private ArrayList<FileAttr> bean_list = new ArrayList<>();
    private String[] fileArrays;

    private DeleteProgressDialog mProgressDialog;
    /**
     * Stays null when opening fails; clearDiskLrucache and onDestroy both check for null before
     * using it.
     */
    private DiskLruCache diskLruCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_library);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.library_gv);
        iv_back = (ImageView) findViewById(R.id.iv_lib_back);
        iv_delete = (ImageView) findViewById(R.id.library_delete_iv);
        iv_share = (ImageView) findViewById(R.id.library_right_iv);
        tv_select = (TextView) findViewById(R.id.select_tv);
        tv_selectAllOrNone = (TextView) findViewById(R.id.tv_done);
        dot_selectNum = (DotSelectedNumView) findViewById(R.id.dotSelectedNumView);

        mGridView.setNumColumns(4);
    }

    private void initData() {
        createDiskLruCache();

        // Each entry becomes a FileAttr whose uri is the path, plus the same path in libFileList.
        fileArrays= FileTools.geSeriesUrls(Constants.GALLERY_PATH);
        int length = fileArrays.length;

        if (fileArrays.length > 0) {
            for (int i = 0; i < fileArrays.length; i++) {
                FileAttr fileAttr = new FileAttr(null, null, true, fileArrays[i], true);
                bean_list.add(fileAttr);
                libFileList.add(fileArrays[i]);
            }
            final ArrayList<String> fileList = libFileList;
            final AeeApplication myApplication = AeeApplication.getInstance();
            // The list is assigned by reference, so removals made in libFileList after a delete
            // are also seen through the application field.
            myApplication.localLibFileList = fileList;
            fileArrays = null;

            // Created only when at least one file was found; with none, the grid has no adapter
            // and the select toggle returns early on the empty list.
            adapter = new SeriesLocalLibraryAdapter(this, fileList, mGridView, bean_list);
            mGridView.setAdapter(adapter);
        }
    }

    private void initListener(){
        iv_delete.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_selectAllOrNone.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {//长按进入编辑模式
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                                           int position, long id) {
                // A long press only enters select mode; in select mode it changes nothing, and
                // returning true consumes the press so no item click follows it.
                if (!isSelectState) {
                    isSelectState = true;
                    tv_select.setText(R.string.cancel);
                    tv_selectAllOrNone.setVisibility(View.VISIBLE);
                    SeriesLocalLibraryAdapter.isInit=false;
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                if (isSelectState) {
                    // Each tap flips one bean and moves its path into or out of deleteFileList, so
                    // selectedNum always equals the number of selected beans.
                    if (bean_list.get(position).isSelected()) {
                        bean_list.get(position).setSelected(false);
                        deleteFileList.remove(libFileList.get(position));
                        selectedNum--;
                        // The label returns to select-all only when the count reaches 0: with 3
                        // files all selected, deselecting one leaves isSelectAll true, so the next
                        // press of that label clears all.
                        if (selectedNum == 0) {
                            tv_selectAllOrNone.setText(R.string.library_selectAll);
                            isSelectAll = false;
                        }
                    } else {
                        bean_list.get(position).setSelected(true);
                        deleteFileList.add(libFileList.get(position));
                        selectedNum++;
                        // Reaching the list size counts as select-all, e.g. the third tap in a
                        // 3-file list sets the label to select-none.
                        if (selectedNum == bean_list.size()) {
                            tv_selectAllOrNone.setText(R.string.library_selectNone);
                            isSelectAll = true;
                        }
                    }

                    // Share and delete icons look pressed and the badge shows the count whenever
                    // at least one file is selected.
                    if (selectedNum > 0) {
                        iv_share.setImageResource(R.drawable.library_share_pressed);
                        iv_delete.setImageResource(R.drawable.library_delete_pressed);
                        dot_selectNum.setVisibility(View.VISIBLE);
                        dot_selectNum.setSelectedNum(selectedNum);
                    } else {
                        iv_share.setImageResource(R.drawable.library_share_unpressed);
                        iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                        dot_selectNum.setVisibility(View.GONE);
                    }
                    SeriesLocalLibraryAdapter.isInit=false;
                    adapter.notifyDataSetChanged();
                }else {
                    // Outside select mode a tap opens the viewer at that grid position;
                    // onActivityResult refreshes the grid when it returns.
                    Intent intent = new Intent(AeeSeriesLocalLibraryActivity.this, AeeS91ShowLocalFileActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    private void createDiskLruCache() {
        // The cache directory is created if absent before DiskLruCache.open is called on it.
        File cacheDir = SortFiles.getDiskCacheDir(this,"videoThumbnailCache");

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        int versionCode = AppUtil.getAppVersion(this);
        try {
            // One value per key and a size limit of 10 * 1024 * 1024 = 10,485,760 bytes; the app
            // version code is passed as the cache version.
            diskLruCache = DiskLruCache.open(cacheDir, versionCode, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // DELETEFILE_FINISH arrives after all removals posted by the delete thread, since both go
        // through the same handler queue in order.
        switch (msg.what) {
            case DELETEFILE_FINISH:
                mProgressDialog.dismiss();
                // Clears every remaining selection, including files that could not be deleted, and
                // leaves select mode itself on.
                for (int i = 0; i < bean_list.size(); i++) {
                    bean_list.get(i).setSelected(false);
                }
                deleteFileList.clear();
                isSelectAll = false;
                tv_selectAllOrNone.setText(R.string.library_selectAll);
                SeriesLocalLibraryAdapter.isInit=false;
                adapter.notifyDataSetChanged();

                dot_selectNum.setVisibility(View.GONE);
                selectedNum = 0;
                iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                iv_share.setImageResource(R.drawable.library_share_unpressed);
                break;
            case DELETEFILE_DELETING:
                // arg1 carries the running count of deleted files.
                mProgressDialog.setProgress(msg.arg1);
                break;
        }
        return super.handleMessage(msg);
    }

    private void showDeleteDialog(){
        View dialog_layout_view = View.inflate(this, R.layout.deletedialog_layout, null);
        TextView confirmDelete_tv = (TextView) dialog_layout_view.findViewById(R.id.confirmdelete_tv);
        TextView cancelDelete_tv = (TextView) dialog_layout_view.findViewById(R.id.canceldelete_tv);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog_layout_view);
        mDelete_Dialog = builder.create();
        Window window = mDelete_Dialog.getWindow();
        // The dialog is anchored to the bottom edge and uses the delete dialog animation style.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DeleteDialogStyle);

        mDelete_Dialog.show();
        // Both buttons close the dialog; only the confirm button starts the delete.
        setDeleteDialogListener(confirmDelete_tv, cancelDelete_tv);
    }

    private void setDeleteDialogListener(TextView confirmDelete_tv, TextView cancelDelete_tv){
        confirmDelete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedFile();
                mDelete_Dialog.dismiss();
            }
        });

        cancelDelete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelete_Dialog.dismiss();
            }
        });
    }

    private void deleteSelectedFile(){
        // The dialog is shown on the main thread before the worker starts, using the selection
        // count as its maximum.
        showProgressDialog();

        new Thread(){
            public void run() {
                // Runs backwards so that removing path i never shifts an index not yet visited.
                // Paths that are missing or fail to delete stay in the list.
                int deleted = 0;
                for (int i = deleteFileList.size() - 1; i >= 0; i--) {
                    String picPath = deleteFileList.get(i);
                    File delFile = new File(picPath);
                    if (delFile.exists()) {
                        if(delFile.delete()) {
                            // Same key scheme as the thumbnail cache: the MD5 of the full path.
                            clearDiskLrucache(Md5Utils.md5(picPath));

                            // The grid and the taps read these lists and the count, so they change
                            // on the main thread; every bean whose uri matches the path is removed,
                            // backwards.
                            mHandler.post(new Runnable() {
                                public void run() {
                                    deleteFileList.remove(picPath);
                                    libFileList.remove(picPath);
                                    for (int j = bean_list.size() - 1; j >= 0; j--) {
                                        if (bean_list.get(j).getUri().equals(picPath))
                                            bean_list.remove(j);
                                    }
                                    selectedNum--;
                                }
                            });

                            // Progress is the number of files deleted so far. With three files
                            // selected, the values sent are 1, 2, then 3.
                            mHandler.obtainMessage(DELETEFILE_DELETING, ++deleted, 0).sendToTarget();
                        }
                    }
                }

                // Sent even when nothing was deleted, so the dialog is always dismissed and the
                // selection reset.
                mHandler.sendEmptyMessage(DELETEFILE_FINISH);
            };
        }.start();
    }

    /**
     * Removes one thumbnail entry by key; does nothing if the cache failed to open, and an I/O
     * error is only printed.
     */
    public void clearDiskLrucache(String key){
        if (diskLruCache == null)
            return;
        try {
            diskLruCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            // The dialog is created once and reused for later deletes.
            mProgressDialog = new DeleteProgressDialog(mContext);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        // With 4 files selected the bar runs 0 to 4; the thread then sends 1, 2, 3, 4 for four
        // successful deletes.
        mProgressDialog.setMax(selectedNum);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_lib_back:
                finish();
                break;
            case R.id.select_tv:
                // Ignored when the grid is empty, which also avoids touching an adapter that was
                // never created.
                if(bean_list == null || bean_list.size() == 0)
                    return;

                // Leaving select mode drops every selection and restores the unselected icons;
                // entering only changes the labels.
                if (isSelectState) {
                    tv_select.setText(R.string.lib_select);
                    tv_selectAllOrNone.setVisibility(View.GONE);
                    selectedNum = 0;
                    dot_selectNum.setVisibility(View.GONE);
                    iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    iv_share.setImageResource(R.drawable.library_share_unpressed);
                    for (int i = 0; i < bean_list.size(); i++) {
                        bean_list.get(i).setSelected(false);
                    }
                    deleteFileList.clear();
                } else {
                    tv_select.setText(R.string.cancel);
                    tv_selectAllOrNone.setVisibility(View.VISIBLE);
                }
                // The flag flips after the branch, so the branch tests the mode being left.
                isSelectState = !isSelectState;
                SeriesLocalLibraryAdapter.isInit=false;
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_done:
                // Toggles between selecting everything and nothing; isSelectAll flips after the
                // grid is refreshed.
                if (isSelectAll) {
                    selectedNum = 0;
                    tv_selectAllOrNone.setText(R.string.library_selectAll);
                    iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    iv_share.setImageResource(R.drawable.library_share_unpressed);
                    dot_selectNum.setVisibility(View.GONE);
                    for (int i = 0; i < bean_list.size(); i++) {
                        bean_list.get(i).setSelected(false);
                    }
                    deleteFileList.clear();
                } else {
                    // Selecting all copies every path into deleteFileList, replacing any partial
                    // selection, so the counter and the list agree.
                    selectedNum = libFileList.size();
                    tv_selectAllOrNone.setText(R.string.library_selectNone);
                    iv_delete.setImageResource(R.drawable.library_delete_pressed);
                    iv_share.setImageResource(R.drawable.library_share_pressed);
                    dot_selectNum.setVisibility(View.VISIBLE);
                    dot_selectNum.setSelectedNum(bean_list.size());
                    for (int i = 0; i < bean_list.size(); i++) {
                        bean_list.get(i).setSelected(true);
                    }
                    deleteFileList.clear();
                    for (int i = 0; i < libFileList.size(); i++) {
                        deleteFileList.add(libFileList.get(i));
                    }
                }
                SeriesLocalLibraryAdapter.isInit=false;
                adapter.notifyDataSetChanged();
                isSelectAll = !isSelectAll;
                break;
            case R.id.library_delete_iv:
                // Delete and share both need a selection; a toast explains when there is none.
                if (selectedNum == 0) {
                    ToastUtil.showInfo(R.string.library_delete, true);
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.library_right_iv:
                if (selectedNum == 0) {
                    Toast.makeText(this, getResources().getString(R.string.library_share), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only one file can be shared at a time, so the loop below finds exactly one
                // selected bean.
                if (selectedNum > 1) {
                    Toast.makeText(this, getResources().getString(R.string.library_singleshare), Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < bean_list.size(); i++) {
                    boolean selected = bean_list.get(i).getSelected();
                    if (selected) {
                        // The path comes from libFileList at the same index as the selected bean.
                        String fullImagePath = libFileList.get(i);
                        // The share text is the last 12 characters of the path, e.g.
                        // ".../IMG_0001.jpg" gives "IMG_0001.jpg".
                        String showText = fullImagePath.substring(fullImagePath.length() - 12, fullImagePath.length());
                        OnekeyShare oks = new OnekeyShare();
                        oks.setTitle(getString(R.string.share));
                        oks.setText(showText);
                        oks.setImagePath(fullImagePath);
                        oks.show(this);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the viewer, whatever the request or result code, redraws the grid.
        SeriesLocalLibraryAdapter.isInit=false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if(isSelectState)
        {
            // With no files left, back closes the screen; otherwise it leaves select mode and
            // clears the selection instead.
            if(libFileList.size() == 0)
                super.onBackPressed();
            else {
                isSelectState = false;
                selectedNum = 0;
                deleteFileList.clear();
                for (int i = 0; i < bean_list.size(); i++) {
                    bean_list.get(i).setSelected(false);
                }
                tv_select.setText(R.string.lib_select);
                dot_selectNum.setVisibility(View.GONE);
                iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                iv_share.setImageResource(R.drawable.library_share_unpressed);
                SeriesLocalLibraryAdapter.isInit=false;
                adapter.notifyDataSetChanged();
            }
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Thumbnail tasks are cancelled first, then the main thread waits 100 ms before the cache
        // is closed.
        if(adapter != null)
            adapter.cancelAllTasks();

        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Static flags are reset so another instance does not start in select mode.
        SeriesLocalLibraryAdapter.isInit=false;
        isSelectState = false;
        // The caller always receives RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        if (diskLruCache != null) {
            try {
                diskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
