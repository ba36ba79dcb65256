/*
 * Shows the photos found under AeeConstants.AEES91_GALLERY_PATH in a four-column grid and lets the
 * user open, multi-select, share or delete them. initData builds two parallel lists, libFileList
 * of paths and bean_list of FileAttr entries, so one grid position indexes both. Selection state
 * lives in the beans' selected flags, in selectedNum and in deleteFileList. Outside select mode a
 * tap opens the full viewer; inside it a tap toggles an item, and a long press or the select
 * button enters it. Deleting runs on a worker thread that removes files and cache entries, updates
 * the lists on the UI thread and reports progress and completion through handleMessage.
 */
package com.lannotix.wcmapp3.Activity;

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
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.Md5Utils;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.aeezone.widge.DeleteProgressDialog;
import com.SELMETO.MediaPlus2.aeezone.widge.DotSelectedNumView;
import com.SELMETO.MediaPlus3.R;
import com.norveto.zone.adapter.LocalLibraryAdapter;
import com.lannotix.wcmapp3.Tool.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Each selection change ends by setting adapter.isInit to false and calling notifyDataSetChanged,
 * so the grid redraws from the beans' selected flags.
 */
public class AeeS91LocalLibraryActivity extends BaseActivity {

    private GridView mGridView;
    private LocalLibraryAdapter adapter;
    private DotSelectedNumView dot_selectNum;
    private TextView tv_select;
    private TextView tv_selectAllOrNone;
    private ImageView iv_back;
    private ImageView iv_share;
    private ImageView iv_delete;
    private boolean isSelectAll = false;
    /**
     * Static, so its value is visible to any other class that reads it and outlives this instance;
     * onDestroy sets it back to false so the next opening starts outside select mode.
     */
    public static boolean isSelectState = false;
    /**
     * Count of selected beans; it decides whether delete and share act and sets the progress
     * dialog's maximum.
     */
    private int selectedNum = 0;
    /**
     * Filled and emptied as beans are toggled; the delete worker removes each path it manages to
     * delete.
     */
    private ArrayList<String> deleteFileList = new ArrayList<>(); //删除时操作的数据源
    private ArrayList<String> libFileList = new ArrayList<>(); //照片存储路径list
    private ArrayList<FileAttr> bean_list = new ArrayList<>(); //用于照片缓存、勾选、动画的 list
    /**
     * Opened by createDiskLruCache; stays null if opening throws.
     */
    private DiskLruCache diskLruCache;
    private AlertDialog mDelete_Dialog;
    private DeleteProgressDialog mProgressDialog;
    /**
     * Message codes for handleMessage: FINISH closes the progress dialog and resets the selection
     * count, DELETING carries progress in arg1.
     */
    private final static int DELETEFILE_FINISH = 1;
    private final static int DELETEFILE_DELETING = 2;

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

    private String[] fileArrays;
    /**
     * Fills libFileList and bean_list in the same order, one entry per path, before the adapter is
     * attached.
     */
    private void initData() {
        createDiskLruCache();
        // Paths listed by FileTools.getUrls; with none, no adapter is created and the grid stays
        // empty.
        fileArrays = FileTools.getUrls(AeeConstants.AEES91_GALLERY_PATH);
        int files = fileArrays.length;
        if (fileArrays.length > 0) {
            for (int i = 0; i < fileArrays.length; i++) {
                FileAttr bean = new FileAttr(null, null, true, fileArrays[i], true);
                bean_list.add(bean);
                libFileList.add(fileArrays[i]);
            }
            // The application singleton keeps a reference to this same list object rather than a
            // copy, so removals made through either reference are seen by both.
            AeeApplication.getInstance().localLibFileList = libFileList;
            fileArrays = null;
            adapter = new LocalLibraryAdapter(this, libFileList, mGridView, bean_list);
            mGridView.setAdapter(adapter);
        }
    }

