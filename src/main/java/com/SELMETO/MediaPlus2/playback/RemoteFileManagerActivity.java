/*
 * Shows a grid of the file list handed over through the application object. The intent's type
 * chooses the title and whether entries are local (2 and 3) or remote with the bitmap disk cache
 * on (0 and 1). A long press switches the grid into selection mode: the bottom bar can then delete
 * or share the selected entries, and back leaves the mode instead of the screen. Deletes run on a
 * worker thread, removing local entries from disk and remote ones with a device command, and
 * finish on the main thread. Handler message 32781 is the common refresh: it hides the progress
 * indicator and redraws the grid.
 */
package com.SELMETO.MediaPlus2.playback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.adapter.ImageAdapter;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus3.R;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemoteFileManagerActivity extends MuviBaseActivity {

    public GridView fileGrid;
    private ImageAdapter adapter;
    /**
     * True for types 2 and 3; set once in initView and passed to the adapter.
     */
    private boolean isLocal;

    /**
     * True while the grid is in selection mode; only changeView flips it.
     */
    private boolean changeToselect = false;
    private View layout_play_bottom;
    private View layout_play_bottom1;
    /**
     * The same list object as the application's files, so every holder of that list sees edits
     * made here; when the playback screen opens this one with type 2, it is also localRemoteFiles.
     */
    private List<FileAttr> files;

    private int type;

    private static boolean isLand;
    /**
     * Width of one grid image, computed in initView; the placeholder icon is scaled down to it.
     */
    public static int widthImgPixels;
    static Bitmap bmpTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_gallery);
        initView();
    }

    private void initView() {
        // A missing extra means type 0. A value outside 0 to 3 sets no title and leaves isLocal
        // false.
        type = getIntent().getIntExtra("type", 0);
        switch (type) {
            case 0: {
                setTitleText(R.string.remote_gallery);
                isLocal = false;
                AeeApplication.getInstance().getBitmapUtils().configDiskCacheEnabled(true);
            }
            break;
            case 1: {
                setTitleText(R.string.remote_gallery);
                isLocal = false;
                AeeApplication.getInstance().getBitmapUtils().configDiskCacheEnabled(true);
            }
            break;
            case 2: {
                setTitleText(R.string.local_gallery);
                isLocal = true;
                AeeApplication.getInstance().getBitmapUtils().configDiskCacheEnabled(false);
            }
            break;
            case 3: {
                setTitleText(R.string.local_gallery);
                isLocal = true;
                AeeApplication.getInstance().getBitmapUtils().configDiskCacheEnabled(false);
            }
            break;
        }
        layout_play_bottom = findViewById(R.id.layout_play_bottom);
        titleLeft.setOnClickListener(this);
        isLand = PublicUtils.isLand(this);
        widthImgPixels = PublicUtils.getImgWidth(mContext);
        bmpTemp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_aee);
        bmpTemp = PublicUtils.small(bmpTemp, widthImgPixels);
        fileGrid = (GridView) findViewById(R.id.gridview);
        // The column count follows the current orientation.
        if (isLand) {
            fileGrid.setNumColumns(Constants.LAND_DIVIDE);
        } else {
            fileGrid.setNumColumns(Constants.PORT_DIVIDE);
        }
        files = AeeApplication.getInstance().files;
        adapter = new ImageAdapter(this, files, isLocal);
        fileGrid.setAdapter(adapter);
        fileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FileAttr file = files.get(position);
                String name = file.getName();
                // A tap on a plain file does nothing; only a folder's name is sent as the
                // directory to change into.
                if (!file.isFolder()) {
                    return;
                }
                String pathToCd = name;
                cd(pathToCd);
            }
        });
        fileGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The first long press enters selection mode and marks the pressed item. Returning
                // true consumes the event, so the item click listener does not run as well.
                if (!changeToselect) {
                    changeView();
                    files.get(position).setSelected(true);
                    // Message 32781 redraws the grid so the new mark shows.
                    mHandler.sendEmptyMessage(32781);
                }
                return true;
            }
        });
        fileGrid.setOnScrollListener(
            new PauseOnScrollListener(AeeApplication.getInstance().getBitmapUtils(), false, true));
    }

    @Override
    protected void onResume() {
        // Other screens share the list, so the grid is redrawn on each return in case the list
        // changed meanwhile.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Asks the device to change into the folder. A reply relists the new directory through
     * getFiles, while a null reply only redraws the current grid.
     */
    private void cd(String pathToCd) {
        SendMsg msg = new SendMsg(Constants.AMBA_CD, pathToCd, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null) {
                    getFiles();
                } else {
                    mHandler.sendEmptyMessage(32781);
                }
            }
        }, msg);
    }

    /**
     * Deletes one remote file. rval 0 counts as success and relists, any other value shows a
     * failure toast, and a null reply shows nothing.
     */
    private void deleterFile(String fileName) {
        SendMsg msg = new SendMsg(Constants.AMBA_DEL_FILE, fileName, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null) {
                    if (receiveMsg.getRval() == 0) {
                        getFiles();
                        MyToast.showInfo(R.string.success, true);
                    } else {
                        MyToast.showInfo(R.string.failed, true);
                    }
                }
            }
        }, msg);
    }

    /**
     * Runs on a worker thread. The list is the grid's, so deleted entries are collected here and
     * removed from it on the main thread.
     */
    private void deleteSelectedFile() {
        // The indicator shown here is hidden in the final posted runnable, once every selected
        // entry has been tried.
        showMyProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileAttr> deleted = new ArrayList<FileAttr>();
                for (Iterator<FileAttr> iterator = files.iterator(); iterator.hasNext();) {
                    FileAttr fileAttr = iterator.next();
                    if (fileAttr.isSelected()) {
                        String fileName = fileAttr.getName();
                        // Local entries are deleted on disk. An entry whose file is already
                        // missing is neither removed from the list nor reported.
                        if (fileAttr.isLocalFile()) {
                            File file = new File(fileAttr.getUri());
                            if (file.exists()) {
                                if (file.delete()) {
                                    deleted.add(fileAttr);
                                    // Keep the playback screen consistent: the entry leaves its
                                    // local list with the grid's below; the matching row is
                                    // relabelled so it can be downloaded again.
                                    for (FileContent file1 : AeeApplication.getInstance().fileslist) {
                                        if (file1.getName().equals(fileAttr.getName())) {
                                            file1.setDown(AeeApplication.getStr(R.string.downLoad));
                                            break;
                                        }
                                    }
                                    // An adapter bound to a list view must be redrawn on the main
                                    // thread, so the playback refresh is posted.
                                    mHandler.post(new Runnable() {                                        @Override
                                        public void run() {PlayBackActivity.cusAdapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    MyToast.showInfo("Delete " + fileName + " Failed", true);
                                }
                            }
                        } else {
                            SendMsg msg = new SendMsg(Constants.AMBA_DEL_FILE, fileName, null);
                            // This form of cmd returns the reply itself, so this worker thread
                            // waits for it.
                            ReceiveMsg rec = ControlCMD.getInstance().cmd(msg);
                            if (rec != null) {
                                if (rec.getRval() == 0) {
                                    deleted.add(fileAttr);
                                    // continue skips the failure toast below; a null reply and a
                                    // nonzero rval both fall through to it.
                                    continue;
                                }
                            }
                            MyToast.showInfo("Delete " + fileName + " Failed", true);
                        }
                    }
                }
                mHandler.post(new Runnable() {@Override
                    public void run() {
                        // The grid's list and the playback screen's local list drop the deleted
                        // entries on the main thread, and then 32781 redraws the grid.
                        files.removeAll(deleted);
                        PlayBackActivity.localRemoteFiles.removeAll(deleted);
                        hideMyProgress();
                        mHandler.sendEmptyMessage(32781);
                    }
                });
            }
        }).start();
    }

    private void getFiles() {
        // The reply's listing is filtered by this screen's type and copied into the shared list in
        // place, so the adapter keeps the same list object. A null reply or a null listing leaves
        // the list unchanged, but the grid is still redrawn.
        SendMsg msg = new SendMsg(Constants.AMBA_LS, null, null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                if (receiveMsg != null) {
                    Object list = receiveMsg.getListing();
                    if (list != null) {
                        List<FileAttr> files = FileAttr.getFileAttr(list);
                        // The local variable files shadows the field, so the field is reached
                        // through the outer instance.
                        RemoteFileManagerActivity.this.files.clear();
                        RemoteFileManagerActivity.this.files.addAll(FileAttr.getSpecifiedFileAttr(files, type));
                    }
                }
                mHandler.sendEmptyMessage(32781);
            }
        }, msg);
    }

    private void changeView() {
        // Leaving selection mode hides the select-all button and the bottom bar and clears every
        // selection; entering the mode shows them. The adapter is told the new mode after the flag
        // flips.
        if (changeToselect) {
            titleLeft.setVisibility(View.GONE);
            layout_play_bottom.setVisibility(View.GONE);
            adapter.clearAllSelected();
        } else {
            titleLeft.setVisibility(View.VISIBLE);
            layout_play_bottom.setVisibility(View.VISIBLE);
        }
        changeToselect = !changeToselect;
        adapter.setChangeToselect(changeToselect);
    }

    @Override
    protected void onDestroy() {
        // Selections are cleared before the base class tears the screen down.
        adapter.clearAllSelected();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.change_selected:
                changeView();
                break;
            case R.id.titleLeft:
                // The title's left button selects every entry.
                adapter.selectAll();
                break;
            case R.id.delete: {
                deleteSelectedFile();
            }
            break;
            case R.id.download: {
                MyToast.showInfo("No", true);
            }
            break;
            case R.id.share: {
                try {
                    // Only the first selected entry is shared.
                    int firstpos = getSelectedFirstPosition();
                    if (firstpos < 0) {
                        MyToast.showInfo(getString(R.string.str_select), true);
                        return;
                    }
                    FileAttr file = files.get(firstpos);
                    String title = getResources().getString(R.string.share);
                    String fileName;
                    String fileUri;
                    if (file.isLocalFile()) {
                        fileName = file.getName();
                        fileUri = file.getUri();
                    } else {
                        fileName = file.getName();
                        // A remote entry can be shared only if its bitmap is already in the disk
                        // cache, which initView turns on for types 0 and 1; otherwise a failure
                        // toast is shown.
                        File cached = AeeApplication.getInstance().getBitmapUtils().getBitmapFileFromDiskCache(file.getUri());
                        if (cached == null) {
                            MyToast.showInfo(R.string.failed, true);
                            return;
                        }
                        fileUri = cached.getAbsolutePath();
                    }
                    PublicUtils.shareMsg(mContext, title, title, fileName, fileUri);
                } catch (Exception e) {
                    // Any exception while building the share only prints its trace.
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Counts the unselected entries before the first selected one. Example: flags [false, true,
     * false] give 1. Three unselected entries give i = 3, which equals the size, so the result is
     * -1; an empty list also gives -1.
     */
    private int getSelectedFirstPosition() {
        int i = 0;
        for (Iterator<FileAttr> iterator = files.iterator(); iterator.hasNext();) {
            if (!iterator.next().isSelected()) {
                i++;
            } else {
                break;
            }
        }
        if(i==files.size()){
            return -1;
        }
        return i;
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves the mode.
        if (changeToselect) {
            changeView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 32781 is the refresh sent after listings, deletes and long presses; every message,
            // this one included, still reaches the base handler.
            case 32781:
                hideMyProgress();
                adapter.notifyDataSetChanged();
                break;
        }
        return super.handleMessage(msg);
    }
}
