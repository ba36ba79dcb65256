/*
 * Shows a grid of photos and videos, grouped under date headers, taken either from the camera's
 * file list (fromWhere "camera_lib") or from the local gallery folder. It lets the user pick files
 * in a multi-select mode and then delete them, download them (camera) or share one of them
 * (local). The shared files list is turned by getGridItem and generateHeaderId into GridItem
 * sections, which MyAdapter reads next to files by the same index. Photo cells load through
 * Universal Image Loader; video cells go through a memory LruCache, then a DiskLruCache, then
 * FFmpeg frame extraction in LoadVideoThumbnailAsync. Deletion runs on a worker thread and reports
 * back through handler messages 32792 and 32793.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.aeezone.bean.SendMsg;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.service.ControlCMD_01;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.Md5Utils;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.UILCacheFileNameGenerator;
import com.SELMETO.MediaPlus2.aeezone.widge.DeleteProgressDialog;
import com.SELMETO.MediaPlus2.aeezone.widge.DotSelectedNumView;
import com.SELMETO.MediaPlus2.aeezone.widge.GridItem;
import com.SELMETO.MediaPlus3.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class LibraryActivity extends BaseActivity {
    private GridView mGridView;
    private ImageView mIv_delete, mIv_right, mIv_lib_back;
    private TextView mTv_select;
    private boolean isSelectAll = false;//用来确定selectAll按钮的显示
    private boolean isSelected = true;//为true时不在多选模式
    private int selectedNum = 0;//当前选中的文件数目
    private DotSelectedNumView mSelectedNumView;
    /**
     * Reassigned to the application's filesAee or localFiles list, so removing entries here also
     * changes the list other screens read, such as ShowPicOrVideoActivity, which gets an index
     * into it.
     */
    private List<FileAttr> files = new ArrayList<FileAttr>();
    private Dialog mDelete_Dialog;
    private String mFromWhere;
    private MyAdapter mAdapter;
    private FFmpegMediaMetadataRetriever ffmr;
    private Bitmap videoBitmap;
    /**
     * Pending video thumbnail tasks keyed by grid position, which equals the index in files;
     * deleteSelectedFile cancels entries by that index and each task removes itself when it
     * finishes.
     */
    HashMap<Integer, LoadVideoThumbnailAsync> task = new HashMap<Integer, LoadVideoThumbnailAsync>();
    private TextView mTv_selectAllOrNone;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Static so the scroll position survives between instances; onResume scrolls back to it and
     * onDestroy resets it to 0.
     */
    public static int afterScrollPosition = 0;

    /**
     * generateHeaderId returns the list it is given, so after a rebuild mGridItem and mGirdList
     * are the same object, holding one GridItem per file in files order.
     */
    private List<GridItem> mGridItem, mGirdList = new ArrayList<GridItem>();
    private UILCacheFileNameGenerator mFileNameGenerator;
    /**
     * Memory cache of decoded video thumbnails keyed by the plain video path, the same string
     * getVideoThumbnailUrl returns.
     */
    private LruCache<String, Bitmap> lruCache;
    /**
     * Disk cache of PNG video thumbnails keyed by the MD5 of the video path; stays null if opening
     * fails.
     */
    private DiskLruCache diskLruCache;
    protected boolean isLocalFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_library);
        // initView must run first because initData sets an icon on mIv_right, and the listeners
        // read the files and adapter fields that initData fills.
        initView();
        initData();
        initListener();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation re-runs onResume here, so the column count switches between 4 and 6 and the
        // grid is rebuilt without recreating the activity.
        onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mGirdList.clear();
        // Six columns in landscape and four in portrait.
        if (AppUtil.isLand(this)) {
            mGridView.setNumColumns(6);
        } else {
            mGridView.setNumColumns(4);
        }

        // Local mode reloads the reference from the application because localFiles may have been
        // replaced; camera mode keeps the list set in initData. An empty source with an existing
        // adapter only refreshes the grid, which then shows nothing.
        if ("local_lib".equals(mFromWhere)) {
            if (AeeApplication.getInstance().localFiles.size() == 0 && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            files = AeeApplication.getInstance().localFiles;
        } else {
            if (AeeApplication.getInstance().filesAee.size() == 0 && mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
        // If no grid items could be built (empty list or a creation time that does not parse), the
        // current adapter is left in place.
        if (getGridItem(files)) {
            mGridItem = generateHeaderId(mGirdList);
            mAdapter = new MyAdapter();
            mGridView.setColumnWidth(6);
            mGridView.setAdapter(mAdapter);
            // Restores the position kept in the static afterScrollPosition.
            mGridView.setSelection(afterScrollPosition);

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Sent by deleteFileCache for non-JPG files. The key rebuilds the DiskLruCache key a
            // remote video thumbnail gets from LoadVideoThumbnailAsync: MD5 of strDownload plus
            // the name.
            case 32792:
                String needDelete2Download = (String) msg.obj;
                clearDiskLrucache(Md5Utils.md5(AeeApplication.getInstance().strDownload + needDelete2Download));
                break;
            // Sent by the delete thread when it is done. Files whose delete failed are removed
            // from the list too, and the count of failures is shown once and then reset.
            case 32793:
                if (deleteFailCount != 0) {
                    Toast.makeText(this, getResources().getString(R.string.deletefail) + " " + deleteFailCount, Toast.LENGTH_SHORT).show();
                    deleteFailCount = 0;
                }
                for (Iterator<FileAttr> it = files.iterator(); it.hasNext(); ) {
                    FileAttr file = it.next();
                    if (file.isSelected()) {
                        it.remove();
                    }
                }
                selectedNum = 0;

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.hide();
                }
                mGirdList.clear();

                // With nothing left, getCount returns 0, so a refresh is enough; otherwise
                // sections and adapter are rebuilt from the remaining files.
                if (files.size() == 0) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (getGridItem(files)) {
                        mGridItem = generateHeaderId(mGirdList);
                        mAdapter = new MyAdapter();
                        mGridView.setAdapter(mAdapter);
                    }
                }

                // Every selected file has been dropped above, so selectedNum is 0 and the badge
                // is hidden.
                if (selectedNum == 0) {
                    mSelectedNumView.setVisibility(View.GONE);
                    mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    if ("camera_lib".equals(mFromWhere))
                        mIv_right.setImageResource(R.drawable.btn_download_n);
                    else
                        mIv_right.setImageResource(R.drawable.library_share_unpressed);
                } else
                    mSelectedNumView.setSelectedNum(selectedNum);
                break;

        }
        // The message still goes on to BaseActivity for its own handling.
        return super.handleMessage(msg);
    }

    /**
     * 清除一个缓存文件
     */
    public void clearDiskLrucache(String key) {
        try {
            diskLruCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initView() {

        mGridView = (GridView) findViewById(R.id.library_gv);
        mIv_delete = (ImageView) findViewById(R.id.library_delete_iv);
        mIv_right = (ImageView) findViewById(R.id.library_right_iv);
        mTv_select = (TextView) findViewById(R.id.select_tv);
        mSelectedNumView = (DotSelectedNumView) findViewById(R.id.dotSelectedNumView);
        mIv_lib_back = (ImageView) findViewById(R.id.iv_lib_back);

        mTv_selectAllOrNone = (TextView) findViewById(R.id.tv_done);

    }

    private void initData() {
        createLruCache();
        createDiskLruCache();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_libpic)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
        mFileNameGenerator = new UILCacheFileNameGenerator();
        /*如果是从相机画面来的，显示相机的时候用来没有把文件真正存储到本地,所以需要从static变量里面取出来*/
        mFromWhere = getIntent().getStringExtra("fromWhere");
        if ("camera_lib".equals(mFromWhere)) {
            files = AeeApplication.getInstance().filesAee;
            mIv_right.setImageResource(R.drawable.btn_download_n);
        } else {
            mIv_right.setImageResource(R.drawable.library_share_unpressed);
            AeeApplication.getInstance().localFiles = SortFiles.getDownloadFiles(AeeConstants.AEE_GALLERY_PATH);
            files = AeeApplication.getInstance().localFiles;

        }

        if (getGridItem(files)) {
            mGridItem = generateHeaderId(mGirdList);
            mAdapter = new MyAdapter();
            mGridView.setAdapter(mAdapter);
        }

    }

    /**
     * Builds one GridItem per file in files order, holding the uri and the date part of the
     * creation time. For "Y-M-D h:m:s" the text before the first space is "Y-M-D", and only its
     * first three dash parts are kept. Returns true only when at least one item was built without
     * error. A time without three dash parts throws, which gives false and leaves a partly filled
     * mGirdList.
     */
    private boolean getGridItem(List<FileAttr> files) {
        mGirdList.clear();
        boolean isSuc = false;
        try {
            for (FileAttr file : files) {
                String time = file.getCreateTime().split(" ")[0];
                String[] split = time.split("-");
                time = split[0] + "-" + split[1] + "-" + split[2];
                String uri = file.getUri();
                GridItem griditem = new GridItem(uri, time);
                mGirdList.add(griditem);
                isSuc = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * Gives each item a section number by date, counting from 1 in order of first appearance, so
     * dates A, A, B, A become 1, 1, 2, 1. The same date always gets the same id, even when its
     * items are not next to each other. The sticky headers adapter reads these ids.
     */
    private List<GridItem> generateHeaderId(List<GridItem> mGirdList) {

        HashMap<String, Integer> mHeaderIds = new HashMap<String, Integer>();
        int mCurrentHeaderId = 1;

        ListIterator<GridItem> it = mGirdList.listIterator();
        while (it.hasNext()) {
            GridItem day = it.next();
            String time = day.getTime();
            if (!mHeaderIds.containsKey(time)) {
                day.setSection(mCurrentHeaderId);
                mHeaderIds.put(time, mCurrentHeaderId++);
            } else {
                day.setSection(mHeaderIds.get(time));
            }
        }
        return mGirdList;
    }

    private void createDiskLruCache() {
        File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The app version is passed as the cache version, and each entry holds one value, read and
        // written at index 0.
        int appVersion = AppUtil.getAppVersion(mContext);
        try {
            // Capacity is 10 * 1024 * 1024 bytes, so 10 MB of thumbnail PNGs.
            diskLruCache = DiskLruCache.open(cacheDir, appVersion, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createLruCache() {
        // The budget is one eighth of the heap limit, in bytes, because sizeOf reports each
        // bitmap's byte count; a 64 MB limit gives an 8 MB cache.
        int memoryClass = (int) Runtime.getRuntime().maxMemory() / 8;
        lruCache = new LruCache<String, Bitmap>(memoryClass) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }


    private void initListener() {

        selectListener();

        gridViewListener();

        deleteListener();

        downLoadOrShareListener();

        backListener();

        selectAllOrNoneListener();
    }

    private void selectAllOrNoneListener() {
        mTv_selectAllOrNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts in multi-select mode, which is isSelected == false.
                if (!isSelected) {
                    if (isSelectAll) {
                        for (int i = 0; i < files.size(); i++) {
                            files.get(i).setSelected(false);
                        }
                        // Clearing need2DownloadFiles keeps it in step with the empty selection.
                        AeeApplication.getInstance().need2DownloadFiles.clear();
                        mAdapter.notifyDataSetChanged();
                        mSelectedNumView.setVisibility(View.GONE);
                        selectedNum = 0;
                        setBottomPicStates();
                        mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectAll));
                    } else {
                        // An empty list leaves both the mode and the label unchanged.
                        if (files == null || files.size() == 0) return;
                        if (AeeApplication.getInstance().need2DownloadFiles == null) {
                            AeeApplication.getInstance().need2DownloadFiles = new ArrayList<FileAttr>();
                        }
                        // Files are appended without clearing first; the download button rebuilds
                        // need2DownloadFiles from the selected flags before it opens
                        // DownLoadActivity.
                        for (int i = 0; i < files.size(); i++) {
                            files.get(i).setSelected(true);
                            AeeApplication.getInstance().need2DownloadFiles.add(files.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        mSelectedNumView.setVisibility(View.VISIBLE);
                        mSelectedNumView.setSelectedNum(files.size());
                        selectedNum = files.size();
                        setBottomPicStates();
                        mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectNone));
                    }
                    // Flipped only after a branch has run fully, so the next tap does the opposite
                    // action.
                    isSelectAll = !isSelectAll;
                }
            }
        });
    }

    private void backListener() {
        mIv_lib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The FileAttr objects live in the application's lists and outlive this screen, so
                // both selection flags are cleared before leaving.
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).isSelectedPre = false;
                    files.get(i).setSelected(false);
                }
                finish();
            }
        });
    }

    private void downLoadOrShareListener() {
        mIv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Camera mode downloads every selected file; local mode shares only when exactly
                // one file is selected, and with more than one selected nothing happens.
                if ("camera_lib".equals(mFromWhere)) {
                    if (selectedNum == 0)
                        ToastUtil.showInfo(R.string.library_download, true);
                    else {
                        // The download list is rebuilt from the selected flags, so entries left
                        // over from select-all or earlier visits are dropped.
                        AeeApplication.getInstance().need2DownloadFiles.clear();
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i).getSelected()) {
                                AeeApplication.getInstance().need2DownloadFiles.add(files.get(i));
                            }
                        }
                        Intent intent = new Intent(LibraryActivity.this, DownLoadActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (selectedNum == 0)
                        ToastUtil.showInfo(R.string.library_share, true);
                    else if (selectedNum == 1) {
                        /*文件分享*/
                        for (FileAttr f : files) {
                            if (f.getSelected()) {
                                String shareName = f.getSaveName();
                                String shareUri = AeeConstants.AEE_GALLERY_PATH + File.separator + shareName;
                                // The share text is the fifth underscore-separated part of the
                                // saved name, so "a_b_c_d_e.jpg" gives "e.jpg"; a name with fewer
                                // than five parts throws here.
                                String text = shareName.split("_")[4];
                                OnekeyShare oks = new OnekeyShare();
                                oks.setTitle(getString(R.string.share));
                                //text是分享文本，所有平台都需要这个字段
                                oks.setText(text);
                                oks.setImagePath(shareUri);//确保SDcard下面存在此张图片
                                //启动分享GUI
                                oks.show(LibraryActivity.this);
                            }
                        }
                    }
                }
            }
        });
    }

    private void deleteListener() {
        mIv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected only a hint toast appears; otherwise a bottom confirm
                // dialog opens.
                if (selectedNum == 0)
                    ToastUtil.showInfo(R.string.library_delete, true);
                else {
                    showDeleteDialog();
                }
            }
        });
    }

    /**
     * The dialog slides in at the bottom of the window; confirmdelete_tv starts the deletion and
     * canceldelete_tv only closes the dialog.
     */
    private void showDeleteDialog() {
        View mDialogView = View.inflate(LibraryActivity.this, R.layout.deletedialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(LibraryActivity.this);
        builder.setView(mDialogView);
        mDelete_Dialog = builder.create();
        Window dialogWindow = mDelete_Dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DeleteDialogStyle);
        mDelete_Dialog.show();
        TextView mTv_handle = (TextView) mDialogView.findViewById(R.id.confirmdelete_tv);
        TextView mTv_deleteAll = (TextView) mDialogView.findViewById(R.id.canceldelete_tv);
        setDeleteDialogListener(mTv_handle, mTv_deleteAll);
    }


    private void setDeleteDialogListener(TextView mTv_handle, TextView mTv_deleteAll) {
        mTv_handle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteSelectedFile();
                mDelete_Dialog.dismiss();
            }
        });
        mTv_deleteAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDelete_Dialog.dismiss();

            }
        });

    }

    /**
     * On the main thread it first stops any thumbnail work still running for the selected files,
     * then deletes them on a worker thread. Both paths end in message 32793, except when the
     * camera is not connected, where nothing is deleted and the selection stays.
     */
    protected void deleteSelectedFile() {
        showProgressDialog();
        for (int i = 0; i < files.size(); i++) {
            FileAttr file = files.get(i);
            // A JPG's image load is cancelled through the ImageView that getView stored on the
            // FileAttr.
            if ((file.getSaveName().endsWith(".JPG") || file.getSaveName().endsWith(".jpg")) && file.isSelected()) {
                /*如果当前的图片正在下载，就停止下载.*/
                if (file.iv_content != null) {
                    imageLoader.cancelDisplayTask(file.iv_content);
                }
            } else if (file.getSaveName().endsWith(".MP4") && file.isSelected()) {
                 /*如果当前的video正在下载，就移除该任务*/
                LoadVideoThumbnailAsync loadVideoAsycTask = task.get(i);
                if (loadVideoAsycTask != null) {
                    loadVideoAsycTask.cancel(true);
                }
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("local_lib".equals(mFromWhere)) {
                    // Progress is the number deleted so far: with 3 selected and two deletes done,
                    // selectedNum is 1 and the progress is 3 - 1 = 2.
                    int tempSelectNum = selectedNum;
                    for (Iterator<FileAttr> it = files.iterator(); it.hasNext(); ) {
                        FileAttr file = it.next();
                        if (file.getSelected()) {
                            String uri = AeeConstants.AEE_GALLERY_PATH + File.separator + file.getSaveName();
                            File deleteFile = new File(uri);
                            // Only a file whose delete() succeeds is counted. The list is the
                            // grid's, so message 32793 removes the selected files from it on the
                            // main thread, the failed ones included.
                            if (deleteFile.delete()) {
                                selectedNum--;
                                mProgressDialog.setProgress(tempSelectNum - selectedNum);
                                deleteFileCache(file, file.getSaveName());
                            }
                        }

                    }

                    mHandler.sendEmptyMessage(32793);
                } else if (AeeApplication.getInstance().isConnect && AeeApplication.getInstance().isConnectCamera) {
                    String strFileName = "";
                    boolean needIgnoreFirstOne = true;
                    start = 0;
                    // start counts the selected files reached, including the deferred first one,
                    // and is used as the progress value.
                    for (Iterator<FileAttr> it = files.iterator(); it.hasNext(); ) {
                        FileAttr file = it.next();
                        if (!AeeApplication.getInstance().isConnectCamera || !AeeApplication.getInstance().isConnect) {
                            break;
                        }
                        if (file.isSelected()) {
                            start++;
                            String strFileNameTemp = file.getName();
                            /*第一个选中的文件放到最后再删除*/
                            if (needIgnoreFirstOne) {
                                strFileName = file.getName();
                                needIgnoreFirstOne = false;
                                // The deferred file is counted as handled at once; its own result
                                // only shows up in deleteFailCount.
                                selectedNum--;
                                continue;
                            }
                            // The thumbnail cache is cleared before the camera answers, so a
                            // failed delete still loses its cached thumbnail.
                            deleteFileCache(file, strFileNameTemp);
                            SendMsg sendMeg = new SendMsg(AeeConstants.AMBA_DEL_FILE, strFileNameTemp, null);
                            System.out.println("sendMessegeForResult-001-->sendmsg" + sendMeg);
                            ReceiveMsg receiveMsg = ControlCMD_01.getInstance().cmd(sendMeg);
                            // A reply whose rval is 0 counts as success; a null reply or any other
                            // value counts as a failure.
                            if (receiveMsg != null && receiveMsg.getRval() == 0) {
                                selectedNum--;
                            } else {
                                deleteFailCount++;
                            }
                            mProgressDialog.setProgress(start);
                            // Each camera command is followed by a 950 ms pause, so deleting 5
                            // selected files spends at least 4 × 0.95 = 3.8 s in pauses before the
                            // last command.
                            SystemClock.sleep(950);

                        }
                    }
                    try {
                        TimeUnit.MILLISECONDS.sleep(380);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The deferred first selected file is deleted now, after a further 380 ms
                    // wait.
                    SendMsg sendMeg = new SendMsg(AeeConstants.AMBA_DEL_FILE, strFileName, null);
                    ReceiveMsg lastMsg = ControlCMD_01.getInstance().cmd(sendMeg);
                    if (lastMsg == null || lastMsg.getRval() != 0) {
                        deleteFailCount++;
                    }

                    String strFilePath = AeeApplication.getInstance().strDownload + strFileName;
                     /*如果删除的最后一张图片存在我们缓存,就把它清除掉*/
                    if (strFilePath.endsWith(".JPG") || strFilePath.endsWith(".jpg")) {
                        String generate = mFileNameGenerator.generate(strFilePath);
                        File cache = SortFiles.getDiskCacheDir(LibraryActivity.this, generate);
                        if (cache.exists()) {
                            cache.delete();
                        }
                    } else {
                        String lastFileKey = Md5Utils.md5(strFilePath);
                        clearDiskLrucache(lastFileKey);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Hiding here and again in handleMessage does no harm, since
                            // handleMessage checks isShowing first.
                            mProgressDialog.hide();
                            mHandler.sendEmptyMessage(32793);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.hide();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * JPG caches are deleted on this thread, using the part of the uri before "@@" as the name
     * source, as getView does for camera uris. Other files are handed to handleMessage through
     * message 32792, which removes their DiskLruCache entry.
     */
    private void deleteFileCache(FileAttr file, String deleteFileName) {
        if (deleteFileName.endsWith(".JPG") || deleteFileName.endsWith(".jpg")) {
            String generate = mFileNameGenerator.generate(file.getUri().split("@@")[0]);
            File cache = SortFiles.getDiskCacheDir(LibraryActivity.this, generate);
            if (cache.exists()) {
                cache.delete();
            }
        } else {
            Message msg = new Message();
            msg.what = 32792;
            msg.obj = deleteFileName;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created once and reused for every deletion.
     */
    protected DeleteProgressDialog mProgressDialog;
    /**
     * Progress counter for camera deletion, reset at the start of each run.
     */
    public int start = 0;
    /**
     * Incremented by the delete thread and shown, then reset, by message 32793.
     */
    public int deleteFailCount = 0;

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new DeleteProgressDialog(mContext);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The maximum is the selection count at the moment of the call, so progress runs from 0 up
        // to the number of selected files.
        mProgressDialog.setMax(selectedNum);
        mProgressDialog.setProgress(0);

        mProgressDialog.show();
    }

    private void gridViewListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ImageView item_iv = (ImageView) view.findViewById(R.id.item_selected_iv);
                // In multi-select mode a tap toggles the file's selected flag and the check mark
                // on the tapped view directly, without a full grid refresh; otherwise it opens the
                // viewer at that position.
                if (!isSelected) {
                    /*多选*/
                    if (AeeApplication.getInstance().need2DownloadFiles == null) {
                        AeeApplication.getInstance().need2DownloadFiles = new ArrayList<FileAttr>();
                    }
                    if (!files.get(position).getSelected()) {
                        files.get(position).setSelected(true);
                        item_iv.setVisibility(View.VISIBLE);
                        selectedNum++;
                        if (selectedNum != 0) {
                            mSelectedNumView.setVisibility(View.VISIBLE);
                            mSelectedNumView.setSelectedNum(selectedNum);
                        }
                    } else {
                        item_iv.setVisibility(View.GONE);
                        files.get(position).setSelected(false);
                        selectedNum--;
                        if (selectedNum == 0) {//移除掉customview
                            mSelectedNumView.setVisibility(View.GONE);
                        } else {
                            mSelectedNumView.setSelectedNum(selectedNum);
                        }
                    }
                } else {
                    if ("camera_lib".equals(mFromWhere)) {
                        Intent intent = new Intent(LibraryActivity.this, ShowPicOrVideoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("fromWhere", "camera_lib");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LibraryActivity.this, ShowPicOrVideoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("fromWhere", "local_lib");
                        startActivity(intent);
                    }

                }
                // Runs in both modes so the bottom icons always match selectedNum.
                setBottomPicStates();

            }
        });

        // Image loading keeps going during a normal scroll and pauses only during a fling.
        mGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));

        // A long press does what the select button does on entry: it shows select-all, grays the
        // select label and shows the isSelectedPre frame on every cell. isSelected is flipped
        // here, not set to false.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mTv_selectAllOrNone.setVisibility(View.VISIBLE);
                mTv_select.setTextColor(Color.GRAY);
                mTv_select.setText(R.string.dialog_right_text);
                isSelected = !isSelected;
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).isSelectedPre = true;
                }
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    private void selectListener() {
        mTv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelected true means the grid is not in multi-select yet, so this branch enters
                // the mode and the other one leaves it.
                if (isSelected) {
                    mTv_selectAllOrNone.setVisibility(View.VISIBLE);
                    mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectAll));
                    mTv_select.setTextColor(Color.GRAY);
                    mTv_select.setText(R.string.dialog_right_text);
                    for (int i = 0; i < files.size(); i++) {
                        files.get(i).isSelectedPre = true;
                    }
                    // The refresh is skipped for an empty list.
                    if (files.size() != 0) {
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    //退出这个选择模式
                    if (files.size() != 0) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mTv_selectAllOrNone.setVisibility(View.GONE);
                    mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    if ("camera_lib".equals(mFromWhere))
                        mIv_right.setImageResource(R.drawable.btn_download_n);
                    else
                        mIv_right.setImageResource(R.drawable.library_share_unpressed);
                    mTv_select.setTextColor(Color.RED);
                    mTv_select.setText(R.string.lib_select);
                    mSelectedNumView.setVisibility(View.GONE);
                    // Leaving the mode drops every selection and frame, resets the count and
                    // badge, and restores the idle icons.
                    selectedNum = 0;
                    for (int i = 0; i < files.size(); i++) {
                        files.get(i).setSelected(false);
                        files.get(i).isSelectedPre = false;
                        mAdapter.notifyDataSetChanged();
                    }
                }
                isSelected = !isSelected;
            }

        });
    }

    /**
     * The delete icon is pressed whenever anything is selected. In camera mode the download icon
     * follows the same rule, while the share icon is pressed only for exactly one selection,
     * matching the share rule.
     */
    private void setBottomPicStates() {
        if (selectedNum != 0) {
            mIv_delete.setImageResource(R.drawable.library_delete_pressed);
            if ("camera_lib".equals(mFromWhere)) {
                mIv_right.setImageResource(R.drawable.btn_download_h);
            } else {
                if (selectedNum == 1) {
                    mIv_right.setImageResource(R.drawable.library_share_pressed);
                } else {
                    mIv_right.setImageResource(R.drawable.library_share_unpressed);
                }
            }
        } else {
            mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
            if ("camera_lib".equals(mFromWhere))
                mIv_right.setImageResource(R.drawable.btn_download_n);
            else
                mIv_right.setImageResource(R.drawable.library_share_unpressed);
        }
    }




    /**
     * Serves the grid cells from files and the date headers from mGridItem, both by the same
     * position, so the two lists must be rebuilt together.
     */
    private class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        @Override
        public int getCount() {
            return files != null ? files.size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells keep their views in a ViewHolder stored as the view tag.
            View view = convertView;
            ViewHolder holder;
            if (view == null) {
                view = View.inflate(LibraryActivity.this, R.layout.item_library, null);
                holder = new ViewHolder();
                holder.iv_selected = (ImageView) view.findViewById(R.id.item_selected_iv);
                holder.iv_selectedpre = (ImageView) view.findViewById(R.id.item_selectedpre_iv);
                holder.iv_content = (ImageView) view.findViewById(R.id.item_content_iv);
                holder.mIv_play = (ImageView) view.findViewById(R.id.iv_play);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            /*把当前的holder赋值给对应的BeanBean类*/
            FileAttr f = files.get(position);
            // The content view is stored on the FileAttr so deleteSelectedFile can cancel a load
            // still running for it.
            f.iv_content = holder.iv_content;

            // A recycled cell may still show the previous file, so the play icon and the
            // placeholder are reset before any load starts.
            holder.mIv_play.setVisibility(View.GONE);
            holder.iv_content.setImageResource(R.drawable.loading_libpic);
            /*控制选中誓初时边框的显示隐藏*/
            if (files.get(position).isSelectedPre) {
                holder.iv_selectedpre.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selectedpre.setVisibility(View.GONE);
            }

            if ("camera_lib".equals(mFromWhere)) {
                // Camera uris are "@@"-separated, and the first part is the URL passed to the
                // image loader.
                String[] strFileNamePath = files.get(position).getUri().split("@@");
                if (strFileNamePath[0].endsWith(".JPG") || strFileNamePath[0].endsWith(".jpg")) {
                    holder.mIv_play.setVisibility(View.GONE);
                    // A bitmap kept on the FileAttr by an earlier load is shown directly, skipping
                    // the loader.
                    Bitmap bitmap = files.get(position).bitmap;
                    if (bitmap != null) {
                        holder.iv_content.setImageBitmap(bitmap);
                    } else {
                        imageLoader.displayImage(strFileNamePath[0], holder.iv_content, options,
                                new MyLoadingCallback(position));
                    }

                } else {
                    /*拿到当前video的uri*/
                    Bitmap bitmap = files.get(position).bitmap;
                    if (bitmap != null) {
                        holder.iv_content.setImageBitmap(bitmap);
                        holder.mIv_play.setVisibility(View.VISIBLE);
                    } else {
                        String videoThumbnailUrl = getVideoThumbnailUrl(position);
                        // The tags let LoadVideoThumbnailAsync find this cell later by its path;
                        // if the cell has since been reused for another video, its tag no longer
                        // matches and the result is not drawn into it.
                        holder.iv_content.setTag(videoThumbnailUrl);
                        holder.mIv_play.setTag(videoThumbnailUrl + "play");
                        setVideoThumbnaiFromLruCache(videoThumbnailUrl, holder.iv_content, holder.mIv_play, position);
                    }
                }
            } else {
                String strFilePath = AeeConstants.AEE_GALLERY_PATH + File.separator + files.get(position).getSaveName();
                if (strFilePath.endsWith(".JPG") || strFilePath.endsWith(".jpg")) {
                    holder.mIv_play.setVisibility(View.GONE);
                    Bitmap bitmap = files.get(position).bitmap;
                    if (bitmap != null) {
                        holder.iv_content.setImageBitmap(bitmap);
                    } else {
                        Environment.getExternalStorageDirectory().getAbsolutePath();
                        // Local photos are loaded through a file URI built from the gallery folder
                        // and the saved name.
                        imageLoader.displayImage("file:///" + strFilePath, holder.iv_content, options,
                                new MyLoadingCallback(position));
                    }


                } else {
                    Bitmap bitmap = files.get(position).bitmap;
                    if (bitmap != null) {
                        holder.iv_content.setImageBitmap(bitmap);
                        holder.mIv_play.setVisibility(View.VISIBLE);
                    } else {
                        String videoThumbnailUrl = getVideoThumbnailUrl(position);
                        holder.iv_content.setTag(videoThumbnailUrl);
                        holder.mIv_play.setTag(videoThumbnailUrl + "play");
                        setVideoThumbnaiFromLruCache(videoThumbnailUrl, holder.iv_content, holder.mIv_play, position);
                    }
                }
            }

            /*根据选择状态的数组标记判断，用来显示，方便复用*/
            if (files.get(position).getSelected()) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }


            return view;
        }

        private class ViewHolder {
            ImageView iv_selected, iv_content, iv_selectedpre, mIv_play;
        }

        @Override
        public long getHeaderId(int position) {
            // Returns the section number from generateHeaderId, so items with the same date share
            // one header.
            return mGridItem.get(position).getSection();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = View.inflate(mContext, R.layout.header, null);
                holder.mTextView = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            // The header text is the date string kept by getGridItem.
            holder.mTextView.setText(mGridItem.get(position).getTime());
            return convertView;
        }

        public class MyLoadingCallback implements ImageLoadingListener {
            private final FileAttr file; // the file being loaded, even if the list changes meanwhile

            public MyLoadingCallback(int position) {
                this.file = files.get(position);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Kept so getView can show the image directly next time.
                file.bitmap = loadedImage;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

        }
    }

    public static class HeaderViewHolder {
        public TextView mTextView;

    }

    /**
     * Uses the video in the local gallery folder when a file with its saved name exists there,
     * otherwise the remote path strDownload plus the camera name. This string is the key for both
     * thumbnail caches.
     */
    private String getVideoThumbnailUrl(int position) {
        String uri = AeeConstants.AEE_GALLERY_PATH + File.separator + files.get(position).getSaveName();
        File videoImageFile = new File(uri);
        if (videoImageFile.exists()) {
            uri = videoImageFile.getAbsolutePath();
        } else {
            uri = AeeApplication.getInstance().strDownload + files.get(position).getName();
        }
        return uri;
    }

    /**
     * A memory hit is shown at once; on a miss a task is started, and the task finds the cell by
     * tag, so iv_content is not used on that path.
     */
    private void setVideoThumbnaiFromLruCache(String videoThumbnailUrl, ImageView iv_content, ImageView iv_play, int position) {
        Bitmap bitmap = lruCache.get(videoThumbnailUrl);
        if (bitmap != null) {
            iv_content.setImageBitmap(bitmap);
            iv_play.setVisibility(View.VISIBLE);
        } else {
            setVideoThumbnai2DiskLrucache(videoThumbnailUrl, iv_play, position);
        }
    }

    /**
     * A new task is started each time this is called, and it replaces any task already stored for
     * the same position in the map.
     */
    private void setVideoThumbnai2DiskLrucache(String videoThumbnailUrl, ImageView mIv_play, int position) {
        LoadVideoThumbnailAsync loadVideoThumbnail = new LoadVideoThumbnailAsync(position);
        loadVideoThumbnail.execute(videoThumbnailUrl);
        task.put(position, loadVideoThumbnail);
    }

    class LoadVideoThumbnailAsync extends AsyncTask<String, Void, Bitmap> {

        private String path = null;
        private String videoTime = "";
        private int position;

        public LoadVideoThumbnailAsync(int position) {
            this.position = position;
        }

        /**
         * Takes the video path, makes sure the DiskLruCache has a PNG thumbnail for it, decodes
         * that PNG and puts it in the memory cache. Returns null on any exception or when nothing
         * could be made.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            path = params[0];
            String key = Md5Utils.md5(path);
            OutputStream os = null;
            try {
                // The snapshot only tells whether an entry exists; it is closed right away and the
                // entry is read again below.
                DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
                if (snapShot != null) {
                    snapShot.close();
                }
                if (snapShot == null) {
                    // When edit returns null no editor is opened and nothing is written for this
                    // key.
                    DiskLruCache.Editor editor = diskLruCache.edit(key);
                    if (editor != null) {
                        os = editor.newOutputStream(0);
                        // A path that exists on this device is read as a local file; otherwise it
                        // is treated as a remote URL. A failed extraction aborts the edit, so no
                        // half-written entry is kept.
                        if (new File(path).exists()) {
                            if (downloadLocalVideoThumbnai(path, os)) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        } else {
                            if (downloadVideoThumbnai(path, os)) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }

                    }
                    diskLruCache.flush();
                }
                // Read back from disk even after a fresh write, so the bitmap shown is the cached
                // 80x80 PNG.
                DiskLruCache.Snapshot newSs = diskLruCache.get(key);
                Bitmap bitmap = null;
                if (newSs != null) {
                    InputStream is = newSs.getInputStream(0);
                    bitmap = BitmapFactory.decodeStream(is);
                    newSs.close();
                }
                // Stored under the plain path, which is the key setVideoThumbnaiFromLruCache looks
                // up.
                if (bitmap != null)
                    lruCache.put(path, bitmap);

                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Draws the thumbnail only if a cell still carries this path as its tag and the position
         * is still inside files, which deletion may have shortened; in that case the bitmap is
         * also kept on the FileAttr.
         */
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            ImageView iv_content = (ImageView) mGridView.findViewWithTag(path);
            ImageView mIv_play = (ImageView) mGridView.findViewWithTag(path + "play");
            if (iv_content != null && bitmap != null && position < files.size()) {
                iv_content.setImageBitmap(bitmap);
                mIv_play.setVisibility(View.VISIBLE);
                files.get(position).bitmap = bitmap;
            }
            // Removed whatever the outcome, so deletion only cancels tasks that are still running.
            task.remove(position);
        }
    }

    /**
     * 从网络上下载Video的缩略图到DiskLruCache里面
     *
     * @param url 视频的url
     * @param os  缩略图的输出流
     */

    public boolean downloadVideoThumbnai(String url, OutputStream os) {
        // Uses an existing disk entry for the URL if one is there, otherwise takes a frame with
        // FFmpeg. The bitmap is center-cropped to 80x80 and written to os as PNG; the quality
        // argument does not change PNG output. Returns false when no frame was found or compress
        // fails.
        Bitmap bitmap = null;
        try {
            DiskLruCache.Snapshot newSs = diskLruCache.get(Md5Utils.md5(url));
            if (newSs != null) {
                InputStream is = newSs.getInputStream(0);
                bitmap = BitmapFactory.decodeStream(is);
                newSs.close();
            } else
                bitmap = getViedeoThumbnail(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap == null) {
            return false;
        }
        boolean isCourse = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                .compress(Bitmap.CompressFormat.PNG, 100, os);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        return isCourse;
    }

    /**
     * 把video本地文件加载到DisLriCache
     */
    public boolean downloadLocalVideoThumbnai(String path, OutputStream os) {
        // Same as downloadVideoThumbnai but with no disk lookup, and it is used for files present
        // on the device.
        Bitmap bitmap = getViedeoThumbnail(path);
        if (bitmap == null) {
            return false;
        }
        boolean isCourse = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                .compress(Bitmap.CompressFormat.PNG, 100, os);
        return isCourse;
    }

    /**
     * 使用FFmerg获取Video的缩略图
     */
    private Bitmap getViedeoThumbnail(String url) {
        // Opens the source with FFmpeg and takes the sync frame closest to 1000 microseconds.
        // Frames wider than 640 px are shrunk to 80x80 right away, which frees the full-size
        // frame. Only IllegalArgumentException is caught, and the retriever is always released.
        ffmr = new FFmpegMediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            ffmr.setDataSource(url);
            bitmap = ffmr.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            videoBitmap = bitmap;
            if (bitmap != null) {
                int width = bitmap.getWidth();
                if (width > 640) {
                    videoBitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
            }
            bitmap = videoBitmap;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            ffmr.release();
        }
        return bitmap;
    }


    /**
     * 获取video的缩略图
     */

    private Bitmap createVideoThumbnail(String videoPath, int width, int height) {
        // Uses Android's own retriever; on SDK 14 and later the source is set with an empty header
        // map. Any runtime failure returns null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException ex) {

        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {

            }
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Only the selected flags are cleared here; the isSelectedPre frames are cleared in
        // onDestroy.
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setSelected(false);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {

        // Frames are cleared on the shared FileAttr objects, and the saved scroll position is
        // reset, so the next visit starts at the top.
        for (int i = 0; i < files.size(); i++) {
            files.get(i).isSelectedPre = false;
        }
        afterScrollPosition = 0;
        super.onDestroy();
    }
}
