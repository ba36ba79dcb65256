/*
 * Downloads the files listed in AeeApplication.need2DownloadFiles into AEE_GALLERY_PATH with
 * xUtils HTTP, showing a progress row for each one. initData starts one request for each file
 * whose target does not exist yet and stores its Cancelable on the FileAttr. Each
 * MyDownloadCallBack, tied to a list index, updates that entry's status and sizes and calls
 * notifyDataSetChanged, and DownLoadAdapter then redraws the rows from the list. Status 1 is set
 * on waiting, 2 while data arrives, 3 on success or when the file already exists, 5 on error and 6
 * on cancel. Leaving while any item is at 2 asks for confirmation, and onDestroy cancels what
 * remains and clears the shared list.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.bean.FileAttr;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.widge.MyCustomTransparentDialog;
import com.SELMETO.MediaPlus3.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownLoadActivity extends BaseActivity {
    /**
     * Refers to the application's need2DownloadFiles list itself, so status changes here and the
     * clear() in onDestroy act on the shared list.
     */
    private List<FileAttr> downloadFiles_list;
    private ListView        mDownload_file_list;
    private ImageView mIv_lib_back;
    private DownLoadAdapter mDownloadAdapter;
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = View.inflate(this, R.layout.activity_download, null);
        setContentView(mRootView);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mIv_lib_back = (ImageView) findViewById(R.id.iv_download_back);
        mDownload_file_list = (ListView) findViewById(R.id.download_file_list);
    }

    private void initData() {

        /**
         * 设置界面Item信息
         */
        downloadFiles_list = AeeApplication.getInstance().need2DownloadFiles;
        mDownloadAdapter = new DownLoadAdapter();
        mDownload_file_list.setAdapter(mDownloadAdapter);

        /**
         * 下载文件
         */
        for (int i = 0; i < downloadFiles_list.size(); i++) {
            // A file that already exists under the gallery path is marked finished (3) at once and
            // no request is made for it.
            String savePath = AeeConstants.AEE_GALLERY_PATH + File.separator +downloadFiles_list.get(i).getSaveName();
            if (new File(savePath).exists()) {
                downloadFiles_list.get(i).setDownLoadStatus(3);
            } else {
                // Only the part before the first "@@" is used as the download URL, e.g. "A@@B"
                // downloads from A.
                String[] uriInfo = downloadFiles_list.get(i).getUri().split("@@");
                // The callback keeps the index i, so the list must not be reordered while requests
                // run; each callback returns early once the index is no longer below the list
                // size, e.g. after onDestroy clears it.
                MyDownloadCallBack myDownloadCallBack = new MyDownloadCallBack(i);
                org.xutils.common.Callback.Cancelable cancelable1 = downloadFile(uriInfo[0], savePath,myDownloadCallBack);
                // The handle is kept on the entry so the back dialog, a row's cancel button and
                // onDestroy can stop this request.
                downloadFiles_list.get(i).cancelable = cancelable1;


            }
        }


    }
    private  void initListener() {
       mIv_lib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an item at status 2 asks for confirmation; waiting, finished or failed
                // items let the screen close at once.
                for (int i = 0; i < downloadFiles_list.size(); i++) {
                    if (downloadFiles_list.get(i).getDownLoadStatus() == 2) {
                        showBackOutDialog();
                        return;
                    }
                }
                finish();

            }
        });
    }

    private void deleteFile(int position) {
        // Removes a leftover file named saveName plus ".tmp" in the gallery folder, if there is
        // one.
        File file = new File(AeeConstants.AEE_GALLERY_PATH+ File.separator + downloadFiles_list.get(position).getSaveName() + ".tmp");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 文件下载
     *
     * @param uri
     * @param savePath
     * @param callback
     */
    private org.xutils.common.Callback.Cancelable downloadFile(String uri, String savePath, org.xutils.common.Callback.CommonCallback<File> callback) {
        // Returns null with no request when the target already exists; xUtils get starts the
        // request asynchronously and returns its Cancelable.
        if (!new File(savePath).exists()) {
            RequestParams params = new RequestParams(uri);
            params.setSaveFilePath(savePath);
            return x.http().get(params, callback);
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true uses up the back key, so the screen stays open while the confirmation
        // dialog is shown.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            for (int i = 0; i < downloadFiles_list.size(); i++) {
                if (downloadFiles_list.get(i).getDownLoadStatus() == 2) {
                    showBackOutDialog();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showBackOutDialog() {
        final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
        dialog.show();
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setMessage(R.string.download_cancel_warning);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                dialog.dismiss();
                for (int i = 0; i < downloadFiles_list.size(); i++) {
                    // Cancels every entry that is not finished and still has a handle, including
                    // waiting ones, then closes the screen.
                    if(downloadFiles_list.get(i).getDownLoadStatus() != 3 && downloadFiles_list.get(i).cancelable != null){
                        downloadFiles_list.get(i).cancelable.cancel();
                        downloadFiles_list.get(i).cancelable = null;
                    }
                }
                finish();

            }

            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
            }
        });
    }

    private class MyDownloadCallBack implements org.xutils.common.Callback.ProgressCallback<File>,org.xutils.common.Callback.CommonCallback<File>{
        private int position;
        public MyDownloadCallBack(int position){
            this.position =position;
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {
            // Each callback first checks the index against the current size, so late callbacks
            // after the list is cleared do nothing.
            if (position >= downloadFiles_list.size()) return;
            downloadFiles_list.get(position).setDownLoadStatus(6);
            mDownloadAdapter.notifyDataSetChanged();
            deleteFile(position);

        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            if (position >= downloadFiles_list.size()) return;
            // An error marks the entry 5 and removes its ".tmp" leftover, the same as a cancel
            // except for the status.
            downloadFiles_list.get(position).setDownLoadStatus(5);
            mDownloadAdapter.notifyDataSetChanged();
            deleteFile(position);
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(File result) {
            // On success the entry is marked 3, its handle is dropped so later cancel loops skip
            // it, and the saved file is passed to the media scanner so it shows up in media
            // queries.
            if (position >= downloadFiles_list.size()) return;
            downloadFiles_list.get(position).setDownLoadStatus(3);
            mDownloadAdapter.notifyDataSetChanged();
            downloadFiles_list.get(position).cancelable = null;
            //当单个下载成功时回调
            MediaScannerConnection.scanFile(DownLoadActivity.this, new String[]{AeeConstants.AEE_GALLERY_PATH
                    + File.separator + downloadFiles_list.get(position).getSaveName()}, null, null);

        }

        @Override
        public void onWaiting() {
            if (position >= downloadFiles_list.size()) return;
            // No notifyDataSetChanged is called here, so the row shows this status at the next
            // refresh.
            downloadFiles_list.get(position).setDownLoadStatus(1);
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (position >= downloadFiles_list.size()) return;
            // Status moves to 2 only while isDownloading is true, but the sizes are recorded on
            // every progress call.
            if(isDownloading){
                downloadFiles_list.get(position).setDownLoadStatus(2);

            }
            downloadFiles_list.get(position).totalSize = total;
            downloadFiles_list.get(position).currentSize = current;
            mDownloadAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests are cancelled before the list is cleared, and the clear makes any later
        // callback fail its size check and return.
        for (int i = 0; i < downloadFiles_list.size(); i++) {
            if (downloadFiles_list.get(i).cancelable != null) {
                downloadFiles_list.get(i).cancelable.cancel();
                downloadFiles_list.get(i).cancelable = null;
            }
        }
        downloadFiles_list.clear();
    }

    private class DownLoadAdapter extends BaseAdapter {
        private int index = 0;

        @Override
        public int getCount() {
            return downloadFiles_list.size();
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
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder kept in the view's tag instead of looking up the
            // child views again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(DownLoadActivity.this, R.layout.item_list_download, null);
                viewHolder.mIv_file_image = (ImageView) convertView.findViewById(R.id.iv_file_image);
                viewHolder.mTv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
                viewHolder.mTv_file_state = (TextView) convertView.findViewById(R.id.tv_file_state);
                viewHolder.mTv_file_progress = (TextView) convertView.findViewById(R.id.tv_file_progress);
                viewHolder.mSavetolocation_progressbar = (ProgressBar) convertView.findViewById(R.id.savetolocation_progressbar);
                viewHolder.mDownload_cancel = (ImageView) convertView.findViewById(R.id.download_cancel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The shown name is the fifth "_"-separated part of saveName, e.g. "a_b_c_d_e" shows
            // "e", so every saveName must have at least five parts.
            viewHolder.mTv_file_name.setText(downloadFiles_list.get(position).getSaveName().split("_")[4]);


            String[] uriInfo = downloadFiles_list.get(position).getUri().split("@@");
            // Only URLs ending in upper-case ".JPG" load a thumbnail; every other URL shows the
            // fixed video picture.
            if (uriInfo[0].endsWith(".JPG")) {
                ImageLoader.getInstance().displayImage(uriInfo[0], viewHolder.mIv_file_image);
            } else {
                viewHolder.mIv_file_image.setImageResource(R.drawable.download_video_pic);
            }
            // Reset to visible on each bind because a recycled row may have had it hidden by a
            // finished, failed or cancelled state.
            viewHolder.mDownload_cancel.setVisibility(View.VISIBLE);
            int status = downloadFiles_list.get(position).getDownLoadStatus();
            if(status == 2){
                viewHolder.mSavetolocation_progressbar.setVisibility(View.VISIBLE);
                viewHolder.mTv_file_progress.setVisibility(View.VISIBLE);
                // The bar takes int casts of the sizes, while the percentage is worked out in
                // long, e.g. current 512 and total 2048 give 512*100/2048 = "25%".
                viewHolder.mSavetolocation_progressbar.setMax((int) downloadFiles_list.get(position).totalSize);
                viewHolder.mSavetolocation_progressbar.setProgress((int) downloadFiles_list.get(position).currentSize);
                viewHolder.mTv_file_progress.setText(downloadFiles_list.get(position).currentSize * 100 / downloadFiles_list.get(position).totalSize + "%");
                viewHolder.mTv_file_state.setText(R.string.load_loading);

            }else if(status == 3){
                viewHolder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewHolder.mTv_file_progress.setVisibility(View.GONE);
                viewHolder.mTv_file_state.setText(R.string.load_finish);
                viewHolder.mDownload_cancel.setVisibility(View.GONE);
            }else if(status == 1){
                viewHolder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewHolder.mTv_file_progress.setVisibility(View.GONE);
                viewHolder.mTv_file_state.setText(R.string.load_waitting);
            }else if(status == 6){
                viewHolder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewHolder.mTv_file_progress.setVisibility(View.GONE);
                viewHolder.mTv_file_state.setText(R.string.load_cancel);
                viewHolder.mDownload_cancel.setVisibility(View.GONE);
            }else if(status == 5){
                viewHolder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewHolder.mTv_file_progress.setVisibility(View.GONE);
                viewHolder.mTv_file_state.setText(R.string.load_fail);
                viewHolder.mDownload_cancel.setVisibility(View.GONE);
            }

            // The listener is set again on every bind so it uses this row's current position. For
            // an item at status 2, only the request is cancelled and its handle cleared, so the
            // callback sets the new status. For an item at status 1, the row is marked 6 at once,
            // then its request is cancelled and the list refreshed.
            viewHolder.mDownload_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadFiles_list.get(position).getDownLoadStatus() == 2) {
                            if (downloadFiles_list.get(position).cancelable == null) return;
                            downloadFiles_list.get(position).cancelable.cancel();
                            downloadFiles_list.get(position).cancelable = null;
                        } else if (downloadFiles_list.get(position).getDownLoadStatus() == 1) {
                            downloadFiles_list.get(position).setDownLoadStatus(6);
                            downloadFiles_list.get(position).cancelable.cancel();
                            mDownloadAdapter.notifyDataSetChanged();
                        }
                    }
                });
            return convertView;
        }

        /**
         * Holds the six child views of one inflated row, found once and then reused each time the
         * row is recycled.
         */
        private class ViewHolder {
            ImageView mIv_file_image;
            TextView mTv_file_name;
            TextView mTv_file_state;
            TextView mTv_file_progress;
            ProgressBar mSavetolocation_progressbar;
            ImageView mDownload_cancel;
        }

    }


}
