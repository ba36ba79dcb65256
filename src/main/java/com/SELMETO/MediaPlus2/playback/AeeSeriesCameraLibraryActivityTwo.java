/*
 * Shows the files of a connected camera in a four-column grid and lets the user open one, or mark
 * several to download or delete. On create, a single-thread executor runs GetFileListThread, which
 * opens a camera session, takes the file list from the application object, builds one FileAttr per
 * file and posts MESSAGE_GET_PHOTO_LIST_HAVEDONE so that handleMessage can attach the adapter.
 * fileList and fileAttr_list are parallel by index, and actList holds the marked files. pbMode on
 * the application decides whether a tap opens a file or toggles its mark. Loaded bitmaps arrive as
 * message 10, go into a static memory cache and are also written as 60x60 JPEG thumbnails, which
 * DeleteThread removes along with the camera files.
 */
package com.SELMETO.MediaPlus2.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.DiskLruCache;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.widge.DotSelectedNumView;
import com.SELMETO.MediaPlus3.R;
import com.norveto.zone.adapter.MpbPhotoAdapter;
import com.lannotix.wcmapp3.Activity.AeeS91DownloadActivity;
import com.lannotix.wcmapp3.Activity.AeeS91ShowCameraFileActivity;
import com.lannotix.wcmapp3.SDKAPI.CameraAction;
import com.lannotix.wcmapp3.SDKAPI.CameraProperties;
import com.lannotix.wcmapp3.SDKAPI.CameraState;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.camera.MyCamera;
import com.lannotix.wcmapp3.function.BitmapsLoad;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 本地缓存数据，将已看过的图生成缩略图保存到本地
 * @desp Camera的相册功能，显示Camera存储的文件缩略图
 *
 */
public class AeeSeriesCameraLibraryActivityTwo extends BaseActivity {
    private GridView mGridView;
    private MpbPhotoAdapter photoWallAdapter;
    /**
     * Public and static; createLruCache puts a new instance here on each call, and the cache is
     * handed to the adapter. Keys are file handles.
     */
    public static LruCache<Integer, BitmapsLoad.ThreadInfo> bitmapMemeryCache;

    /**
     * Heap limit in kilobytes, the same unit sizeOf uses, so cacheSize and entry sizes compare
     * directly. With a 256 MB limit this is 262144, and cacheSize below is 32768 KB.
     */
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private final int cacheSize = maxMemory / 8;

    private FileOperation fileOperation = FileOperation.getInstance();
    /**
     * Count of marked files shown on the badge. markView steps it by one, the select-all toggle
     * sets it to 0 or the list size, and deleting or leaving pick mode sets it to 0.
     */
    private int selectNum = 0;
    private DotSelectedNumView dot_selectNum;
    /**
     * isSelectState says whether the grid is in pick mode. isSelectAll drives the select-all/none
     * label and is flipped at the end of each tv_done press.
     */
    private boolean isSelectState = false, isSelectAll = false;
    /**
     * Files the user marked, in the order they were marked. Download hands this list over, and
     * DeleteThread sends its files to the camera.
     */
    private LinkedList<ICatchFile> actList = new LinkedList<>();
    private Future<Object> getListFuture;
    private int fileHandle;
    private String fromWhere;
    /**
     * Index-aligned with fileAttr_list: entry i of one describes entry i of the other, which
     * markView, the select-all loop and DeleteThread rely on.
     */
    private List<ICatchFile> fileList;
    private ExecutorService executor;
    private AlertDialog mDelete_Dialog;
    private DiskLruCache diskLruCache;
    public CameraProperties cameraProperties = CameraProperties.getInstance();

    private final static int MESSAGE_GET_PHOTO_LIST_HAVEDONE = 17;

    private final static int MESSAGE_DELETE_HAVEDONE = 18;
    /**
     * Marked positions as decimal strings, so remove("" + position) matches by string equality
     * rather than removing by index.
     */
    private LinkedList<String> itemSelectPosition_list = new LinkedList<>();
    private ImageView iv_back, iv_delete, iv_download;
    private TextView tv_select, tv_selectAllOrNone;

    // 已经选中的position和文件
    private ArrayList<FileAttr> fileAttr_list = new ArrayList<>();

