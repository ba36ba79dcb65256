/*
 * Shows a preview of the newest item in the camera library and in the local gallery, and opens the
 * matching library screen when either preview is tapped. The camera preview comes from the static
 * camerafl list taken from AeeApplication: its last entry's URL plus name is loaded as an image,
 * or for videos a frame is grabbed on a background thread. The local preview is built on a
 * background thread from Constants.GALLERY_PATH and set on the UI thread. After the camera library
 * screen returns, the file list it leaves in AeeApplication sets the camera thumbnail and play
 * badge, and both previews are redrawn. onCreate runs init, initView, initData and initListener in
 * that order, so views exist before data fills them.
 */
package com.SELMETO.MediaPlus2.playback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.bean.FileContent;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.FileUtils;
import com.SELMETO.MediaPlus2.utils.ImageLoader;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus3.R;
import com.lannotix.wificam.customer.type.ICatchFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SelectSeriesLibraryActivity extends MuviBaseActivity {
    private RelativeLayout rl_camera, rl_local;
    private ImageLoader imageLoader;
    /**
     * Null until a result comes back from the camera library screen; onActivityResult then reloads
     * it from AeeApplication.
     */
    private List<ICatchFile> fileList;
    private ImageView localImage, cameraImage;
    /**
     * Static, so all instances of the activity share it; it refers to the same list object as
     * AeeApplication's fileslist.
     */
    private static List<FileContent> camerafl;
    ImageLoader imageLoad = new ImageLoader();
    private String fromWhere;
    private ImageView iv_localPlayFlag;
    private ImageView iv_cameraPlayFlag;
    private ImageView iv_back;
    /**
     * Written by the background thread in showLocalLib and read by the UI runnable it posts; reset
     * to false on every run.
     */
    boolean isVideo = false;
    private final String TAG = "SelectSeriesLibraryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectsserieslibrary);
        init();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        localImage = (ImageView) findViewById(R.id.iv_local_s91library);
        cameraImage = (ImageView) findViewById(R.id.iv_camera_s91library);
        iv_localPlayFlag = (ImageView) findViewById(R.id.iv_s91locallib_play);
        iv_cameraPlayFlag = (ImageView) findViewById(R.id.iv_s91cameralib_play);
        iv_back = (ImageView) findViewById(R.id.iv_selects91lib_back);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera_s91library);
        rl_local = (RelativeLayout) findViewById(R.id.rl_local_s91library);
    }

    private void initData() {
        //包含文件内容
        camerafl = AeeApplication.getInstance().fileslist;
        // The camera preview area is only shown when the application holds at least one camera
        // file.
        if (!camerafl.isEmpty()) {
            rl_camera.setVisibility(View.VISIBLE);

            showCameraLib();
        } else {
            rl_camera.setVisibility(View.GONE);

        }
        showLocalLib();
    }

    private void initListener() {
        rl_camera.setOnClickListener(this);
        rl_local.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    // 显示本地图库较新一张图片
    private void showLocalLib() {
        String fileName = Constants.GALLERY_PATH + File.separator;
        Log.i(TAG, "fileName=" + fileName);
        new Thread(new Runnable() {

            @Override
            public void run() {

                File file = null;
                Bitmap mbitmab = null;
                isVideo = false;
                // The play badge decision comes from the file returned by getLastFile, while the
                // picture comes from a separate getLastBitmap call on the same folder.
                file = FileUtils.getLastFile(Constants.GALLERY_PATH);
                if (file != null) {
                    String name = file.getName();
                    String filePath = file.getAbsolutePath();

                    String type = PublicUtils.thisFileType(name);
                    Log.i(TAG, "name=" + name + " filePath=" + filePath + " type=" + type);
                    if (type.equals("video/*")) {
                        isVideo = true;
                    }
                }
                mbitmab = FileUtils.getLastBitmap(Constants.GALLERY_PATH);

                // With no bitmap the thread ends without touching the views, so the previous local
                // preview stays.
                if (mbitmab == null) {
                    return;
                }
                final Bitmap bitmap = mbitmab;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        localImage.setImageBitmap(bitmap);

                        if (isVideo) {
                            iv_localPlayFlag.setVisibility(View.VISIBLE);
                        } else {
                            iv_localPlayFlag.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();


    }

    private void showCameraLib() {
        if (!camerafl.isEmpty()) {
        	
            // The last entry is the one previewed; its URL and name are joined by plain
            // concatenation, so the URL has to end where the name begins.
            final String fileName = camerafl.get(camerafl.size() - 1).getName();
			final String uri = camerafl.get(camerafl.size() - 1).getUrl();
			String type = PublicUtils.thisFileType(fileName);
			Log.i(TAG, "uri="+uri+"//fileName="+fileName);
			if(type.equals("video/*")){	
				// Reading a frame from a network URL blocks, so it runs off the UI thread and
				// posts the result back; getNetVideoBitmap substitutes the icon_lib_bg drawable
				// when no frame is read.
				new Thread(new Runnable() {

					@Override
					public void run() {
								final Bitmap mbitmab = getNetVideoBitmap(uri + fileName);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										cameraImage.setImageBitmap(mbitmab);
										iv_cameraPlayFlag.setVisibility(View.VISIBLE);

									}
								});

					}
				}).start();
			}else{
				
				// Images skip the play badge and go through ImageLoader, which sets cameraImage
				// itself.
				iv_cameraPlayFlag.setVisibility(View.GONE);
				imageLoad.loadImage(uri + fileName, cameraImage,120);
			}
			Log.i(TAG, "fileName=" + fileName+" uri="+uri+ " type=" +type+"camerafl.size="+camerafl.size());
          
        }
    }


    public String getCameraIp(int cameraIp) {
        if (cameraIp == 0) {
            return "0.0.0.0";
        }

        int a1 = cameraIp & 0xff;
        int a2 = (cameraIp >> 8) & 0xff;
        int a3 = (cameraIp >> 16) & 0xff;
        int a4 = (cameraIp >> 24) & 0xff;

        String cip = a1 + "." + a2 + "." + a3 + "." + a4;
        return cip;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_camera_s91library:

                intent.setClass(SelectSeriesLibraryActivity.this, AeeSeriesCameraLibraryActivity.class);
                // Hands the current fileList to AeeApplication before the camera library screen
                // starts; request code 0 marks that screen's result in onActivityResult.
                AeeApplication.getInstance().setFileList(fileList);
                intent.putExtra("fromWhere", "camera_lib");

                startActivityForResult(intent, 0);
                break;
            case R.id.rl_local_s91library:

                intent.setClass(SelectSeriesLibraryActivity.this, AeeSeriesLocalLibraryActivity.class);
                // Request code 1; any code other than 0 only refreshes the previews.
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_selects91lib_back:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        if ("MainActivity".equals(fromWhere)) {
        }

        super.onDestroy();
    }

    //Item刷新代码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any resultCode, including a cancel, so returning from either screen always
        // redraws both previews.
        if (requestCode == 0) {
            fileList = AeeApplication.getInstance().getFileList();
            if (fileList == null || fileList.size() == 0) {
                cameraImage.setImageResource(R.drawable.icon_lib_bg);
                iv_cameraPlayFlag.setVisibility(View.GONE);
            } else {
                // The first entry supplies the thumbnail, looked up as <handle>.jpg in the
                // s91thumbnails folder of the external cache dir; if that file is missing the
                // previous camera image stays.
                int fileHandler = fileList.get(0).getFileHandle();
                String fileName = fileList.get(0).getFileName();
                String filePath = getExternalCacheDir() + "/s91thumbnails/" + fileHandler + ".jpg";
                File file = new File(filePath);
                if (file.exists()) {
                    Bitmap thumb = BitmapFactory.decodeFile(filePath);
                    cameraImage.setImageBitmap(thumb);
                }
                // Only .jpg and .png names in all lower or all upper case count as pictures; any
                // other name, for example clip.MP4 or photo.Jpg, shows the play badge.
                if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".png") || fileName.endsWith(".PNG")) {
                    iv_cameraPlayFlag.setVisibility(View.GONE);
                } else {
                    iv_cameraPlayFlag.setVisibility(View.VISIBLE);
                }
            }
            showLocalLib();
        } else {
            showLocalLib();
        }
        // Runs last, so when camerafl is non-empty it replaces the thumbnail set above with the
        // preview built from the application's file list.
        showCameraLib();
    }


    /**
     * Reads the default frame of a network video; the empty header map selects the URL form of
     * setDataSource. Any exception is logged and swallowed and the retriever is released in
     * finally. When no frame is read, the icon_lib_bg drawable is decoded instead, so an
     * unreachable or unreadable video still yields that image.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {

        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("SelectSeriesLibraryActivity", "IllegalArgumentException="+e.getMessage());

        } catch (Exception e) {
            Log.e("SelectSeriesLibraryActivity", "Exception="+e.getMessage());
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(
                    AeeApplication.getAppResources(),
                    R.drawable.icon_lib_bg);
        }
        return bitmap;
    }

    /**
     * Same frame grab for a local path, but only IllegalArgumentException is caught and there is
     * no fallback, so an unreadable file gives null while other runtime exceptions propagate after
     * the release.
     */
    public static Bitmap getLocalVideoBitmap(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        return bitmap;

    }

    private void init() {

    }
}
