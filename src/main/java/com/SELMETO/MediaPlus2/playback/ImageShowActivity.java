/*
 * Shows the gallery's photos one per page in a swipeable pager and lets the user delete, save or
 * share the photo on screen. It starts at the index in the intent's "position" extra. The photo
 * list comes from the application object and is shared with it. The position field tracks the
 * visible page; the pager listener and deletions update it. A confirmed delete goes to
 * deleterFile, which removes a local file directly or sends a delete command over ControlCMD for a
 * remote one; reFreshDeleted then updates the list and posts a message whose handler rebuilds the
 * adapter and title.
 */
package com.SELMETO.MediaPlus2.playback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.adapter.FilePagerAdapter;
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.FileUtils;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus3.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class ImageShowActivity extends MuviBaseActivity {

    /**
     * The same list object as the application's photoFiles, so removals made here also change it
     * there; it may be null, which reFreshTitleMsg checks.
     */
    private List<FileAttr> files;
    private FilePagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Index of the visible page; the delete, download and share actions all read it at click time.
     */
    private int position;

    private View downloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_image);
        // Assigned by reference, not copied, so this screen and the application object see the
        // same list.
        files = AeeApplication.getInstance().photoFiles;
        adapter = new FilePagerAdapter(files, this);
        // Falls back to 0, the first photo, when the extra is missing.
        position = getIntent().getIntExtra("position", 0);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        downloadView = findViewById(R.id.download);

        // Keeps position in step with swipes so the buttons act on the photo being shown and the
        // title counter follows.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                position = page;
                reFreshTitleMsg();
            }

            @Override
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        reFreshTitleMsg();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Writes a one-based counter to the title: position 2 of 5 files gives "3/5". The download
     * button is hidden when the list is null or the current photo is local.
     */
    private void reFreshTitleMsg() {
        if (files == null) {
            downloadView.setVisibility(View.GONE);
            return;
        }
        int size = files.size();
        setTitleText((position + 1) + "/" + size);

        if (files.get(position).isLocalFile()) {
            downloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads url into the gallery folder under name, showing a toast when it starts, at each
     * progress update as current/total, and on success or on failure with the error message. It is
     * static and uses no activity state.
     */
    public static void downLoadFile(String url, String name) {
        HttpUtils http = new HttpUtils();
        http.download(url, Constants.AEE_GALLERY_PATH + File.separator + name,
                true, false, new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        MyToast.showInfo("conn...", true);
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        MyToast.showInfo(current + "/" + total, true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        MyToast.showInfo("download success ", true);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MyToast.showInfo("download failed,msg:" + msg, true);
                    }
                });
    }

    /**
     * 删除文件
     */
    private void deleterFile(String uri, final int position) {
        // The item's own flag decides the path, not the uri argument: a local item is deleted from
        // disk by its getUri path, and if that file does not exist nothing happens and no toast
        // appears.
        FileAttr attr = files.get(position);
        boolean isLocal = attr.isLocalFile();
        if (isLocal) {
            File file = new File(attr.getUri());
            if (file != null && file.exists()) {
                if (file.delete()) {
                    reFreshDeleted(true, position);
                } else {
                    reFreshDeleted(false, position);
                }
            }
        } else {
            // The uri argument is sent as the delete target. The reply arrives later in
            // returnInfo: rval 0 counts as success, any other value as failure, and a null reply
            // is ignored.
            SendMsg sm = new SendMsg(Constants.AMBA_DEL_FILE, uri, null);
            ControlCMD.getInstance().cmd(
                    new ControlCMD.SocketInfoReTurnInfo() {

                        @Override
                        public void returnInfo(Object obj) {
                            ReceiveMsg msg = (ReceiveMsg) obj;
                            if (msg != null) {
                                if (msg.getRval() == 0) {
                                    reFreshDeleted(true, position);
                                } else {
                                    reFreshDeleted(false, position);
                                }
                            }
                        }
                    }, sm);
        }
    }

    /**
     * 删除文件后更新Adapter
     */
    private void reFreshDeleted(boolean isSuccess, int position) {
        // On success the item leaves this list and, matched by uri, the application's files list;
        // an emptied list closes the screen.
        String uuid = "";

        if (isSuccess) {
            // The uri has to be read before remove, because afterwards the index points at the
            // following item.
            uuid = files.get(position).getUri();
            files.remove(position);
            FileAttr.removePositionFileAttr(uuid,
                    AeeApplication.getInstance().files);
            int temp = position;
            if (files.size() == 0) {
                finish();
                return;
            }
            // The next index wraps to the first page when it runs past the end. Example: with 5
            // files, deleting index 4 leaves 4, so temp 4 is not below 4 and becomes 0.
            if (temp >= files.size()) {
                temp = 0;
            }
            this.position = temp;
            // The rebuild is posted to the handler rather than done here; handleMessage sets a new
            // adapter at the updated position.
            mHandler.sendEmptyMessage(32781);
            MyToast.showInfo(R.string.delete_success, true);
        } else {
            MyToast.showInfo(R.string.delete_failed, true);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.delete: { // 删除
                showDeleteDialog();
                break;
            }
            case R.id.download: { // 下载
                // If the image loader already holds this uri in its disk cache, that file is
                // copied into the gallery folder under the photo's name; otherwise the photo is
                // fetched from its uri over HTTP.
                String name = files.get(position).getName();
                String uuid = files.get(position).getUri();
                File file = AeeApplication.getInstance().getBitmapUtils()
                        .getBitmapFileFromDiskCache(uuid);
                if (file != null && file.exists()) {
                    String newName = Constants.AEE_GALLERY_PATH + File.separator
                            + name;
                    boolean isSuccess = FileUtils.fileChannelCopy(file,
                            new File(newName));
                    if (isSuccess) {
                        MyToast.showInfo(R.string.download_success, true);
                    } else {
                        MyToast.showInfo(R.string.download_failed, true);
                    }
                } else {
                    downLoadFile(uuid, name);
                }
                break;
            }
            case R.id.share: { // 分享
                FileAttr positionFileAttr = files.get(position);
                String title = getResources().getString(R.string.share);
                String name = "";
                String uuid = "";
                boolean localFile = positionFileAttr.isLocalFile();
                // The share image path must point to a file on the device: a local photo uses its
                // own uri, while a remote one uses the gallery folder plus separator plus name,
                // where the download button saves it.
                if (localFile) {
                    name = positionFileAttr.getName();
                    uuid = positionFileAttr.getUri();
                } else {
                    name = positionFileAttr.getName();
                    uuid = Constants.AEE_GALLERY_PATH + File.separator
                            + name;
                }
                OnekeyShare oks = new OnekeyShare();
                oks.setTitle(getString(R.string.share));
                oks.setText(name);
                oks.setImagePath(uuid);
                oks.show(this);
                break;
            }
            default:
                break;
        }
        // Every click, matched above or not, is also passed on to the base activity.
        super.onClick(view);
    }

    private void showDeleteDialog() {
        FileAttr positionFileAttr = files.get(position);
        String name = positionFileAttr.getName();
        String str = getResources().getString(R.string.delfile);
        // The title joins the prompt text and the file name; the negative button starts the delete
        // and the positive button only dismisses.
        new AlertDialog.Builder(this).setTitle(str + name + "?")
                .setNegativeButton(R.string.confire, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local and remote files are both handled by deleterFile.
                        deleterFile(name, position);
                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // Setting a new adapter, rather than notifying the old one, makes the pager rebuild
            // its pages from the shortened list before it jumps to the index chosen in
            // reFreshDeleted.
            case 32781: {
                adapter = new FilePagerAdapter(files, this);
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(position);
                reFreshTitleMsg();
            }
            default: {
            }
        }
        // Every message, including the rebuild message, is also passed on to the base handler, and
        // its result is returned.
        return super.handleMessage(msg);
    }
}