    /**
     * initListener attaches to the views that initView finds, and the list fetch started by
     * initData ends in handleMessage filling mGridView, so initView has to run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_library);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up the list stored in the application object each time the screen comes back to
        // the front, for example after the viewer or download screens.
        fileList = AeeApplication.getInstance().getFileList();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.library_gv);
        iv_back = (ImageView) findViewById(R.id.iv_lib_back);
        iv_delete = (ImageView) findViewById(R.id.library_delete_iv);
        iv_download = (ImageView) findViewById(R.id.library_right_iv);

        tv_select = (TextView) findViewById(R.id.select_tv);
        tv_selectAllOrNone = (TextView) findViewById(R.id.tv_done);
        dot_selectNum = (DotSelectedNumView) findViewById(R.id.dotSelectedNumView);
        iv_download.setImageResource(R.drawable.btn_download_n);
        mGridView.setNumColumns(4);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        tv_selectAllOrNone.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        initGridViewItemListener();
    }

    private void initData() {
        // 照片目录
        createDiskLruCache();
        createLruCache();
        AeeApplication.getInstance().setCurrentApp(this);
        ExitApp.getInstance().addActivity(this);
        // A single thread, so tasks submitted later, such as DeleteThread, run only after the list
        // fetch has finished.
        executor = Executors.newSingleThreadExecutor();

        // getListFuture makes the fetch start at most once per activity instance.
        if (getListFuture == null && !executor.isShutdown()) {
            getListFuture = executor.submit(new GetFileListThread(), null);
        }
    }

    private void createLruCache() {
        // Sized in kilobytes: cacheSize is a KB budget, and sizeOf returns each bitmap's size in
        // KB.
        bitmapMemeryCache = new LruCache<Integer, BitmapsLoad.ThreadInfo>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, BitmapsLoad.ThreadInfo info) {
                // Integer division: a 100x100 ARGB_8888 bitmap has 40000 bytes and counts as 39.
                return info.mBitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, BitmapsLoad.ThreadInfo
                    oldValue, BitmapsLoad.ThreadInfo newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Called on eviction and also when an entry is replaced or removed, so any value
                // that leaves the cache has its bitmap recycled.
                if (oldValue != null) {
                    oldValue.mBitmap.recycle();
                    oldValue.mBitmap = null;
                }
            }
        };
    }

    private void createDiskLruCache() {
        // If opening fails, diskLruCache stays null, and onDestroy checks for that before closing
        // it.
        File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        int versionCode = AppUtil.getAppVersion(mContext);
        try {
            // One value per key and a limit of 10485760 bytes (10 MB). The app version passed in
            // ties the cache to the installed version.
            diskLruCache = DiskLruCache.open(cacheDir, versionCode, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initGridViewItemListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When pbMode is 1, a tap opens the viewer at that grid position. Otherwise it
                // toggles the item's mark.
                if (AeeApplication.pbMode == 1) {

                    if (!cameraProperties.supportVideoPlayback()) {
                        Toast.makeText(AeeSeriesCameraLibraryActivityTwo.this, R.string.no_surport,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(AeeSeriesCameraLibraryActivityTwo.this,
                                AeeS91ShowCameraFileActivity.class);
                        intent.putExtra("pageIndex", position);
                        // Request code 0; onActivityResult refreshes the grid when the viewer
                        // returns.
                        startActivityForResult(intent, 0);
                    }
                } else {
                    markView(view, position);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long
                    id) {
                // Enters pick mode the same way the select button does, but only if the grid is
                // not already in it. Returning true consumes the press, so no item click follows.
                if (!isSelectState) {
                    isSelectState = true;
                    tv_select.setText(R.string.cancel);
                    tv_selectAllOrNone.setVisibility(View.VISIBLE);
                    selectBtnForChoose();
                    photoWallAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    /**
     * Toggles one item's mark and keeps fileAttr_list, actList, itemSelectPosition_list and
     * selectNum in step. It swaps the two check images on the given row view, then updates the
     * label, the icons and the badge.
     */
    private void markView(View view, int position) {
        Boolean isSelected = fileAttr_list.get(position).getSelected();
        ImageView iv_pre = (ImageView) view.findViewById(R
                .id.item_selectedpre_iv);
        ImageView iv = (ImageView) view.findViewById(R.id.item_selected_iv);
        if (isSelected) {
            fileAttr_list.get(position).setSelected(false);
            actList.remove(fileList.get(position));
            itemSelectPosition_list.remove("" + position);
            iv_pre.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            selectNum--;
            if (selectNum == 0) {
                tv_selectAllOrNone.setText(R.string.library_selectAll);
                isSelectAll = false;
            }
        } else {
            fileAttr_list.get(position).setSelected(true);
            actList.add(fileList.get(position));
            itemSelectPosition_list.add("" + position);
            iv.setVisibility(View.VISIBLE);
            iv_pre.setVisibility(View.GONE);
            selectNum++;
            // Reaching the full count flips the label to select-none. With 3 files, marking the
            // third makes selectNum 3 and isSelectAll true.
            if (selectNum == fileAttr_list.size()) {
                tv_selectAllOrNone.setText(R.string.library_selectNone);
                isSelectAll = true;
            }
        }
        // The icons and badge depend only on the count, so this block serves both marking and
        // unmarking.
        if (selectNum > 0) {
            iv_download.setImageResource(R.drawable.btn_download_h);
            iv_delete.setImageResource(R.drawable.library_delete_pressed);
            dot_selectNum.setVisibility(View.VISIBLE);
            dot_selectNum.setSelectedNum(selectNum);
        } else {
            iv_download.setImageResource(R.drawable.btn_download_n);
            iv_delete.setImageResource(R.drawable.library_delete_unpressed);
            dot_selectNum.setVisibility(View.GONE);
        }
        photoWallAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every mark and sets taps back to opening files, leaving selectNum, the labels and the
     * badge to its callers. On an empty list it returns at once, so pbMode and actList stay as
     * they were.
     */
    private void cancelMarkView() {
        if(fileList.size()==0){
            return;
        }
        for (int i = 0; i < fileList.size(); i++) {
            fileAttr_list.get(i).setSelected(false);
        }
        AeeApplication.pbMode = 1;
        actList.clear();
    }

    /**
     * Builds the message from mHandler, so handleMessage receives it on the handler's thread
     * whichever thread calls this.
     */
    private void sendOkMsg(int what, int arg1, int arg2, Object object) {
        mHandler.obtainMessage(what, arg1, arg2, object).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 获取图片列表
            case MESSAGE_GET_PHOTO_LIST_HAVEDONE:
                // An empty or missing list leaves the grid without an adapter, which is why the
                // select button checks photoWallAdapter.
                if (null != fileList && fileList.size() != 0) {
                    photoWallAdapter = new MpbPhotoAdapter(this, mHandler, fileList,
                            bitmapMemeryCache, mGridView, actList, fileAttr_list);
                    mGridView.setAdapter(photoWallAdapter);
                }
                break;
            case 10:
                // The tag lookup finds the grid cell that shows this file handle. If no cell
                // carries that tag, the lookup yields null and the bitmap is neither cached, saved
                // nor shown.
                BitmapsLoad.ThreadInfo ti = (BitmapsLoad.ThreadInfo) msg.obj;
                /**加载是异步，按理说这里给出来的值肯定不为空，但是使用过程中可能
                 * 出现许多错误，所以还是确定一下好*/
                ImageView imageView = (ImageView) mGridView.findViewWithTag(ti.mFileHandle);
                if ((null != imageView) && (null != ti.mBitmap)) {
                    // Cached before the thumbnail is written and the image is shown, so later
                    // lookups by handle find it.
                    addThreadInfoToMemoryCache(ti.mFileHandle, ti);
                    createThumbnails(ti.mFileHandle, ti);
                    imageView.setImageBitmap(ti.mBitmap);
                }
                break;
            case MESSAGE_DELETE_HAVEDONE:
                // Only a full selection leaves pick mode. After a partial delete, the screen stays
                // in pick mode with nothing marked.
                if (isSelectAll) {
                    isSelectAll = false;
                    isSelectState = false;
                    tv_select.setText(R.string.lib_select);
                    tv_selectAllOrNone.setText(R.string.library_selectAll);
                    tv_selectAllOrNone.setVisibility(View.GONE);
                }
                actList.clear();
                iv_download.setImageResource(R.drawable.btn_download_n);
                iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                dot_selectNum.setVisibility(View.GONE);
                selectNum = 0;
                // Runs after the list trimming that DeleteThread posted, because that Runnable was
                // queued on mHandler before this message.
                photoWallAdapter.notifyDataSetChanged();
                break;
        }
        return super.handleMessage(msg);
    }

