/*
 * Shows either two rotating previews built from the newest images of two gallery directories, or a
 * checkable list of the application-wide file list, and downloads the rows that are checked. The
 * slip switch and both buttons go through changeView, which swaps which half is visible. Each
 * row's check is held twice: as a flag in the adapter's select list and as a position in the
 * static checkDowns. Every handler keeps the two in step. The static adapter and lists are shared,
 * so delItem and the gallery screen edit them from outside, and the photo and video handlers pass
 * a local list to RemoteFileManagerActivity.
 */
package com.SELMETO.MediaPlus2.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.adapter.CustomAdapter;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.FileUtils;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.SortFiles;
import com.SELMETO.MediaPlus2.widget.MyRotationView;
import com.SELMETO.MediaPlus2.widget.SlipButton;
import com.SELMETO.MediaPlus3.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PlayBackActivity extends MuviBaseActivity implements AdapterView.OnItemClickListener
{
    private LinearLayout fileCheck;
    private CheckBox checkAll;
    private ImageView downFiles;
    private MyRotationView photo;
    private MyRotationView video;
    private ImageView btnRemotePush;
    private ImageView btnLocalNormal;
    private SlipButton typeSwitch;
    private ListView listView;
    /**
     * Chooses the starting half in init: 0 opens the list and any other value opens the previews.
     * The photo and video click handlers set it back to 1.
     */
    public static int from = 1;
    /**
     * Static so that delItem and the gallery screen can reach the adapter; each run of init
     * replaces it.
     */
    public static CustomAdapter cusAdapter;
    /**
     * The same list object as the application's fileslist, so removals in delItem also change the
     * application's list.
     */
    private static List<FileContent> fileList;
    String fname = "";
    String furl = Constants.AMBA_URL;
    String fturl = "";
    int position = 0;
    /**
     * Assigned on a background thread from GALLERY_PATH and AEE_GALLERY_PATH; on first use both
     * stay null until that thread has assigned them.
     */
    public static List<FileAttr> localFiles;
    public static List<FileAttr> localRemoteFiles;
    /**
     * Positions of checked rows, in the order they were checked; it should hold exactly the
     * indices whose select flag is true.
     */
    public static LinkedList<Integer> checkDowns = new LinkedList<Integer>();
    /**
     * Names of files whose download has been started; several download threads write to it, so it
     * is only touched under its own lock here.
     */
    public static LinkedList<String> isDowns = new LinkedList<String>();
    protected List<FileAttr> remoteFiles;
    /**
     * True from sending the listing request until its reply arrives, even when that reply is null.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_play);
        init();
    }

    @Override
    protected void onDestroy() {
        // checkViews lives on the application object and outlives this screen, so it is emptied
        // before the base class tears the activity down.
        AeeApplication.checkViews.clear();
        super.onDestroy();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.listView);
        fileList = AeeApplication.getInstance().fileslist;
        cusAdapter = new CustomAdapter(PlayBackActivity.this, fileList);
        // One false flag per file, so select indices line up with fileList positions; onItemClick
        // and delItem index both lists with the same number.
        for (int i = 0; i < fileList.size(); i++) {
            cusAdapter.getSelect().add(false);
        }
        fileCheck = (LinearLayout) findViewById(R.id.llSelectAll);
        checkAll = (CheckBox) findViewById(R.id.cbSelectAll);
        checkAll.setOnClickListener(this);
        downFiles = (ImageView) findViewById(R.id.btdownFile);
        downFiles.setOnClickListener(this);
        listView.setAdapter(cusAdapter);
        listView.setOnItemClickListener(this);
        photo = (MyRotationView) findViewById(R.id.photo);
        photo.setVisibility(View.GONE);
        video = (MyRotationView) findViewById(R.id.video);
        video.setVisibility(View.GONE);
        btnRemotePush = (ImageView) findViewById(R.id.btn_remote_push);
        btnLocalNormal = (ImageView) findViewById(R.id.btn_local_normal);
        btnRemotePush.setOnClickListener(this);
        btnLocalNormal.setOnClickListener(this);
        remoteFiles = new ArrayList<FileAttr>();
        typeSwitch = (SlipButton) findViewById(R.id.switch_select);
        if (from == 0) {
            changeView(false);
        } else {
            changeView(true);
        }
        // The local lists are read off the main thread; a failure only prints the trace and leaves
        // the previous values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    localRemoteFiles = SortFiles.getLocalFiles(true, Constants.AEE_GALLERY_PATH);
                    localFiles = SortFiles.getLocalFiles(false, Constants.GALLERY_PATH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        typeSwitch.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean b) {
                changeView(b);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        cusAdapter.getSelect().set(position, !cusAdapter.getSelect().get(position));
        if (cusAdapter.getSelect().get(position)) {
            PlayBackActivity.checkDowns.add(position);
        } else {
            // Boxing makes this remove by value, whereas remove(int) would drop whatever sits at
            // that index. Example: with checkDowns [5, 0], a tap on row 0 leaves [5], where
            // remove(0) would wrongly leave [0].
            PlayBackActivity.checkDowns.remove(new Integer(position));
        }
        cusAdapter.notifyDataSetChanged();
    }

    /**
     * true shows the previews and hides the list and the select-all bar; false does the reverse.
     * Each button gets the image that matches the current half.
     */
    private void changeView(boolean isRemote) {
        if (isRemote) {
            photo.setVisibility(View.VISIBLE);
            video.setVisibility(View.INVISIBLE);
            fileCheck.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            typeSwitch.setChecked(true);
            btnRemotePush.setImageResource(R.drawable.btn_remote_normal);
            btnLocalNormal.setImageResource(R.drawable.btn_local_push);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each preview loads the last three bitmaps from its own directory on its own
                    // thread, then receives them with type 3.
                    Bitmap images[] = FileUtils.getLastThirdBitmap(Constants.AEE_GALLERY_PATH);
                    photo.setTypeAndImgs(3, images);
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap images[] = FileUtils.getLastThirdBitmap(Constants.GALLERY_PATH);
                    video.setTypeAndImgs(3, images);
                }
            }).start();
        } else {
            photo.setVisibility(View.GONE);
            video.setVisibility(View.GONE);
            fileCheck.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            typeSwitch.setChecked(false);
            btnRemotePush.setImageResource(R.drawable.btn_remote_push);
            btnLocalNormal.setImageResource(R.drawable.btn_local_normal);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // In the list half, both previews get three copies of the logo, decoded off
                    // the main thread; photo gets type 0 and video gets type 1.
                    Bitmap images[] = new Bitmap[] {
                            BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_pic),
                            BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_pic),
                            BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_pic) };
                    photo.setTypeAndImgs(0, images);
                    video.setTypeAndImgs(1, images);
                }
            }).start();
        }
    }

    /**
     * Asks the device for the listing of a fixed directory, and the reply callback replaces
     * remoteFiles; the local lists are re-read on a separate thread at the same time.
     */
    private void getFiles() {
        isLoading = true;
        SendMsg msg = new SendMsg(Constants.AMBA_LS, "/tmp/fuse_d/DCIM/100MEDIA", null);
        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object obj) {
                ReceiveMsg receiveMsg = (ReceiveMsg) obj;
                // A null reply or a null listing leaves remoteFiles as it was, but isLoading is
                // still cleared.
                if (receiveMsg != null) {
                    Object list = receiveMsg.getListing();
                    if (list != null) {
                        List<FileAttr> files = FileAttr.getFileAttr(list);
                        remoteFiles.clear();
                        remoteFiles.addAll(files);
                    }
                }
                isLoading = false;
            }
        }, msg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                localRemoteFiles = SortFiles.getLocalFiles(true, Constants.AEE_GALLERY_PATH);
                localFiles = SortFiles.getLocalFiles(false, Constants.GALLERY_PATH);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // btn_remote_push opens the list half and btn_local_normal opens the preview half.
            case R.id.btn_remote_push: {
                changeView(false);
                break;
            }
            case R.id.btn_local_normal: {
                changeView(true);
                break;
            }
            case R.id.cbSelectAll: {
                checkDowns.clear();
                // By the time onClick runs the box has already toggled, so isChecked is the new
                // state: unchecked clears every flag and checked sets every flag.
                if (!checkAll.isChecked()) {
                    for (int i = 0; i < cusAdapter.getSelect().size(); i++) {
                        cusAdapter.getSelect().set(i, false);
                    }
                    checkAll.setChecked(false);
                } else {
                    // checkDowns is rebuilt in row order, so with three rows it becomes [0, 1, 2].
                    for (int i = 0; i < cusAdapter.getSelect().size(); i++) {
                        cusAdapter.getSelect().set(i, true);
                        checkDowns.add(i);
                    }
                    checkAll.setChecked(true);
                }
                cusAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.btdownFile: {
                if (checkDowns.size() <= 0) {
                    MyToast.showInfo(R.string.cbSelectInfo, true);
                    // Returning here also skips the base class's onClick at the end.
                    return;
                }
                // The checked positions are copied, then the position list and the row flags are
                // cleared together, so selections made during the download are kept.
                final List<Integer> downs = new ArrayList<Integer>(checkDowns);
                checkDowns.clear();
                for (int i = 0; i < cusAdapter.getSelect().size(); i++) {
                    cusAdapter.getSelect().set(i, false);
                }
                checkAll.setChecked(false);
                cusAdapter.notifyDataSetChanged();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each checked position is handed to its own download thread. The loop
                        // runs over the copy taken when the button was pressed.
                        for (int i = 0; i < downs.size(); i++) {
                            final int pos = downs.get(i);
                            // Name and base URL come from the adapter's own list at the copied
                            // position. The name is appended to the base URL as is, so the URL is
                            // the base followed directly by the name.
                            final String name = cusAdapter.getHashlist().get(pos).getName();
                            final String url = cusAdapter.getHashlist().get(pos).getUrl() + name;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Several download threads may add at the same moment, so the
                                    // add runs under the list's lock.
                                    synchronized (isDowns) {
                                        isDowns.add(name);
                                    }
                                    AeeApplication.downLoadFile(url, name, pos);
                                }
                            }).start();
                            try {
                                // Launches are spaced 100 ms apart. curdown is counted under the
                                // application instance's lock because ++ is a read, an add and a
                                // write.
                                Thread.sleep(100);
                                synchronized (AeeApplication.getInstance()) {
                                    AeeApplication.getInstance().curdown++;
                                }
                                // wait while too many downloads are running at once
                                while (AeeApplication.curdown > AeeApplication.maxdown) {
                                    Thread.sleep(100);
                                }
                            } catch (InterruptedException e) {
                                // An interrupt only prints the trace, and the loop moves on to the
                                // next position.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                break;
            }
            case R.id.layout_photo: {
                from = 1;
                if (from == 0) {
                    if (AeeApplication.getInstance().isConnect) {
                        if (isLoading) {
                            MyToast.showInfo(R.string.is_loading, true);
                            return;
                        }
                        intent.setClass(this, RemoteFileManagerActivity.class);
                        AeeApplication.getInstance().files = FileAttr.getSpecifiedFileAttr(remoteFiles, 0);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else {
                        MyToast.showInfo(R.string.device_is_not_connected, true);
                        return;
                    }
                } else {
                    // Opens the grid with localRemoteFiles as the shared list; type 2 makes that
                    // screen treat the entries as local.
                    intent.setClass(this, RemoteFileManagerActivity.class);
                    AeeApplication.getInstance().files = localRemoteFiles;
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            }
            case R.id.layout_video: {
                from = 1;
                if (from == 0) {
                    if (AeeApplication.getInstance().isConnect) {
                        if (isLoading) {
                            MyToast.showInfo(R.string.is_loading, true);
                            return;
                        }
                        intent.setClass(this, RemoteFileManagerActivity.class);
                        AeeApplication.getInstance().files = FileAttr.getSpecifiedFileAttr(remoteFiles, 1);
                        intent.putExtra("type", 1);
                        startActivity(intent);

                    } else {
                        MyToast.showInfo(R.string.device_is_not_connected, true);
                        return;
                    }
                } else {
                    // Works like the photo branch but uses localFiles and type 3, which the grid
                    // also treats as local.
                    intent.setClass(this, RemoteFileManagerActivity.class);
                    AeeApplication.getInstance().files = localFiles;
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                break;
            }
        }
        super.onClick(v);
    }

    /**
     * Removes the first row whose name equals filepath and keeps the parallel lists aligned. The
     * select flag at the same index goes, the index leaves checkDowns, and each larger stored
     * index drops by one. Example: checked [1, 4] becomes [1, 3] after row 2 is removed.
     */
    public  static void delItem(String filepath){
        int index = 0;
        for(FileContent file:fileList){
            if(file.getName().equals(filepath)){
                fileList.remove(index);
                cusAdapter.getSelect().remove(index);
                // Integer.valueOf makes this remove by value, as in onItemClick.
                checkDowns.remove(Integer.valueOf(index));
                for (int j = 0; j < checkDowns.size(); j++) {
                    if (checkDowns.get(j) > index) {
                        checkDowns.set(j, checkDowns.get(j) - 1);
                    }
                }
                cusAdapter.notifyDataSetChanged();
                // Stopping at the first match means the for-each iterator is never advanced over a
                // list that has just shrunk.
                break;
            }
            index++;
        }
    }
}
