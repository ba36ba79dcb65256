/*
 * Shows a swipeable pager over a shared list of local file paths. A path ending in .jpg or .png
 * (all lower or all upper case) is shown as a downsampled image, and any other path is played as a
 * video with a Vitamio player on a SurfaceView. instantiateItem sets filePath, currentMode, the
 * shared view fields and the bar visibility, so these follow the page the adapter built last.
 * Video moves between idle, play and pause through the play button: playVideo prepares
 * asynchronously, then onPrepared seeks, starts and schedules a 200 ms task that drives the seek
 * bar and remaining time. Delete, share and the lifecycle callbacks all act on the same player,
 * timer and path fields.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.aeezone.activity.BaseActivity;
import com.SELMETO.MediaPlus2.aeezone.widge.MyCustomTransparentDialog;
import com.SELMETO.MediaPlus2.utils.DensityUtil;
import com.SELMETO.MediaPlus3.R;
import com.norveto.zone.photoview.LazyViewPager;
import com.norveto.zone.photoview.PhotoView;
import com.lannotix.wcmapp3.ExtendComponent.VideoPbMjpg;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AeeS91ShowLocalFileActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {
    /**
     * The same list object as the application's localLibFileList, so removals made on delete
     * change that shared list.
     */
    private ArrayList<String> fileList;

    private ImageView iv_picDelete;
    private ImageView iv_videoDelete;
    private ImageView iv_videoShare;
    private ImageView iv_picShare;
    private TextView tv_picDone;
    private TextView tv_videoDone;
    private TextView tv_videoTime;
    private PhotoView pv;
    /**
     * Index of the selected page. It comes from the "position" extra at start and later from
     * onPageSelected, and delete removes the list entry at this index.
     */
    private int currentPageIndex;
    /**
     * Shared decode options for every image page. inSampleSize 2 halves width and height, so a
     * 4000x3000 photo decodes to 2000x1500, a quarter of the pixels.
     */
    private BitmapFactory.Options options;
    private MyAdapter adapter;
    private LazyViewPager viewPager;
    private RelativeLayout pic_title;
    private LinearLayout video_title;
    private LinearLayout pic_bottom;
    private LinearLayout video_bottom;
    private RelativeLayout title_layout;
    private RelativeLayout bottom_layout;

    private static final int PICTURE = 1;
    private static final int VIDEO = 2;

    /**
     * Path of the page built last by instantiateItem. Play, delete and share all use this path.
     */
    private String filePath;

    private SurfaceHolder holder;
    private MediaPlayer mediaPlayer;
    /**
     * Player position in milliseconds, read by the timer task on each tick.
     */
    private int currentPosition;
    private Timer timer;
    private VideoSeekBarTask timerTask;
    private SeekBar seekBar;
    private ImageView playOrPause;
    /**
     * Video length in milliseconds, set in onPrepared. It is also the seek bar maximum, so bar
     * progress is measured in milliseconds.
     */
    private int duration;
    private int afterChangePosition;

    private final int MODE_VIDEO_PLAY = 0x0001;
    private final int MODE_VIDEO_IDLE = 0x0002;
    private final int MODE_VIDEO_PAUSE = 0x0003;
    /**
     * Player state for the play button. It is 0 after destroyItem, which matches none of the three
     * button cases.
     */
    private int mode = 0;

    private SurfaceView localSurfaceView;
    private RelativeLayout rl_parent;
    private SparseArray<VideoPbMjpg> videoArray = new SparseArray<VideoPbMjpg>();
    /**
     * Page kind, reusing the video constants: MODE_VIDEO_IDLE marks a video page and
     * MODE_VIDEO_PLAY an image page. It is separate from mode.
     */
    private int currentMode = MODE_VIDEO_PLAY;
    /**
     * Whether the last tap on the landscape surface showed the title and bottom bars. Each tap
     * flips it.
     */
    private boolean isTitleLayoutShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vitamio.isInitialized(AeeApplication.getAppContext());
        setContentView(R.layout.activity_photopreview);
        // Keeps the screen on for the whole activity, for image pages as well as video pages.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views are looked up first because the adapter set in initData builds pages that change
        // the visibility of the bars and controls found by initView.
        initView();
        initData();
        initListener();
    }


    private void initView() {
        viewPager = (LazyViewPager) findViewById(R.id.pic_viewpager);

        iv_picDelete = (ImageView) findViewById(R.id.iv_s91photolib_del);
        iv_videoDelete = (ImageView) findViewById(R.id.iv_s91video_delete);
        pic_title = (RelativeLayout) findViewById(R.id.show_s91pic_title_rl);
        video_title = (LinearLayout) findViewById(R.id.show_s91video_title_ll);
        pic_bottom = (LinearLayout) findViewById(R.id.s91pic_bottom);
        video_bottom = (LinearLayout) findViewById(R.id.video_play_bottom);

        playOrPause = (ImageView) findViewById(R.id.iv_s91video_playorpause);
        iv_picShare = (ImageView) findViewById(R.id.iv_showPic_download);
        iv_videoShare = (ImageView) findViewById(R.id.iv_video_download);
        tv_videoTime = (TextView) findViewById(R.id.tv_video_time);

        tv_picDone = (TextView) findViewById(R.id.tv_pic_done);
        tv_videoDone = (TextView) findViewById(R.id.tv_video_done);
        seekBar = (SeekBar) findViewById(R.id.seekbar_video);

        title_layout = (RelativeLayout) findViewById(R.id.rl_title);
        bottom_layout = (RelativeLayout) findViewById(R.id.rl_bottom);

        iv_picShare.setImageResource(R.drawable.library_share_pressed);
        iv_videoShare.setImageResource(R.drawable.library_share_pressed);
    }

    private void initData() {
        currentPageIndex = getIntent().getIntExtra("position", 0);

        fileList = AeeApplication.getInstance().localLibFileList;

        options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPageIndex);
    }


    private void initListener() {
        // Passing the activity routes each click to onClick below, which picks the action by view
        // id.
        playOrPause.setOnClickListener(this);

        iv_videoDelete.setOnClickListener(this);

        tv_picDone.setOnClickListener(this);
        tv_videoDone.setOnClickListener(this);

        iv_picDelete.setOnClickListener(this);
        iv_picShare.setOnClickListener(this);
        iv_videoShare.setOnClickListener(this);


        viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int location) {
                // Only the index is recorded here. filePath and currentMode are set when pages are
                // instantiated, not on selection.
                currentPageIndex = location;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no player, the thumb position is kept as a whole percentage for onPrepared,
                // e.g. progress 30000 of max 90000 gives 33. A maximum of 0 gives 0 instead of
                // dividing by zero.
                if (mode == MODE_VIDEO_IDLE) {
                    positionWhenShare = seekBar.getMax() > 0 ? seekBar.getProgress() * 100 / seekBar.getMax() : 0;
                }
                // With a player, progress is already in milliseconds because the maximum equals
                // the duration. Seeking while paused also resumes playback.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                    if (mode == MODE_VIDEO_PAUSE) {
                        mode = MODE_VIDEO_PLAY;
                        mediaPlayer.start();
                        playOrPause.setImageResource(R.drawable.video_pause);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if onPause found the player playing and nothing has changed mode since.
        // After onStop the player is released and mode is idle, so nothing restarts.
        if (playingWhenPaused && mediaPlayer != null && mode == MODE_VIDEO_PAUSE) {
            mediaPlayer.start();
            mode = MODE_VIDEO_PLAY;
            playOrPause.setImageResource(R.drawable.video_pause);
        }
        playingWhenPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            // A playing player is paused along with the mode and icon, and restarted in onResume.
            // While mode is not play, the timer task stops updating the bar and time.
            playingWhenPaused = mediaPlayer.isPlaying();
            if (playingWhenPaused)
                mediaPlayer.pause();
            mode = MODE_VIDEO_PAUSE;
        }
        playOrPause.setImageResource(R.drawable.video_play);
    }

    public void initSurfaceView() {
        // Uses the surface of the page just built. The holder is kept for playVideo's setDisplay,
        // and keep-screen-on holds while the surface is shown.
        holder = localSurfaceView.getHolder();
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.setKeepScreenOn(true);
    }

    /**
     * 播放视频
     */
    public void playVideo() {
        // A new player is built on every play from idle; onClick sets mode to play before calling.
        // Preparation is asynchronous, and onPrepared later starts playback.
        mediaPlayer = new MediaPlayer(this);
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();   //准备状态的时候是异步的

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // For info code 704 the player's audio track is set up through audioTrackInit
                    // and audioInitedOk. Returning true reports every info event as handled.
                    if (what == 704) {
                        long audioTrack = mediaPlayer.audioTrackInit();
                        mediaPlayer.audioInitedOk(audioTrack);
                    }
                    return true;
                }
            });
            // Fresh timer and task are created here but only scheduled in onPrepared. A TimerTask
            // can be scheduled only once, so each play needs a new one.
            timer = new Timer();
            timerTask = new VideoSeekBarTask();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure during setup the player is released, and mode and icon return to idle
            // so the next tap tries again.
            mediaPlayer.release();
            mediaPlayer = null;
            mode = MODE_VIDEO_IDLE;
            playOrPause.setImageResource(R.drawable.video_play);
        }
    }


    /**
     * The timer is cancelled before the player is stopped and released. Each part is skipped when
     * already null, so repeated calls do nothing extra.
     */
    private void releaseSource() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Formats milliseconds as h:mm:ss from one hour up, otherwise as m:ss with unpadded minutes,
     * e.g. 3725000 gives 1:02:05 and 54000 gives 0:54. A negative input gets a leading minus sign.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);
        millis /= 1000;

        int sec = (int) (millis % 60);
        millis /= 60;

        int min = (int) (millis % 60);
        millis /= 60;

        int hours = (int) millis;
        // The US locale keeps the two-digit padding in ASCII digits whatever the device language.
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        String time ;
        // After the divisions, millis holds whole hours, so this chooses the long form only for an
        // hour or more.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * 进度条任务
     */
    private class VideoSeekBarTask extends TimerTask {

        @Override
        public void run() {
            // Fires on the timer thread every 200 ms and hands the update to the UI thread, where
            // it runs only while mode is play and a player exists. The text shows remaining time,
            // e.g. 90000 - 36000 ms gives "0:54".
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mode == MODE_VIDEO_PLAY && mediaPlayer != null) {
                        currentPosition = (int) mediaPlayer.getCurrentPosition();
                        seekBar.setProgress(currentPosition);
                        tv_videoTime.setText(millisToString(duration - currentPosition));
                    }
                }
            });
        }
    }

    /**
     * 删除弹框
     */
    private void createDeleteDialog(final boolean isVideo) {
        // isVideo is true only when the delete came from a video page with no playing player.
        final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
        dialog.show();
        dialog.setMessage(R.string.sure_delete);
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                dialog.dismiss();
                // For a video, the timer and player are stopped and released before the file is
                // deleted.
                if (isVideo && mediaPlayer != null) {
                    if (timer != null) {
                        timer.cancel();
                        timerTask.cancel();
                        timer = null;
                        timerTask = null;
                    }
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                File file = new File(filePath);
                // A toast appears only when the delete succeeds. The list entry is removed either
                // way, even if the file was missing or the delete failed.
                if (file.exists()) {
                    boolean isDelete = file.delete();
                    if (isDelete) {
                        Toast.makeText(AeeS91ShowLocalFileActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    }
                }
                fileList.remove(currentPageIndex);
                // Deleting the last file returns RESULT_OK to the caller and closes the screen.
                if (fileList.size() == 0) {
                    Intent intent = new Intent();
                    AeeS91ShowLocalFileActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // getItemPosition returns POSITION_NONE, so this rebuilds the pages.
                    // Reselecting the same index shows the entry that followed the deleted one.
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentPageIndex);
                }
            }

            @Override
            public void onCancelBtnClick() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_s91video_playorpause:
                // Idle builds and starts a new player, play pauses, and pause resumes. The play
                // and pause cases assume a player exists.
                switch (mode) {
                    case MODE_VIDEO_IDLE:
                        playOrPause.setImageResource(R.drawable.video_pause);
                        mode = MODE_VIDEO_PLAY;
                        playVideo();
                        break;
                    case MODE_VIDEO_PLAY:
                        mediaPlayer.pause();
                        playOrPause.setImageResource(R.drawable.video_play);
                        mode = MODE_VIDEO_PAUSE;
                        break;
                    case MODE_VIDEO_PAUSE:
                        mediaPlayer.start();
                        playOrPause.setImageResource(R.drawable.video_pause);
                        mode = MODE_VIDEO_PLAY;
                        break;
                }
                break;
            case R.id.iv_s91video_delete:
            case R.id.iv_s91photolib_del:
                // Chooses by page kind: a video page refuses deletion while playing, and an image
                // page always opens the dialog.
                switch (currentMode) {
                    case MODE_VIDEO_IDLE:
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            Toast.makeText(this, getResources().getString(R.string.cannotdelete), Toast.LENGTH_SHORT).show();
                        } else {
                            createDeleteDialog(true);
                        }
                        break;
                    case MODE_VIDEO_PLAY:
                        createDeleteDialog(false);
                        break;
                }
                break;

            case R.id.iv_video_download:
            case R.id.iv_showPic_download:
                // For a non-image path, sharing is refused while playing. Otherwise the current
                // position, in milliseconds, is stored in positionWhenShare before sharing.
                if (!filePath.endsWith(".jpg") && !filePath.endsWith(".JPG") && !filePath.endsWith(".png") && !filePath.endsWith(".PNG"))
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        Toast.makeText(this, getResources().getString(R.string.cannotshare), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (mediaPlayer != null)
                            positionWhenShare = (int) mediaPlayer.getCurrentPosition();
                    }
                // The share text is the last 12 characters of the path. A path shorter than that
                // makes substring throw.
                String desc = filePath.substring(filePath.length() - 12, filePath.length());
                OnekeyShare onekeyShare = new OnekeyShare();
                onekeyShare.setTitle(getString(R.string.share));
                onekeyShare.setText(desc);
                onekeyShare.setImagePath(filePath);
                onekeyShare.show(this);
                break;
            case R.id.tv_pic_done:
            case R.id.tv_video_done:
                // Releases player and timer only when the built page is a video and a player
                // exists, then closes.
                if (currentMode == MODE_VIDEO_IDLE && mediaPlayer != null) {
                    releaseSource();
                }
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onVideoSizeChanged(io.vov.vitamio.MediaPlayer mp, int width, int height) {
        // A nonzero video size sets the surface to full width and 250 dp high, whatever the
        // orientation.
        if (width != 0 && height != 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 250.0F));
            localSurfaceView.setLayoutParams(lp);
        }
    }

    @Override
    public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
        // Mode goes idle before release so the next tap builds a new player. The bar is shown
        // full, and the cleared start point makes a replay begin at 0.
        mode = MODE_VIDEO_IDLE;
        releaseSource();
        seekBar.setProgress(duration);
        positionWhenShare = 0;
        playOrPause.setImageResource(R.drawable.video_play);
    }

    /**
     * Start point used by onPrepared, read there as a percentage of duration: 40 with duration
     * 90000 seeks to 40 * 900 = 36000 ms. The seek bar in idle, onStop and share each set it.
     */
    private int positionWhenShare = 0;
    /**
     * Set by onPause, read and cleared by onResume.
     */
    private boolean playingWhenPaused = false;

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            // Saves progress, once the duration is known, as a whole percentage before the player
            // is released, e.g. 36000 of 90000 ms gives 40. Mode becomes idle so the next play
            // tap builds a new player through playVideo.
            if (mediaPlayer.getDuration() > 0)
                positionWhenShare = (int) mediaPlayer.getCurrentPosition() * 100 / (int) mediaPlayer.getDuration();
            releaseSource();
            mode = MODE_VIDEO_IDLE;
        }
    }

    /*************************************************/