    private void addThreadInfoToMemoryCache(int fileHandler, BitmapsLoad.ThreadInfo info) {
        // Keeps an existing entry instead of replacing it; a put over that entry would make
        // entryRemoved recycle a bitmap that may still be on screen.
        if ((null == getThreadInfoFromMemoryCache(fileHandler))) {
            bitmapMemeryCache.put(fileHandler, info);
        }
    }


    private void createThumbnails(int fileHandler, BitmapsLoad.ThreadInfo info) {
        // Center-cropped and scaled to 60x60 pixels before saving.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(info.mBitmap, 60, 60);
        // Named by file handle, the same name DeleteThread builds when it removes the thumbnail.
        saveMyBitmap(bitmap, "" + fileHandler);
    }

    private void saveMyBitmap(Bitmap mBitmap, String bitNames) {
        // mkdir creates only this last folder, under the app's external cache directory.
        File f = new File(getExternalCacheDir() + "/s91thumbnails");
        if (!f.exists())
            f.mkdir();
        File mfile = new File(getExternalCacheDir() + "/s91thumbnails/" + bitNames + ".jpg");
        FileOutputStream fOut = null;
        try {
            // If the file cannot be opened, nothing is written and the method returns.
            fOut = new FileOutputStream(mfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Quality 100 is the highest JPEG setting.
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param key 即当前文件句柄
     * @return 可能不存在，
     */
    public BitmapsLoad.ThreadInfo getThreadInfoFromMemoryCache(Integer key) {
        // Returns null when the handle was never cached or has been evicted.
        return bitmapMemeryCache.get(key);
    }

    /**
     * Fetches the camera helper singletons again and asks the application object to run its own
     * initClint.
     */
    private void initClint() {
        cameraProperties = CameraProperties.getInstance();
        CameraAction.getInstance();
        CameraState.getInstance();
        AeeApplication.getInstance().initClint();
        fileOperation = FileOperation.getInstance();
    }

    class GetFileListThread implements Runnable {
        @Override
        public void run() {
            // A fresh camera object is made for this screen. If the session cannot be prepared or
            // Wi-Fi is not connected, the run ends without posting and the grid stays empty.
            MyCamera mCurrentCamera = new MyCamera();
            if (!mCurrentCamera.getSDKsession().prepareSession()) {
                return;
            }
            if (!mCurrentCamera.getSDKsession().checkWifiConnection()) {
                return;
            }
            // Registered as the current camera, which backToLastActivity later uses to destroy the
            // session.
            AeeApplication.getInstance().addCamera(mCurrentCamera);
            AeeApplication.getInstance().setCurrentCamera(mCurrentCamera);
            mCurrentCamera.initCamera();
            // The list handed over through the application; onResume may not have read it yet.
            fileList = AeeApplication.getInstance().getFileList();
            // One unmarked FileAttr per file, built on this worker thread before the message lets
            // handleMessage attach the adapter.
            for (int i = 0; i < fileList.size(); i++) {
                FileAttr fileAttr = new FileAttr(null, null, true, null, false);
                fileAttr.setSelected(false);
                fileAttr_list.add(fileAttr);
            }
            sendOkMsg(MESSAGE_GET_PHOTO_LIST_HAVEDONE, 0, 0, null);
        }
    }

    /**
     * Switches taps from opening to marking and drops any earlier picks. It acts only when pbMode
     * is 1.
     */
    private void selectBtnForChoose() {
        if (AeeApplication.pbMode == 1) {
            AeeApplication.pbMode = 2;
            if (actList != null) {
                actList.clear();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // cancelMarkView runs before backToLastActivity, which sets pbMode to 1 again and
            // stores fileList for the previous screen.
            case R.id.iv_lib_back:
                cancelMarkView();
                backToLastActivity();
                finish();
                break;

            case R.id.library_delete_iv:

                // With nothing marked, a toast is shown instead of the confirm dialog.
                if (selectNum == 0) {
                    Toast.makeText(AeeSeriesCameraLibraryActivityTwo.this,
                            getResources().getString(R.string.library_delete), Toast.LENGTH_SHORT)
                            .show();
                } else
                    showDeleteDialog();
                break;

            case R.id.library_right_iv:
                if (actList.size() != 0) {
                    // The application field gets this same list object, not a copy, so later
                    // clear() calls here also empty what it holds.
                    AeeApplication.getInstance().s91IsSelectedTaskList = actList;
                    Intent intent = new Intent(this, AeeS91DownloadActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(AeeSeriesCameraLibraryActivityTwo.this,
                            getResources().getString(R.string.library_download),
                            Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.select_tv:
                // Nothing can be picked before the list has loaded and the adapter exists.
                if (fileList == null || fileList.size() == 0 || photoWallAdapter == null)
                    return;
                if (!isSelectState) {// 选择操作，取消操作要以下完成
                    isSelectState = true;
                    tv_select.setText(R.string.cancel);
                    tv_selectAllOrNone.setVisibility(View.VISIBLE);
                    selectBtnForChoose();// 选择<----->播放
                } else {
                    isSelectState = false;
                    tv_select.setText(R.string.lib_select);
                    tv_selectAllOrNone.setText(R.string.library_selectAll);
                    tv_selectAllOrNone.setVisibility(View.GONE);
                    iv_download.setImageResource(R.drawable.btn_download_n);
                    iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    selectNum = 0;
                    isSelectAll = false;
                    dot_selectNum.setVisibility(View.GONE);
                    cancelMarkView();
                }
                photoWallAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_done:
                // Cleared first, so the select-all loop below fills it only once, without
                // duplicates.
                actList.clear();
                // isSelectAll still holds the state from before this press and is flipped at the
                // end. Example: with 5 files and isSelectAll false, all 5 are marked, selectNum
                // becomes 5 and isSelectAll becomes true.
                if (isSelectAll) {
                    tv_selectAllOrNone.setText(R.string.library_selectAll);
                    iv_download.setImageResource(R.drawable.btn_download_n);
                    iv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    dot_selectNum.setVisibility(View.GONE);
                    for (int i = 0; i < fileList.size(); i++) {
                        fileAttr_list.get(i).setSelected(false);
                    }
                    selectNum = 0;
                } else {
                    tv_selectAllOrNone.setText(R.string.library_selectNone);
                    iv_download.setImageResource(R.drawable.btn_download_h);
                    iv_delete.setImageResource(R.drawable.library_delete_pressed);
                    dot_selectNum.setVisibility(View.VISIBLE);
                    dot_selectNum.setSelectedNum(fileList.size());
                    for (int i = 0; i < fileList.size(); i++) {
                        fileAttr_list.get(i).setSelected(true);
                        actList.add(fileList.get(i));
                    }
                    selectNum = actList.size();
                }
                photoWallAdapter.notifyDataSetChanged();
                isSelectAll = !isSelectAll;
                break;
        }
    }

    /**
     * The dialog sits at the bottom of the window with its own animation. mDelete_Dialog is kept
     * so that both buttons can dismiss it.
     */
    private void showDeleteDialog() {
        View delete_view = View.inflate(this, R.layout.deletedialog_layout, null);
        AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
        deleteBuilder.setView(delete_view);
        mDelete_Dialog = deleteBuilder.create();
        Window windowDeleteDia = mDelete_Dialog.getWindow();// 获取AlertDialog的窗口对象
        windowDeleteDia.setGravity(Gravity.BOTTOM);// 底部显示
        windowDeleteDia.setWindowAnimations(R.style.DeleteDialogStyle);// 添加动画
        mDelete_Dialog.show();
        TextView confirmTV = (TextView) delete_view.findViewById(R.id.confirmdelete_tv);
        TextView cancelTV = (TextView) delete_view.findViewById(R.id.canceldelete_tv);
        // The buttons are looked up on the inflated view and wired after show.
        setDeleteDialogListener(confirmTV, cancelTV);
    }

    private void setDeleteDialogListener(TextView confirm, TextView cancel) {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs on the executor, and the dialog closes right away without waiting
                // for it.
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

    private class DeleteThread implements Runnable {
        @Override
        public void run() {
            // Takes this branch when every file is selected. It walks from the end.
            if (actList.size() == fileList.size()) {
                for (int i = fileList.size() - 1; i >= 0; i--) {
                    // Pairs actList.get(i) with fileList.get(i). The camera file deleted and the
                    // thumbnail removed come from the same index.
                    fileOperation.deleteFile(actList.get(i));
                    int key = (fileList.get(i)).getFileHandle();
                    String filename = getExternalCacheDir() + "/s91thumbnails/" + key + ".jpg";
                    File f_del = new File(filename);
                    if (f_del.exists()) {
                        f_del.delete();
                    }
                }
                // The grid's adapter reads both lists, so the rows go on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileList.clear();
                        fileAttr_list.clear();
                    }
                });
                sendOkMsg(MESSAGE_DELETE_HAVEDONE, 0, 0, null);
            } else {// 没有全选，都要一个个比较删除
                List<String> filePos = new ArrayList<>();
                final List<FileAttr> deletedAttrs = new ArrayList<>();
                Iterator<FileAttr> iterator = fileAttr_list.iterator();
                // position1 counts the marked entries met so far and picks the next file from
                // actList; pos is the grid index used for the thumbnail name.
                int position1 = 0, pos = 0;
                while (iterator.hasNext()) {
                    if (iterator.next().getSelected()) {
                        fileOperation.deleteFile(actList.get(position1));
                        int key = (fileList.get(pos)).getFileHandle();
                        String filename = getExternalCacheDir() + "/s91thumbnails/" + key + ".jpg";
                        File f_del = new File(filename);
                        if (f_del.exists()) {
                            f_del.delete();
                        }
                        // Only collected here: fileAttr_list is not changed while it is walked,
                        // so pos is its index too.
                        deletedAttrs.add(fileAttr_list.get(pos));
                        position1++;
                    }
                    pos++;
                }
                // Both lists are trimmed only after the loop, on the main thread that the grid's
                // adapter reads them on; fileList by object equality with the files selected now.
                final List<ICatchFile> deletedFiles = new ArrayList<>(actList);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        fileAttr_list.removeAll(deletedAttrs);
                        fileList.removeAll(deletedFiles);
                    }
                });
                sendOkMsg(MESSAGE_DELETE_HAVEDONE, 0, 0, null);
            }
        }
    }

    /**
     * Makes a new executor if onDestroy has already shut the old one down, since submit on a
     * shut-down executor is rejected.
     */
    private void deleteSelectedFile() {
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new DeleteThread(), null);
    }

    /**
     * Sets taps back to open mode, ends the camera session and the camera, and returns the
     * possibly trimmed fileList through the application object with RESULT_OK.
     */
    private void backToLastActivity() {
        AeeApplication.pbMode = 1;
        AeeApplication.getInstance().getCurrentCamera().getSDKsession().destroySession();
        AeeApplication.getInstance().getCurrentCamera().destroyCamera();
        AeeApplication.getInstance().setFileList(fileList);
        setResult(Activity.RESULT_OK, new Intent());
    }

    @Override
    public void onBackPressed() {
        // In pick mode, Back only leaves pick mode, and a second press leaves the screen.
        if (isSelectState) {
            isSelectState = false;
            tv_select.setText(R.string.lib_select);
            tv_selectAllOrNone.setVisibility(View.GONE);
            iv_download.setImageResource(R.drawable.btn_download_n);
            iv_delete.setImageResource(R.drawable.library_delete_unpressed);
            selectNum = 0;
            dot_selectNum.setVisibility(View.GONE);
            cancelMarkView();
            photoWallAdapter.notifyDataSetChanged();
        } else {
            backToLastActivity();
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Calls the shared loader's initData and killLoadThread, then shuts the executor down;
        // shutdown lets a task already queued finish.
        BitmapsLoad bitmapsLoad = BitmapsLoad.getInstance();
        bitmapsLoad.initData();
        bitmapsLoad.killLoadThread();
        executor.shutdown();
        if (diskLruCache != null) {
            try {
                diskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the grid after the viewer returns so that mark or list changes show.
        photoWallAdapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
