/*
 * Shows the camera's files one per page in a swipeable pager and lets the user view photos, play
 * videos, download files to the phone gallery and delete files on the camera. The pager adapter
 * builds each page from the shared file list. Image pages load a quickview on a single-thread
 * executor and hand the bitmap back through a handler message. Video pages drive a playback stream
 * whose camera events and position updates come back as handler messages that move the seek bar
 * and loading spinner. Downloads run on one thread while a second thread polls the growing local
 * file to update a notification. Most state sits in fields shared by the UI thread, the adapter
 * and these worker threads.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.constants.AeeConstants;
import com.SELMETO.MediaPlus2.aeezone.widge.MyCustomTransparentDialog;
import com.SELMETO.MediaPlus3.R;
import com.norveto.zone.photoview.LazyViewPager;
import com.norveto.zone.photoview.PhotoView;
import com.lannotix.wcmapp3.ExtendComponent.VideoPbMjpg;
import com.lannotix.wcmapp3.SDKAPI.CameraAction;
import com.lannotix.wcmapp3.SDKAPI.FileOperation;
import com.lannotix.wcmapp3.SDKAPI.VideoPlayback;
import com.lannotix.wcmapp3.Tool.BitmapDecode;
import com.lannotix.wcmapp3.Tool.ConvertTools;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AeeS91ShowCameraFileActivity
  extends BaseActivity
{
  /**
   * Message codes sent by the camera event listeners. handleMessage switches on them together with
   * LOADPHOTOFINISH, START_TO_DOWNLOAD and the seek bar update code.
   */
  public static final int EVENT_CACHE_PROGRESS_NOTIFY = 264;
  public static final int EVENT_CACHE_STATE_CHANGED = 263;
  public static final int EVENT_VIDEO_PLAY_COMPLETED = 273;
  private static final int LOADPHOTOFINISH = 1;
  private static final int START_TO_DOWNLOAD = 2;
  private PhotoAdapter adapter;
  private BitmapDecode bitmapDecode;
  private CacheProgressListener cacheProgressListener;
  private CacheStateChangedListener cacheStateChangedListener;
  /**
   * curFile and decodeBitmap are written only by LoadBitMapThread as it loads each quickview.
   */
  private ICatchFile curFile;
  private Bitmap decodeBitmap;
  private ExecutorService executor;
  private List<ICatchFile> fileList;
  /**
   * The file of the page most recently built by instantiateItem, which may be a neighbouring page
   * rather than the one on screen; the video checks in onPause, onClick, onBackPressed and
   * finishTheVideoPage read it.
   */
  private ICatchFile iCatchFile;
  private ImageView iv_picDelete;
  private ImageView iv_picDownload;
  private ImageView iv_videoDelete;
  private ImageView iv_videoDownload;
  private Dialog mDelete_Dialog;
  private int pageIndex;
  private LinearLayout pic_bottom;
  private RelativeLayout pic_title;
  private ImageView playOrPause;
  private SeekBar seekBar;
  private Toast toastFailed;
  private TextView tv_picDone;
  private TextView tv_videoDone;
  private TextView tv_videoTime;
  private VideoIsEndListener videoIsEndListener;
  private VideoPbMjpg videoPbMjpg;
  private LinearLayout video_bottom;
  private ProgressBar video_loadingPb;
  private LinearLayout video_title;
  private LazyViewPager viewPager;
  /**
   * The literal values 1, 2 and 3 stored in mode below match these constants; mode stays 0 until a
   * video page is built.
   */
  private final int MODE_VIDEO_PLAY = 1;
  private final int MODE_VIDEO_IDLE = 2;
  private final int MODE_VIDEO_PAUSE = 3;
  private FileOperation fileOperation = FileOperation.getInstance();
  private VideoPlayback videoPlayback = VideoPlayback.getInstance();
  /**
   * Maps pager position to that image page's PhotoView so a decoded bitmap arriving by message can
   * find its view.
   */
  private SparseArray<PhotoView> viewArray = new SparseArray<>();
  /**
   * True while DownloadThread is reporting progress; onClick refuses deletes while it is set.
   */
  private boolean isDownloading = false;
  /**
   * Written by the download thread once downloadFile returns and read by the polling
   * DownloadThread. volatile makes that write visible across the two threads.
   */
  private volatile boolean downloadEnded = false;
  private boolean waitForCaching = false;
  private int mode = 0;
  private int lastSeekBarPosition = 0;
  /**
   * Set when playback starts and cleared when a video ends; cache state messages are ignored while
   * it is false.
   */
  private boolean cacheFlag = false;
  private CameraAction cameraAction = CameraAction.getInstance();
  /**
   * Download gate: cleared when a download starts and set again by DownloadThread when it
   * finishes, so a second download request only gets a warning toast.
   */
  private boolean isSingleDownload = true;
  /**
   * Lets the playback position messages move the seek bar. It is cleared while the user seeks, on
   * page change and on pause, and set again on resume or when caching begins.
   */
  private boolean needUpdateSeekBar = true;
  /**
   * Every update uses this single id, so each new progress notification replaces the previous one.
   */
  private int notificationId = 1;
  /**
   * Total length in the seek bar's units (hundredths of the value shown as time), as returned by
   * getVideoDuration.
   */
  private int videoDuration = 0;
  /**
   * Seek bar progress saved in onPause, then used as the start position the next time playback
   * starts from idle.
   */
  private int pressHomeBtn_seekBarProgress = 0;
  
  /**
   * Releases the playback view's drawing surface when a video page has set videoPbMjpg; otherwise
   * it does nothing.
   */
  private void destroySurface()
  {
    if (this.videoPbMjpg != null) {
      this.videoPbMjpg.destorySurface();
    }
  }
  
  /**
   * Keeps only the last path component of the camera file name, so "a/b/c.jpg" becomes "c.jpg". It
   * returns null for an empty result, "." or "..". Callers build the gallery path from this name.
   */
  private static String localFileName(ICatchFile file)
  {
    String name = new File(file.getFileName()).getName();
    if (name.isEmpty() || name.equals(".") || name.equals("..")) {
      return null;
    }
    return name;
  }
  
  /**
   * Download entry for both buttons. It rejects a name that localFileName refuses and skips a file
   * already present in the gallery folder. Otherwise it hands off to displayCustomNotify, which
   * makes its own checks.
   */
  private void downloadPicOrVideo()
  {
    String localName = localFileName(this.fileList.get(this.pageIndex));
    if (localName == null)
    {
      Toast.makeText(this, R.string.dialog_failed, 0).show();
      return;
    }
    if (new File(AeeConstants.AEES91_GALLERY_PATH + File.separator + localName).exists()) {
      Toast.makeText(this, R.string.singleisdownloadedwarning, 0).show();
    } else {
      displayCustomNotify();
    }
  }
  
  /**
   * Tears down video playback: stops the stream, stopThread releases the surface, view and
   * executor, and each event listener is removed under the same event id it was registered with in
   * onClick. It runs only when iCatchFile is a video.
   */
  private void finishTheVideoPage()
  {
    if (this.iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO)
    {
      this.videoPlayback.stopPlaybackStream();
      stopThread();
      if (this.cacheStateChangedListener != null) {
        this.cameraAction.delEventListener(70, this.cacheStateChangedListener);
      }
      if (this.cacheProgressListener != null) {
        this.cameraAction.delEventListener(69, this.cacheProgressListener);
      }
      if (this.videoIsEndListener != null) {
        this.cameraAction.delEventListener(67, this.videoIsEndListener);
      }
    }
  }
  
  /**
   * Runs after initView because it sets the adapter on viewPager. fileList must be loaded before
   * setAdapter, since getCount reads it.
   */
  private void initData()
  {
    this.bitmapDecode = new BitmapDecode();
    this.fileList = AeeApplication.getInstance().getFileList();
    this.pageIndex = getIntent().getIntExtra("pageIndex", 0);
    // Runs the image quickview loads one at a time. stopThread shuts it down, and instantiateItem
    // then makes a new one.
    this.executor = Executors.newSingleThreadExecutor();
    this.adapter = new PhotoAdapter();
    this.viewPager.setAdapter(this.adapter);
    this.viewPager.setCurrentItem(this.pageIndex);
    ExitApp.getInstance().addActivity(this);
  }
  
  private void initListener()
  {
    this.iv_picDelete.setOnClickListener(this);
    this.tv_picDone.setOnClickListener(this);
    this.tv_videoDone.setOnClickListener(this);
    this.playOrPause.setOnClickListener(this);
    this.iv_videoDownload.setOnClickListener(this);
    this.iv_picDownload.setOnClickListener(this);
    this.iv_videoDelete.setOnClickListener(this);
    initViewPagerListener();
  }
  
  /**
   * Registered from instantiateItem because seekBar is only looked up when a video page is built.
   */
  private void initSeekBarListener()
  {
    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
      {
        // Shows remaining time: with videoDuration 12345 and progress 4500, 123 - 45 = 78 is
        // passed to secondsToHours.
        AeeS91ShowCameraFileActivity.this.tv_videoTime.setText(ConvertTools.secondsToHours(AeeS91ShowCameraFileActivity.this.videoDuration / 100 - progress / 100));
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar bar)
      {
        AeeS91ShowCameraFileActivity.this.lastSeekBarPosition = bar.getProgress();
      }
      
      @Override
      public void onStopTrackingTouch(SeekBar bar)
      {
        AeeS91ShowCameraFileActivity.this.tv_videoTime.setText(ConvertTools.secondsToHours(AeeS91ShowCameraFileActivity.this.videoDuration / 100 - bar.getProgress() / 100));
        AeeS91ShowCameraFileActivity.this.lastSeekBarPosition = bar.getProgress();
        // Progress is in hundredths, so dividing by 100.0 gives the seek position; progress 4500
        // seeks to 45.0.
        if (AeeS91ShowCameraFileActivity.this.videoPlayback.videoSeek(bar.getProgress() / 100.0D))
        {
          try
          {
            // Blocks the UI thread for half a second after a successful seek before
            // lastSeekBarPosition is recorded.
            Thread.sleep(500L);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
          AeeS91ShowCameraFileActivity.this.lastSeekBarPosition = bar.getProgress();
        }
        else
        {
          // On a failed seek the bar jumps back to where the drag started, which
          // onStartTrackingTouch saved.
          AeeS91ShowCameraFileActivity.this.seekBar.setProgress(AeeS91ShowCameraFileActivity.this.lastSeekBarPosition);
          if (AeeS91ShowCameraFileActivity.this.toastFailed == null)
          {
            AeeS91ShowCameraFileActivity.this.toastFailed = Toast.makeText(AeeS91ShowCameraFileActivity.this, R.string.dialog_failed, 0);
          }
          else
          {
            AeeS91ShowCameraFileActivity.this.toastFailed.setText(R.string.dialog_failed);
            AeeS91ShowCameraFileActivity.this.toastFailed.setDuration(0);
          }
          AeeS91ShowCameraFileActivity.this.toastFailed.show();
        }
        // Stops position messages from overwriting the bar until a cache state message or a resume
        // sets the flag again.
        AeeS91ShowCameraFileActivity.this.needUpdateSeekBar = false;
      }
    });
  }
  
  private void initViewPagerListener()
  {
    this.viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrollStateChanged(int state) {}
      
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
      
      // Records the new page for download, delete and play, and resets the shared seek bar and
      // time text so the new page does not show the old video's position.
      @Override
      public void onPageSelected(int position)
      {
        AeeS91ShowCameraFileActivity.this.pageIndex = position;
        AeeS91ShowCameraFileActivity.this.needUpdateSeekBar = false;
        if (AeeS91ShowCameraFileActivity.this.seekBar != null)
        {
          AeeS91ShowCameraFileActivity.this.seekBar.setProgress(0);
          AeeS91ShowCameraFileActivity.this.tv_videoTime.setText("00:00:00");
        }
      }
    });
  }
  
  private void initView()
  {
    this.viewPager = ((LazyViewPager)findViewById(R.id.pic_viewpager));
    this.iv_picDelete = ((ImageView)findViewById(R.id.iv_s91photolib_del));
    this.iv_videoDelete = ((ImageView)findViewById(R.id.iv_s91video_delete));
    this.pic_title = ((RelativeLayout)findViewById(R.id.show_s91pic_title_rl));
    this.video_title = ((LinearLayout)findViewById(R.id.show_s91video_title_ll));
    this.pic_bottom = ((LinearLayout)findViewById(R.id.s91pic_bottom));
    this.video_bottom = ((LinearLayout)findViewById(R.id.video_play_bottom));
    this.playOrPause = ((ImageView)findViewById(R.id.iv_s91video_playorpause));
    this.iv_picDownload = ((ImageView)findViewById(R.id.iv_showPic_download));
    this.iv_videoDownload = ((ImageView)findViewById(R.id.iv_video_download));
    this.tv_videoTime = ((TextView)findViewById(R.id.tv_video_time));
    this.tv_picDone = ((TextView)findViewById(R.id.tv_pic_done));
    this.tv_videoDone = ((TextView)findViewById(R.id.tv_video_done));
    // The same value is checked again in onClick before downloading; here it hides both download
    // buttons.
    if (AeeApplication.getInstance().isEnterProduct == 2)
    {
      this.iv_picDownload.setVisibility(4);
      this.iv_videoDownload.setVisibility(4);
    }
  }
  
  /**
   * Sends the message to mHandler's target; callers use it from worker threads to reach the UI
   * thread.
   */
  private void sendOkMsg(int what, int arg1, int arg2, Object obj)
  {
    this.mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
  }
  
  /**
   * On confirm it deletes the current file on the camera, then its cached thumbnail, then removes
   * it from the shared list.
   */
  private void showDeleteDialog()
  {
    final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
    dialog.show();
    dialog.setMessage(R.string.sure_delete);
    dialog.setCancelBtnText(R.string.cancel);
    dialog.setConfirmBtnText(R.string.sure);
    dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener()
    {
      @Override
      public void onCancelBtnClick()
      {
        dialog.dismiss();
      }
      
      @Override
      public void onConfirmBtnClick()
      {
        dialog.dismiss();
        AeeS91ShowCameraFileActivity.this.fileOperation.deleteFile(AeeS91ShowCameraFileActivity.this.fileList.get(AeeS91ShowCameraFileActivity.this.pageIndex));
        // Must come before the removal because deleteThumbnails reads the file handle from
        // fileList at this index.
        AeeS91ShowCameraFileActivity.this.deleteThumbnails(AeeS91ShowCameraFileActivity.this.pageIndex);
        AeeS91ShowCameraFileActivity.this.fileList.remove(AeeS91ShowCameraFileActivity.this.pageIndex);
        // When the last file is gone, playback is torn down and the activity finishes.
        if (AeeS91ShowCameraFileActivity.this.fileList.size() == 0)
        {
          AeeS91ShowCameraFileActivity.this.finishTheVideoPage();
          AeeS91ShowCameraFileActivity.this.finish();
        }
        // getItemPosition returns POSITION_NONE, so every page is rebuilt and pageIndex now points
        // at the file after the deleted one.
        AeeS91ShowCameraFileActivity.this.adapter.notifyDataSetChanged();
        AeeS91ShowCameraFileActivity.this.viewPager.setCurrentItem(AeeS91ShowCameraFileActivity.this.pageIndex);
      }
    });
  }
  
  /**
   * Starts drawing the playback stream into the current page's view with the spinner shown. On
   * start failure it only shows a toast.
   */
  private void startVideoPb()
  {
    // Lets cache state messages toggle the spinner from now until the video ends.
    this.cacheFlag = true;
    showLoadingCircle(true);
    this.videoPbMjpg.setVisibility(8);
    this.videoPbMjpg.setVisibility(0);
    this.videoPbMjpg.startSurface();
    if (!this.videoPbMjpg.start(AeeApplication.getInstance().getCurrentCamera(), this.mHandler)) {
      Toast.makeText(this, getResources().getString(R.string.text_init_failed), 1).show();
    }
  }
  
  /**
   * Stops playback, releases the video view, and shuts down the executor with shutdownNow, which
   * interrupts any running quickview load.
   */
  private void stopThread()
  {
    this.videoPlayback.stopPlaybackStream();
    destroySurface();
    if (this.videoPbMjpg != null) {
      this.videoPbMjpg.stop();
    }
    if (this.executor != null)
    {
      this.executor.shutdownNow();
      this.executor = null;
    }
  }
  
  /**
   * Views are found first, then data and adapter are set, then click listeners are attached to the
   * views found.
   */
  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    setContentView(R.layout.activity_photopreview);
    AeeApplication.getInstance().setCurrentApp(this);
    getWindow().addFlags(128);
    initView();
    initData();
    initListener();
  }
  
  /**
   * For a video page it stops playback and records the seek position, then sets mode to idle so
   * the next play starts a fresh stream from that point.
   */
  @Override
  protected void onPause()
  {
    if (this.iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO)
    {
      this.playOrPause.setImageResource(R.drawable.video_play);
      finishTheVideoPage();
      this.pressHomeBtn_seekBarProgress = this.seekBar.getProgress();
      this.mode = 2;
    }
    super.onPause();
  }
  
  public void showLoadingCircle(boolean show)
  {
    if (show) {
      this.video_loadingPb.setVisibility(0);
    } else {
      this.video_loadingPb.setVisibility(8);
    }
  }
  
  /**
   * Button dispatch. Delete is refused while a video plays or a download runs. Play/pause steps
   * mode through idle 2 to playing 1, playing 1 to paused 3, and paused 3 back to playing 1.
   */
  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.iv_s91photolib_del: 
    case R.id.iv_s91video_delete: 
      if ((this.iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) && (this.mode == 1))
      {
        Toast.makeText(this, getResources().getString(R.string.cannotdelete), 0).show();
        break;
      }
      if (this.isDownloading)
      {
        Toast.makeText(this, getResources().getString(R.string.cannotdeletetwo), 0).show();
        break;
      }
      showDeleteDialog();
      break;
    // Reads the current state into a local, and each branch sets this.mode only after the camera
    // call succeeds.
    case R.id.iv_s91video_playorpause: 
      {
        int mode = this.mode;
        if (mode == 3)
        {
          // On failure mode stays 3 and the button keeps the play icon.
          if (!this.videoPlayback.resumePlayback())
          {
            if (this.toastFailed == null)
            {
              this.toastFailed = Toast.makeText(this, R.string.dialog_failed, 0);
            }
            else
            {
              this.toastFailed.setText(R.string.dialog_failed);
              this.toastFailed.setDuration(0);
            }
            this.toastFailed.show();
            break;
          }
          this.playOrPause.setImageResource(R.drawable.video_pause);
          this.needUpdateSeekBar = true;
          this.mode = 1;
          break;
        }
        if (mode == 1)
        {
          this.playOrPause.setImageResource(R.drawable.video_play);
          if (!this.videoPlayback.pausePlayback())
          {
            if (this.toastFailed == null)
            {
              this.toastFailed = Toast.makeText(this, R.string.dialog_failed, 0);
            }
            else
            {
              this.toastFailed.setText(R.string.dialog_failed);
              this.toastFailed.setDuration(0);
            }
            this.toastFailed.show();
            break;
          }
          this.needUpdateSeekBar = false;
          this.playOrPause.setImageResource(R.drawable.video_play);
          this.mode = 3;
          break;
        }
        if (mode == 2)
        {
          // Starting from idle opens a new stream for the page on screen, not for iCatchFile.
          ICatchFile file = this.fileList.get(this.pageIndex);
          if (!this.videoPlayback.startPlaybackStream(file))
          {
            if (this.toastFailed == null)
            {
              this.toastFailed = Toast.makeText(this, R.string.dialog_failed, 0);
            }
            else
            {
              this.toastFailed.setText(R.string.dialog_failed);
              this.toastFailed.setDuration(0);
            }
            this.toastFailed.show();
            return;
          }
          this.playOrPause.setImageResource(R.drawable.video_pause);
          // The duration becomes the seek bar maximum, so progress and duration share units; the
          // label shows duration / 100.
          int videoDuration = this.videoPlayback.getVideoDuration();
          this.seekBar.setMax(videoDuration);
          this.videoDuration = videoDuration;
          this.tv_videoTime.setText(ConvertTools.secondsToHours(videoDuration / 100));
          // Any old surface is released before startVideoPb draws a new one, and the bar listener
          // is attached after the view starts.
          destroySurface();
          startVideoPb();
          initVideoPbMjpgListener();
          this.cacheStateChangedListener = new CacheStateChangedListener();
          this.cacheProgressListener = new CacheProgressListener();
          this.videoIsEndListener = new VideoIsEndListener();
          // New listener objects are made on each start and removed again by finishTheVideoPage
          // using these same event ids.
          this.cameraAction.addEventListener(70, this.cacheStateChangedListener);
          this.cameraAction.addEventListener(69, this.cacheProgressListener);
          this.cameraAction.addEventListener(67, this.videoIsEndListener);
          // Resume from the position saved when the page was left
          this.videoPlayback.videoSeek(this.pressHomeBtn_seekBarProgress / 100.0D);
          this.mode = 1;
        }
        break;
      }
    case R.id.iv_showPic_download: 
    case R.id.iv_video_download: 
      // Checked again here because the buttons are only made invisible in initView, not disabled.
      if (AeeApplication.getInstance().isEnterProduct != 2) {
        downloadPicOrVideo();
      }
      break;
    case R.id.tv_pic_done: 
      // -1 is Activity.RESULT_OK, returned to the caller when leaving from the photo screen.
      setResult(-1, new Intent());
      finish();
      break;
    case R.id.tv_video_done: 
      // Clearing videoPbMjpg after teardown means a later destroySurface call does nothing.
      finishTheVideoPage();
      this.videoPbMjpg = null;
      finish();
      break;
    default: 
      break;
    }
  }
  
  /**
   * Dispatches on message.what. Only the cache state code with cacheFlag false returns early
   * without calling super. The cache progress code changes nothing here.
   */
  @Override
  public boolean handleMessage(Message message)
  {
    int what = message.what;
    if (what != 1)
    {
      if (what != 2)
      {
        if (what != 263)
        {
          if (what != 264)
          {
            if (what != 273)
            {
              // Seek bar position update from the playback view
              if ((what == 8217) && (this.needUpdateSeekBar)) {
                this.seekBar.setProgress(message.arg1);
              }
            }
            else
            {
              // Video finished: spinner off, bar to 0, playback torn down, mode back to idle, and
              // the saved start position reset so the next play starts at the beginning.
              this.cacheFlag = false;
              showLoadingCircle(false);
              this.playOrPause.setImageResource(R.drawable.video_play);
              this.seekBar.setProgress(0);
              finishTheVideoPage();
              this.mode = 2;
              this.pressHomeBtn_seekBarProgress = 0;
            }
          }
        }
        else
        {
          // Cache events arriving before playback starts or after it ends are dropped.
          if (!this.cacheFlag) {
            return false;
          }
          // arg1 is the event's integer value. 1 shows the spinner and lets the bar follow
          // playback again; 2 hides the spinner.
          if (message.arg1 == 1)
          {
            if (!this.needUpdateSeekBar) {
              this.needUpdateSeekBar = true;
            }
            showLoadingCircle(true);
            this.waitForCaching = true;
          }
          else if (message.arg1 == 2)
          {
            showLoadingCircle(false);
            this.waitForCaching = false;
          }
        }
      }
      else {
        Toast.makeText(this, R.string.singlestartDownlad, 1).show();
      }
    }
    else {
      // arg1 is the pager position posted by LoadBitMapThread, and the view is looked up from
      // viewArray by that key.
      this.viewArray.get(message.arg1).setImageBitmap((Bitmap)message.obj);
    }
    return super.handleMessage(message);
  }
  
  /**
   * Builds a 70 by 70 thumbnail from a video file at the given local path. It recycles the
   * full-size frame when one was created.
   */
  public Bitmap downloadVideoBitmap(String path)
  {
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 70, 70, 2);
    if (bitmap != null) {
      bitmap.recycle();
    }
    return thumbnail;
  }
  
  /**
   * Stops video playback and the executor before leaving, and returns RESULT_OK like the photo
   * done button.
   */
  @Override
  public void onBackPressed()
  {
    if (this.iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO)
    {
      this.videoPlayback.stopPlaybackStream();
      stopThread();
    }
    setResult(-1, new Intent());
    super.onBackPressed();
  }
  
  /**
   * Refuses while a video plays. Otherwise it posts a progress notification, starts the polling
   * DownloadThread and then a thread that runs the actual download into the gallery folder.
   */
  private void displayCustomNotify()
  {
    if (this.mode == 1)
    {
      Toast.makeText(this, R.string.stop_video_first, 0).show();
      return;
    }
    // Only one download runs at a time. DownloadThread sets this flag back once progress reaches
    // 100 or the download call returns early.
    if (this.isSingleDownload)
    {
      this.isSingleDownload = false;
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
      RemoteViews views = new RemoteViews(getPackageName(), R.layout.remote);
      int fileHandle = this.fileList.get(this.pageIndex).getFileHandle();
      // Uses the thumbnail cached under the file handle; decodeFile yields null when no cached
      // file exists.
      Bitmap bitmap = BitmapFactory.decodeFile(getExternalCacheDir() + "/s91thumbnails/" + fileHandle + ".jpg");
      // Any name not ending in jpg or png, in either case as listed, gets the video overlay icon
      // in the notification.
      if ((!this.fileList.get(this.pageIndex).getFileName().endsWith(".jpg")) && (!this.fileList.get(this.pageIndex).getFileName().endsWith(".png")) && (!this.fileList.get(this.pageIndex).getFileName().endsWith(".PNG")) && (!this.fileList.get(this.pageIndex).getFileName().endsWith(".JPG")))
      {
        views.setImageViewBitmap(R.id.iv_notification, bitmap);
        views.setImageViewResource(R.id.vedioflag, R.drawable.play_lib);
      }
      else
      {
        views.setImageViewBitmap(R.id.iv_notification, bitmap);
        views.setImageViewResource(R.id.vedioflag, 0);
      }
      views.setTextViewText(R.id.tv_notification_title, this.fileList.get(this.pageIndex).getFileName());
      builder.setSmallIcon(R.drawable.btn_download_h);
      builder.setContent(views);
      NotificationManager notificationManager = (NotificationManager)getSystemService("notification");
      final ICatchFile downloadIcatchFile = this.fileList.get(this.pageIndex);
      final String fileName = localFileName(downloadIcatchFile);
      notificationManager.notify(this.notificationId, builder.build());
      // Reset before the poller starts, because a true left over from the previous download would
      // make it stop at once.
      this.downloadEnded = false;
      changeDownloadProgress(downloadIcatchFile, views, notificationManager, builder);
      // mkdir creates only the last folder level. The poller started above keeps waiting until the
      // file appears or the download ends.
      File galleryDir = new File(AeeConstants.AEES91_GALLERY_PATH);
      if (!galleryDir.exists()) {
        galleryDir.mkdir();
      }
      new Thread()
      {
        @Override
        public void run()
        {
          // Posts START_TO_DOWNLOAD so the UI thread shows the start toast, then blocks in
          // downloadFile until it returns.
          AeeS91ShowCameraFileActivity.this.sendOkMsg(2, 0, 0, null);
          AeeS91ShowCameraFileActivity.this.fileOperation.downloadFile(downloadIcatchFile, AeeConstants.AEES91_GALLERY_PATH + "/" + fileName);
          AeeS91ShowCameraFileActivity.this.downloadEnded = true;
        }
      }.start();
    }
    else
    {
      Toast.makeText(this, R.string.singledownloadwarning, 0).show();
    }
  }
  
  /**
   * Starts the polling thread that keeps the notification's progress bar up to date.
   */
  private void changeDownloadProgress(ICatchFile file, RemoteViews views, NotificationManager manager, NotificationCompat.Builder builder)
  {
    new DownloadThread(file, views, manager, builder).start();
  }
  
  /**
   * Removes the cached thumbnail named after the file handle at this position in fileList; a
   * missing file is ignored.
   */
  private void deleteThumbnails(int position)
  {
    int fileHandle = this.fileList.get(position).getFileHandle();
    String path = getExternalCacheDir() + "/s91thumbnails/" + fileHandle + ".jpg";
    File file = new File(path);
    if (file.exists()) {
      file.delete();
    }
  }
  
  /**
   * Playback position callbacks are turned into seek bar messages so the bar is updated on the UI
   * thread.
   */
  private void initVideoPbMjpgListener()
  {
    this.videoPbMjpg.addVideoPbUpdateBarLitener(new VideoPbMjpg.VideoPbUpdateBarLitener()
    {
      @Override
      public void updateBar(double position)
      {
        // Position is scaled by 100 and truncated, so 12.345 becomes 1234, matching the seek bar's
        // units.
        int progress = new Double(position * 100.0D).intValue();
        AeeS91ShowCameraFileActivity.this.mHandler.obtainMessage(8217, progress, 0).sendToTarget();
      }
    });
  }
  
  /**
   * Forwards cache progress events as the cache progress code, with the event's integer value in
   * arg1 and the percent in arg2.
   */
  public class CacheProgressListener
    implements ICatchWificamListener
  {
    public CacheProgressListener() {}
    
    @Override
    public void eventNotify(ICatchEvent event)
    {
      // The double value times 100, truncated: 0.375 becomes 37.
      int progress = new Double(event.getDoubleValue1()*100.0D).intValue();
      AeeS91ShowCameraFileActivity.this.mHandler.obtainMessage(264, event.getIntValue1(), progress).sendToTarget();
    }
  }
  
  /**
   * Forwards cache state changes with the event's integer value in arg1; handleMessage reads 1 as
   * caching started and 2 as caching done.
   */
  public class CacheStateChangedListener
    implements ICatchWificamListener
  {
    public CacheStateChangedListener() {}
    
    @Override
    public void eventNotify(ICatchEvent event)
    {
      AeeS91ShowCameraFileActivity.this.mHandler.obtainMessage(263, event.getIntValue1(), 0).sendToTarget();
    }
  }
  
  /**
   * Owns the notification views for one download and updates them from the size of the local file
   * until the download completes or ends.
   */
  private class DownloadThread
    extends Thread
  {
    private ICatchFile downloadIcatchFile;
    private NotificationCompat.Builder builder;
    private NotificationManager mNotifyManager;
    private RemoteViews remoteView;
    
    private DownloadThread(ICatchFile downloadIcatchFile, RemoteViews remoteView, NotificationManager mNotifyManager, NotificationCompat.Builder builder)
    {
      this.downloadIcatchFile = downloadIcatchFile;
      this.remoteView = remoteView;
      this.mNotifyManager = mNotifyManager;
      this.builder = builder;
    }
    
    // Polls the size of the local file and updates the notification until the download is complete
    @Override
    public void run()
    {
      File file = new File(AeeConstants.AEES91_GALLERY_PATH + "/" + localFileName(this.downloadIcatchFile));
      // Read once before the loops. If the file already has the full size at this point, every
      // pass reports 100.
      long length = file.length();
      boolean fileFound = false;
      boolean finished = false;
      // Spins without sleeping until the local file exists or the download thread reports it has
      // ended.
      while (!fileFound)
      {
        boolean ended = AeeS91ShowCameraFileActivity.this.downloadEnded;
        if (file.exists())
        {
          while (!finished)
          {
            ended = AeeS91ShowCameraFileActivity.this.downloadEnded;
            long progress;
            if (length == this.downloadIcatchFile.getFileSize()) {
              progress = 100L;
            } else {
              // Percent of bytes written so far: 512000 of 2048000 bytes gives 25.
              progress = file.length() * 100L / this.downloadIcatchFile.getFileSize();
            }
            this.remoteView.setProgressBar(R.id.pb_notification, 100, (int)progress, false);
            this.remoteView.setTextViewText(R.id.tv_notification_progress, progress + "%");
            this.mNotifyManager.notify(AeeS91ShowCameraFileActivity.this.notificationId, this.builder.build());
            // Set on every pass so deletes stay blocked for as long as progress is shown.
            AeeS91ShowCameraFileActivity.this.isDownloading = true;
            SystemClock.sleep(100L);
            // This is the normal exit from the loop. A download that returns before the full size
            // is written is handled just below.
            if (progress == 100L)
            {
              AeeS91ShowCameraFileActivity.this.isDownloading = false;
              AeeS91ShowCameraFileActivity.this.isSingleDownload = true;
              MediaScannerConnection.scanFile(AeeS91ShowCameraFileActivity.this, new String[] { AeeConstants.AEES91_GALLERY_PATH + "/" + localFileName(this.downloadIcatchFile) }, null, null);
              finished = true;
            }
            else if (ended)
            {
              // The download returned short of full size, so the gates reopen without a media
              // scan.
              AeeS91ShowCameraFileActivity.this.isDownloading = false;
              AeeS91ShowCameraFileActivity.this.isSingleDownload = true;
              finished = true;
            }
          }
          fileFound = true;
        }
        else if (ended)
        {
          // The download ended before any file appeared, so only the download gate is reopened.
          AeeS91ShowCameraFileActivity.this.isSingleDownload = true;
          fileFound = true;
        }
      }
    }
  }
  
  /**
   * Fetches one image's quickview from the camera on the executor thread. It decodes the bitmap
   * scaled for the screen size and posts it with its position to the UI thread.
   */
  private class LoadBitMapThread
    implements Runnable
  {
    private int position;
    
    public LoadBitMapThread(int position)
    {
      this.position = position;
    }
    
    @Override
    public void run()
    {
      AeeS91ShowCameraFileActivity.this.curFile = AeeS91ShowCameraFileActivity.this.fileList.get(this.position);
      ICatchFrameBuffer quickview = AeeS91ShowCameraFileActivity.this.fileOperation.getQuickview(AeeS91ShowCameraFileActivity.this.curFile);
      AeeS91ShowCameraFileActivity.this.decodeBitmap = AeeS91ShowCameraFileActivity.this.bitmapDecode.decodeSampledBitmapFromByteArray(quickview.getBuffer(), 0, quickview.getFrameSize(), AeeS91ShowCameraFileActivity.this.getResources().getDisplayMetrics().widthPixels, AeeS91ShowCameraFileActivity.this.getResources().getDisplayMetrics().heightPixels);
      // Nothing is posted when decoding yields null, so that page keeps an empty PhotoView.
      if (AeeS91ShowCameraFileActivity.this.decodeBitmap != null) {
        AeeS91ShowCameraFileActivity.this.sendOkMsg(1, this.position, 0, AeeS91ShowCameraFileActivity.this.decodeBitmap);
      }
    }
  }
  
  /**
   * Builds each page from fileList. Building a page also switches the activity's title and bottom
   * bars to match that file's type.
   */
  private class PhotoAdapter
    extends PagerAdapter
  {
    private PhotoAdapter() {}
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      // Any page being destroyed tears down video playback, based on iCatchFile's type.
      AeeS91ShowCameraFileActivity.this.finishTheVideoPage();
      container.removeView((View)object);
    }
    
    @Override
    public int getCount()
    {
      return AeeS91ShowCameraFileActivity.this.fileList.size();
    }
    
    @Override
    public int getItemPosition(Object object)
    {
      // POSITION_NONE makes notifyDataSetChanged rebuild every page after a delete.
      return -2;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      // Writes the shared iCatchFile and video_loadingPb for every page built, so they always
      // reflect the last page instantiated.
      AeeS91ShowCameraFileActivity.this.iCatchFile = AeeS91ShowCameraFileActivity.this.fileList.get(position);
      View view = View.inflate(AeeS91ShowCameraFileActivity.this, R.layout.item_s91show, null);
      PhotoView photoView = (PhotoView)view.findViewById(R.id.photo_view);
      VideoPbMjpg videoView = (VideoPbMjpg)view.findViewById(R.id.video_playback);
      AeeS91ShowCameraFileActivity.this.video_loadingPb = ((ProgressBar)view.findViewById(R.id.s91video_loadingpb));
      if (AeeS91ShowCameraFileActivity.this.iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO)
      {
        // The seek bar is found in the activity layout, not in the page view.
        AeeS91ShowCameraFileActivity.this.seekBar = ((SeekBar)AeeS91ShowCameraFileActivity.this.findViewById(R.id.seekbar_video));
        photoView.setVisibility(8);
        videoView.setVisibility(0);
        AeeS91ShowCameraFileActivity.this.pic_title.setVisibility(8);
        AeeS91ShowCameraFileActivity.this.video_title.setVisibility(0);
        AeeS91ShowCameraFileActivity.this.pic_bottom.setVisibility(8);
        AeeS91ShowCameraFileActivity.this.video_bottom.setVisibility(0);
        AeeS91ShowCameraFileActivity.this.videoPbMjpg = videoView;
        AeeS91ShowCameraFileActivity.this.destroySurface();
        AeeS91ShowCameraFileActivity.this.playOrPause.setImageResource(R.drawable.video_play);
        AeeS91ShowCameraFileActivity.this.initSeekBarListener();
        // Every new video page starts idle with the play icon, so the first tap opens a fresh
        // stream.
        AeeS91ShowCameraFileActivity.this.mode = 2;
      }
      else if (AeeS91ShowCameraFileActivity.this.iCatchFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE)
      {
        photoView.setVisibility(0);
        AeeS91ShowCameraFileActivity.this.pic_title.setVisibility(0);
        videoView.setVisibility(8);
        AeeS91ShowCameraFileActivity.this.video_title.setVisibility(8);
        AeeS91ShowCameraFileActivity.this.pic_bottom.setVisibility(0);
        AeeS91ShowCameraFileActivity.this.video_bottom.setVisibility(8);
        AeeS91ShowCameraFileActivity.this.viewArray.put(position, photoView);
        // Recreates the executor after stopThread has shut it down, for example when a video page
        // is torn down.
        if ((AeeS91ShowCameraFileActivity.this.executor == null) || (AeeS91ShowCameraFileActivity.this.executor.isShutdown())) {
          AeeS91ShowCameraFileActivity.this.executor = Executors.newSingleThreadExecutor();
        }
        AeeS91ShowCameraFileActivity.this.executor.submit(new LoadBitMapThread(position), null);
      }
      container.addView(view);
      return view;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }
  }
  
  /**
   * Posts the video-completed code when the camera reports the end of the video, so handleMessage
   * resets playback on the UI thread.
   */
  public class VideoIsEndListener
    implements ICatchWificamListener
  {
    public VideoIsEndListener() {}
    
    @Override
    public void eventNotify(ICatchEvent event)
    {
      AeeS91ShowCameraFileActivity.this.mHandler.obtainMessage(273, 0, 0).sendToTarget();
    }
  }
}