/******************Video切换横竖屏、播放***********************/
    /*************************************************/

    @Override
    public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
        // Duration becomes the seek bar maximum, and the label first shows the full length before
        // the task switches it to remaining time.
        duration = (int) mediaPlayer.getDuration();
        seekBar.setMax(duration);
        tv_videoTime.setText(millisToString(duration));
        /*播放的时候从上次停止截取的时间段开始*/
        mediaPlayer.seekTo(positionWhenShare * (duration / 100));
        // duration / 100 is integer division, so leftover milliseconds are dropped, e.g. 90050
        // gives steps of 900.
        mediaPlayer.start();
        // Cleared so a later play starts at 0 unless something sets it again.
        positionWhenShare = 0;
        mode = MODE_VIDEO_PLAY;
        // Runs the task at once and then every 200 ms, using the timer and task made in playVideo.
        timer.schedule(timerTask, 0, 200);
    }

    /*************************************************/
/******************Video切换横竖屏***********************/
    /*************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final RelativeLayout.LayoutParams lp;
        // Portrait shows the bars and gives the current page view 250 dp of height. currentMode
        // decides whether that is the surface or the photo view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            title_layout.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(this, 250.0F));
            if (currentMode == MODE_VIDEO_IDLE) {
                localSurfaceView.setLayoutParams(lp);
            } else {
                pv.setLayoutParams(lp);
            }
        } else {
            // Landscape hides the bars and lets the view fill the screen. On video pages, tapping
            // the surface toggles the bars and reapplies full-screen size on hide.
            title_layout.setVisibility(View.GONE);
            bottom_layout.setVisibility(View.GONE);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (currentMode == MODE_VIDEO_IDLE) {
                localSurfaceView.setLayoutParams(lp);
                localSurfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isTitleLayoutShow) {
                            title_layout.setVisibility(View.VISIBLE);
                            bottom_layout.setVisibility(View.VISIBLE);
                        } else {
                            title_layout.setVisibility(View.GONE);
                            bottom_layout.setVisibility(View.GONE);
                            localSurfaceView.setLayoutParams(lp);
                        }
                        isTitleLayoutShow = !isTitleLayoutShow;
                    }
                });
            } else {
                if (pv != null) {
                    pv.setLayoutParams(lp);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Releases player and timer only when the built page is a video and a player exists.
        if (currentMode == MODE_VIDEO_IDLE && mediaPlayer != null) {
            mode = MODE_VIDEO_IDLE;
            releaseSource();
        }
        super.onBackPressed();
    }

    /************************
     * 适配器
     ******************************/

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Both branches give fileList.size(); an empty list has no pages.
            return fileList.size() == 0 ? 0 : fileList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Leaving a video page stops its timer and player. mode is reset to 0 for every
            // destroyed page.
            if (currentMode == MODE_VIDEO_IDLE) {
                if (timer != null) {
                    timer.cancel();
                    timerTask.cancel();
                    timerTask = null;
                    timer = null;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            mode = 0;
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page inflates its own layout, and the shared view fields are reassigned to the
            // newest page's views.
            View view = View.inflate(AeeS91ShowLocalFileActivity.this, R.layout.item_s91show, null);
            rl_parent = (RelativeLayout) view.findViewById(R.id.rl_s91playback);
            pv = (PhotoView) view.findViewById(R.id.photo_view);
            localSurfaceView = (SurfaceView) view.findViewById(R.id.s91_surfaceview);

            filePath = fileList.get(position);

            // The extension test is case-sensitive, so names ending in .Jpg, .jpeg or .gif are
            // treated as video.
            if (!filePath.endsWith(".jpg") && !filePath.endsWith(".JPG") && !filePath.endsWith(".png") && !filePath.endsWith(".PNG")) {
                currentMode = MODE_VIDEO_IDLE;
                localSurfaceView.setVisibility(View.VISIBLE);
                pv.setVisibility(View.GONE);

                pic_title.setVisibility(View.GONE);
                video_title.setVisibility(View.VISIBLE);
                pic_bottom.setVisibility(View.GONE);
                video_bottom.setVisibility(View.VISIBLE);
                // Resets play icon, time label, seek bar and mode to idle for the new video page.
                playOrPause.setImageResource(R.drawable.video_play);
                afterChangePosition = 0;
                tv_videoTime.setText("00:00");
                seekBar.setProgress(0);
                mode = MODE_VIDEO_IDLE;
                initSurfaceView();


                // In landscape the surface fills the screen, and taps toggle the bars in the same
                // way as in onConfigurationChanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    localSurfaceView.setLayoutParams(lp);
                    localSurfaceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isTitleLayoutShow) {
                                title_layout.setVisibility(View.VISIBLE);
                                bottom_layout.setVisibility(View.VISIBLE);
                            } else {
                                title_layout.setVisibility(View.GONE);
                                bottom_layout.setVisibility(View.GONE);
                                localSurfaceView.setLayoutParams(lp);
                            }
                            isTitleLayoutShow = !isTitleLayoutShow;

                        }
                    });
                }
            } else {

                currentMode = MODE_VIDEO_PLAY;
                pv.setVisibility(View.VISIBLE);
                pic_title.setVisibility(View.VISIBLE);
                video_title.setVisibility(View.GONE);
                localSurfaceView.setVisibility(View.GONE);
                pic_bottom.setVisibility(View.VISIBLE);
                video_bottom.setVisibility(View.GONE);

                // decodeFile returns null for a file it cannot decode, which leaves the photo view
                // empty.
                Bitmap bm = BitmapFactory.decodeFile(filePath, options);
                pv.setImageBitmap(bm);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    title_layout.setVisibility(View.GONE);
                    bottom_layout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    pv.setLayoutParams(lp);

                }
            }

            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged after a delete rebuilds them
            // all from the updated list.
            return POSITION_NONE;
        }
    }
}
