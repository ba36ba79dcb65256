/*
 * Settings screen that shows the app version and the size of the disk cache folder, and can clear
 * the image and video-thumbnail caches. onCreate finds the views, fills the size label through
 * getCacheSize (a recursive getFolderSize whose byte total getFormatSize turns into text) and
 * routes clicks to onClick. A cache-clear tap starts a worker thread guarded by the
 * application-wide clearAppcacheRu flag. The worker posts its label update through mHandler,
 * inherited from BaseActivity, so it runs on the UI thread. GetFileByte separately sums a fixed
 * set of files under FW_UPDATE_PATH and returns the total in kilobytes.
 */
package com.SELMETO.MediaPlus2.aeezone.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.utils.AppUtil;
import com.SELMETO.MediaPlus2.aeezone.utils.SortFiles;
import com.SELMETO.MediaPlus2.aeezone.utils.ToastUtil;
import com.SELMETO.MediaPlus3.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;

public class AeeAppSettingActivity extends BaseActivity {

    int[] updateinfo = {0, 0, 0, 0, 0, 0,
            0, 0, 0, 0};
    public ProgressDialog mProgress;
    private    RelativeLayout     mItem_version;
    private   RelativeLayout     mItem_clearAppCache;
    public boolean bUpdateStop = false;
    /**
     * Returns the byte length of a regular file through its FileChannel, or 0 when the path is
     * missing, is a directory or cannot be read; every exception is swallowed, so a missing file
     * and an empty one give the same result.
     */
    public long  GetUpdateFileSize(String szFile)
    {
        long lSize = 0;
        FileChannel fc = null;
        try
        {
            File f = new File(szFile);
            if (f.exists() && f.isFile())
            {
                fc = new FileInputStream(f).getChannel();
                lSize = fc.size();
            }
        } catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
        finally {
            // Runs in finally so the channel is closed even when size() throws; closing the
            // channel also closes the FileInputStream it came from.
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException e) {
                }
            }
        }
        return lSize;
    }
    public long GetFileByte()
    {
        // Each of these names is looked up directly under FW_UPDATE_PATH, and any that is absent
        // adds 0 to the total.
        String[] szFileArray = {"encode", "Remoter", "app", "addtion"};
        long lSize =0;
        for (int i = 0; i < szFileArray.length; i++) {
            lSize += GetUpdateFileSize(AeeConstants.FW_UPDATE_PATH + "/" + szFileArray[i]);
        }
        // Integer division truncates and then 1 is added, so the result is never 0: 0 bytes gives
        // 1, 1023 bytes gives 1, and 1024 bytes gives 2.
        return (lSize/1024)+1;
    }

    private TextView mTv_version;
    private TextView mTv_cacheSize;
    private ImageView mIv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsetting);
        initView();
        initData();
        initListener();
    }
    private void initView() {
        mItem_version = (RelativeLayout) findViewById(R.id.rl_version);
        mItem_clearAppCache = (RelativeLayout) findViewById(R.id.clear_appcache);
        mTv_version = (TextView) findViewById(R.id.tv_version);
        mTv_cacheSize = (TextView) findViewById(R.id.tv_appcachesize);
        mIv_back = (ImageView) findViewById(R.id.iv_settingback);
    }

    private void initData() {
        try {
            // Any exception leaves the size label unset, but the version label below is still
            // filled.
            String cacheSize = getCacheSize(SortFiles.getDiskCacheDir(this));
            mTv_cacheSize.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTv_version.setText(AppUtil.getVersionName(this));
    }

    private void initListener() {
        // Both views send their clicks to this activity's onClick, because BaseActivity implements
        // View.OnClickListener.
        mItem_clearAppCache.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
    }

    /**
     * 获取文件夹大小
     * @param file File实例
     * @return long 单位为字节
     * * @throws Exception
     */

    public long getFolderSize(File file)throws Exception{
        // Adds up file lengths depth-first, recursing into subfolders; if listFiles returns null
        // (not a folder or unreadable), the exception is caught and 0 comes back, and a failure
        // partway through returns the sum gathered so far.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++){
                // 如果下面还有文件
                if (fileList[i].isDirectory()){
                    size = size + getFolderSize(fileList[i]);
                }else{
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return size;
    }
    /**
     * 格式化单位
     * @param size
     * @return
     */

    public  String getFormatSize(double size)
    {
        // The value is divided by 1024 until it drops below 1 at the next unit, e.g. 1536 bytes
        // gives kiloByte 1.5 and megaByte about 0.0015, so the result is "1.50KB"; under 1024
        // bytes the raw quotient is used unrounded, so 500 bytes gives "0.48828125KB".
        double kiloByte = size/1024;
        if(kiloByte < 1)
        {
            return kiloByte + "KB";
        }
        double megaByte = kiloByte/1024;
        if(megaByte < 1)
        {
            // Going through Double.toString gives BigDecimal the printed decimal form rather than
            // the double's full binary expansion, then HALF_UP rounds it to two places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte/1024;
        if(gigaByte < 1)
        {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte/1024;
        if(teraBytes < 1)
        {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // 1024 GB and above are always shown in TB, since no larger unit is checked.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";

    }

    public  String getCacheSize(File path) throws Exception {
        return getFormatSize(getFolderSize(path));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_settingback:
                finish();
                break;
            case R.id.clear_appcache:
                // The flag lives on the application singleton, so a repeat tap is ignored while a
                // clear is running, and it is set before the thread starts so a quick double tap
                // cannot start two workers.
                if (AeeApplication.getInstance().clearAppcacheRu)
                    return;
                AeeApplication.getInstance().clearAppcacheRu = true;
                new Thread() {
                    @Override
                    public void run() {
                        AeeApplication.getInstance().clearAppcacheRu = true;
                        try {
                            ImageLoader.getInstance().clearDiskCache();
                            // Only the folder's direct entries are deleted, one level deep; a null
                            // listing (no folder) or an empty one skips the loop.
                            File videoThumnailFile = SortFiles.getDiskCacheDir(AeeApplication.getInstance(),"videoThumbnailCache");
                            File[] videoThumnailFiles = videoThumnailFile.listFiles();
                            if (null != videoThumnailFiles && videoThumnailFiles.length != 0) {
                                for (int i = 0; i < videoThumnailFiles.length; i++) {
                                    videoThumnailFiles[i].delete();
                                }
                            }
                            // The TextView must be changed on the UI thread, so the update goes
                            // through mHandler, which BaseActivity creates on the main thread; the
                            // label is set to a fixed "0.0KB" instead of being measured again.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mTv_cacheSize.setText("0.0KB");
                                }
                            });
                            ToastUtil.showInfo(R.string.clearcache_finish,true);
                        } catch (Exception e) {
                            Log.e("AEE","e=" + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // Cleared in finally so a failed clear still allows the user to try
                            // again.
                            AeeApplication.getInstance().clearAppcacheRu = false;
                        }

                    }
                }.start();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