    private void initListener() {
        iv_delete.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_selectAllOrNone.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only enters select mode and does not select the pressed item;
                // returning true consumes the press so no item click follows it.
                if (!isSelectState) {
                    isSelectState = true;
                    tv_select.setText(R.string.cancel);
                    tv_selectAllOrNone.setVisibility(View.VISIBLE);
                    adapter.isInit = false;
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap toggles the bean at position and mirrors the change in
                // deleteFileList; the same position indexes libFileList, so both lists must stay
                // in step.
                if (isSelectState) {
                    if (bean_list.get(position).isSelected()) {
                        bean_list.get(position).setSelected(false);
                        // remove(Object) drops the first equal path string, not an index.
                        deleteFileList.remove(libFileList.get(position));
                        selectedNum--;
                        if (selectedNum == 0) {
                            tv_selectAllOrNone.setText(R.string.library_selectAll);
                            isSelectAll = false;
                        }
                    } else {
                        bean_list.get(position).setSelected(true);
                        deleteFileList.add(libFileList.get(position));
                        selectedNum++;
                        // Example: with 4 photos, selecting the fourth makes selectedNum 4, equal
                        // to bean_list.size(), so the label flips to select-none and isSelectAll
                        // becomes true, making the next tv_done click clear everything.
                        if (selectedNum == bean_list.size()) {
                            tv_selectAllOrNone.setText(R.string.library_selectNone);
                            isSelectAll = true;
                        }
                    }

                    // Pressed button images and the count badge show only while at least one item
                    // is selected.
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
                    adapter.isInit = false;
                    adapter.notifyDataSetChanged();
                } else {
                    // Outside select mode the viewer opens at the tapped index with request code
                    // 1; onActivityResult then resyncs bean_list with libFileList.
                    Intent intent = new Intent(AeeS91LocalLibraryActivity.this, AeeS91ShowLocalFileActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    /**
     * Opens a disk cache in the directory SortFiles.getDiskCacheDir returns for
     * videoThumbnailCache, creating the folder first when absent.
     */
    private void createDiskLruCache() {
        File diskCacheDir = SortFiles.getDiskCacheDir(AeeS91LocalLibraryActivity.this, "videoThumbnailCache");
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        int appVersion = AppUtil.getAppVersion(this);
        try {
            // One value per key, capped at 10 * 1024 * 1024 = 10485760 bytes, with the cache
            // version taken from AppUtil.getAppVersion.
            diskLruCache = DiskLruCache.open(diskCacheDir, appVersion, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DELETEFILE_FINISH:
                // isSelectState is not touched here, so the grid stays in select mode after a
                // deletion.
                mProgressDialog.dismiss();
                adapter.isInit = false;
                adapter.notifyDataSetChanged();
                dot_selectNum.setVisibility(View.GONE);
                selectedNum = 0;
                iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                iv_share.setImageResource(R.drawable.library_share_unpressed);
                break;
            case DELETEFILE_DELETING:
                // arg1 is the loop index j sent by the worker.
                mProgressDialog.setProgress(msg.arg1);
                break;
        }
        return super.handleMessage(msg);

    }

    /**
     * Builds the confirm dialog from deletedialog_layout, anchored at the bottom of the window
     * with DeleteDialogStyle animations, then wires its two buttons through
     * setDeleteDialogListener.
     */
    private void showDeleteDialog() {
        View view = View.inflate(this, R.layout.deletedialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        mDelete_Dialog = builder.create();
        Window window = mDelete_Dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DeleteDialogStyle);
        mDelete_Dialog.show();
        TextView tv_confirm = (TextView) view.findViewById(R.id.confirmdelete_tv);
        TextView tv_cancel = (TextView) view.findViewById(R.id.canceldelete_tv);
        setDeleteDialogListener(tv_confirm, tv_cancel);

    }

    private void setDeleteDialogListener(TextView confirm, TextView cancel) {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm starts the background deletion of the paths in deleteFileList, then
                // closes this dialog; cancel only closes it.
                deleteSelectedFile();
                mDelete_Dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDelete_Dialog.dismiss();
            }
        });
    }

    /**
     * Shows the progress dialog, then deletes on a new thread so file I/O stays off the UI thread;
     * progress and completion come back through mHandler.
     */
    private void deleteSelectedFile() {
        showProgressDialog();
        new Thread() {
            @Override
            public void run() {
                // Walks deleteFileList from the end so remove(j) never shifts an index still to be
                // visited.
                for (int j = deleteFileList.size() - 1; j >= 0; j--) {
                    String uri = deleteFileList.get(j);
                    File delete = new File(uri);
                    // Paths whose file is missing or whose delete() returns false are left in
                    // deleteFileList and keep their beans.
                    if (delete.exists()) {
                        if (delete.delete()) {
                            // The cache entry is removed under the MD5 of the path string.
                            clearDiskLrucache(Md5Utils.md5(uri));
                            deleteFileList.remove(j);
                            // The grid's lists are changed on the UI thread, where the adapter
                            // reads them, ahead of DELETEFILE_FINISH's notifyDataSetChanged.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    libFileList.remove(uri);
                                    // Removes every bean with this path, walking backwards so
                                    // removals do not skip entries.
                                    for (int k = bean_list.size() - 1; k >= 0; k--) {
                                        if (bean_list.get(k).getUri().equals(uri)) {
                                            bean_list.remove(k);
                                        }
                                    }
                                }
                            });
                            selectedNum--;
                            mHandler.obtainMessage(DELETEFILE_DELETING, j, 0).sendToTarget();

                        }
                    }
                }
                // Sent after the loop through the same handler, so FINISH is queued behind every
                // DELETING message.
                mHandler.sendEmptyMessage(DELETEFILE_FINISH);

            }
        }.start();
    }

    //删除DiskLrucache中对应uri的缓存
    public void clearDiskLrucache(String uri) {
        // An IOException from the cache is only logged, so file deletion carries on even if the
        // cache entry stays.
        try {
            diskLruCache.remove(uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one DeleteProgressDialog across deletions; its maximum is the selection count read
     * before the worker starts.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new DeleteProgressDialog(mContext);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMax(selectedNum);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lib_back:
                finish();
                break;
            case R.id.library_delete_iv:
                // Delete needs at least one selection; otherwise only a hint toast is shown.
                if (selectedNum == 0) {
                    ToastUtil.showInfo(R.string.library_delete, true);
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.library_right_iv:
                // Sharing accepts exactly one selected item: zero and more than one each show a
                // different toast.
                if (selectedNum == 0) {
                    Toast.makeText(this, getResources().getString(R.string.library_share), Toast.LENGTH_SHORT).show();
                } else if (selectedNum > 1) {
                    Toast.makeText(this, getResources().getString(R.string.library_singleshare), Toast.LENGTH_SHORT).show();
                } else {
                    // Scans for the selected bean and opens OnekeyShare with its path as the
                    // image.
                    for (int i = 0; i < bean_list.size(); i++) {
                        if (bean_list.get(i).getSelected()) {
                            String uri = libFileList.get(i);
                            // The share text is the path's last 12 characters, e.g.
                            // /storage/pics/IMG_0001.jpg gives IMG_0001.jpg.
                            String name = uri.substring(uri.length() - 12, uri.length());
                            OnekeyShare oks = new OnekeyShare();
                            oks.setTitle(getString(R.string.share));
                            oks.setText(name);
                            oks.setImagePath(uri);
                            oks.show(this);
                        }
                    }
                }
                break;
            case R.id.select_tv:
                // With no beans nothing is toggled; when the gallery was empty at start adapter is
                // null, so this early return keeps it from being used.
                if (bean_list == null || bean_list.size() == 0) {
                    return;
                }
                // Leaving select mode clears every selection and the delete list; entering only
                // changes the labels, with no item selected yet.
                if (isSelectState) {
                    tv_select.setText(R.string.lib_select);
                    tv_selectAllOrNone.setVisibility(View.GONE);
                    selectedNum = 0;
                    deleteFileList.clear();
                    dot_selectNum.setVisibility(View.GONE);
                    iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    iv_share.setImageResource(R.drawable.library_share_unpressed);
                    for (int i = 0; i < bean_list.size(); i++) {
                        bean_list.get(i).setSelected(false);
                    }
                } else {
                    tv_select.setText(R.string.cancel);
                    tv_selectAllOrNone.setVisibility(View.VISIBLE);
                }
                // The flag flips after both branches, which read its old value.
                isSelectState = !isSelectState;
                adapter.isInit = false;
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_done:
                // tv_done toggles between selecting all and none; isSelectAll is flipped at the
                // end, after this branch has read it.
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
                    // Select all rebuilds deleteFileList from scratch so no path appears twice.
                    selectedNum = libFileList.size();
                    tv_selectAllOrNone.setText(R.string.library_selectNone);
                    iv_delete.setImageResource(R.drawable.library_delete_pressed);
                    iv_share.setImageResource(R.drawable.library_share_pressed);
                    dot_selectNum.setVisibility(View.VISIBLE);
                    dot_selectNum.setSelectedNum(bean_list.size());
                    deleteFileList.clear();
                    for (int i = 0; i < bean_list.size(); i++) {
                        bean_list.get(i).setSelected(true);
                        deleteFileList.add(libFileList.get(i));
                    }
                }
                adapter.isInit = false;
                adapter.notifyDataSetChanged();
                isSelectAll = !isSelectAll;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer removes the paths it deletes from libFileList (the same list object), so
        // their entries leave bean_list too and a grid position still indexes both lists.
        for (int k = bean_list.size() - 1; k >= 0; k--) {
            if (!libFileList.contains(bean_list.get(k).getUri())) {
                bean_list.remove(k);
            }
        }
        adapter.isInit = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back in select mode leaves select mode instead of closing the screen, unless no photos
        // remain.
        if (isSelectState) {
            if (libFileList.size() == 0) {
                super.onBackPressed();
            } else {
                isSelectState = false;
                selectedNum = 0;
                deleteFileList.clear();
                tv_select.setText(R.string.lib_select);
                dot_selectNum.setVisibility(View.GONE);
                iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                iv_share.setImageResource(R.drawable.library_share_unpressed);
                for (int i = 0; i < bean_list.size(); i++) {
                    bean_list.get(i).setSelected(false);
                }
                adapter.isInit = false;
                adapter.notifyDataSetChanged();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending adapter tasks are cancelled first; the UI thread then sleeps 100 ms before the
        // rest of teardown.
        if (adapter != null) {
            adapter.cancelAllTasks();
        }
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        adapter.isInit = false;
        isSelectState = false;
        // RESULT_OK with an empty Intent goes back to whichever activity started this one for a
        // result.
        setResult(RESULT_OK, new Intent());
        super.onDestroy();
    }
}
