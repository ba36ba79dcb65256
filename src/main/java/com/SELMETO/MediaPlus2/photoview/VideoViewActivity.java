/*
 * Plays one video named by the launching intent on a SurfaceView and lets the user delete that
 * file from the remote device. The first play press builds a fresh player and prepares it
 * asynchronously, and playback starts only once both the prepared and video-size callbacks have
 * fired. A self-repeating handler message refreshes the seek bar and time labels once a second
 * while the player is playing, and the seek bar maps its 0 to 100 progress back onto the last
 * known duration. Deleting sends a command through ControlCMD, removes the item from
 * PlayBackActivity's list, refreshes a cached camera setting and closes the screen.
 */
package com.SELMETO.MediaPlus2.photoview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.MuviBaseActivity;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.playback.PlayBackActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.softwareupdate.DialogView;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus3.R;

import io.vov.vitamio.MediaPlayer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.WeakHandler;

public class VideoViewActivity extends MuviBaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder = null;
	public static final String TAG = "DEBUG/InternetVideoActivity";

	/**
	 * Duration in milliseconds used to turn seek bar percentages into positions; it starts at 100
	 * and is overwritten with the real duration by the polling handler each second while playing.
	 */
	protected long length = 100;
	private MediaPlayer mMediaPlayer;
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Both flags must be true before playback starts; doCleanUp resets them so a rebuilt player
	 * waits for its own prepare and size callbacks.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private String uri;
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	/**
	 * Used only as the message code that asks VideoPlayerHandler for a resize; it shares the value
	 * 3 with SURFACE_FILL.
	 */
	private static final int SURFACE_SIZE = SURFACE_FILL;
	private FrameLayout mLayout;
	private int mUiVisibility = -1;
	private TextView mTextShowInfo;
	private TextView mTextTitle;
	private TextView mTextTime;
	private ImageView btnPlayPause;
	private ImageView btnSize;
	private int mSarNum;
	private int mSarDen;
	private int mCurrentSize = SURFACE_BEST_FIT;
	/**
	 * Static so the event handler can set it; false means the next play press builds a new player
	 * instead of resuming the current one.
	 */
	public static boolean isPlayed = false;
	public static Context mContext;
	private ImageView btnPlayorPause;
	private ImageView play;
	private SurfaceView surfaceView = null;
	private SeekBar seekBar;
	private TextView playTime;
	private boolean isTrackingTouch = false;
	private TextView totalTime;
	private String curname;
	/**
	 * Remote folder prefix for delete commands, replaced in setupView by the 14 characters that
	 * start at DCIM in the file URL.
	 */
	private static String delPath = "DCIM/100MEDIA/";
	private ImageView del;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internetvideo);
		setupView();

	}

	private void setupView() {
		mContext = this;
		isPlayed = false;
		// fileURL must be non-null and contain DCIM with at least 14 characters from there, or the
		// substring throws; for .../DCIM/100MEDIA/X.MP4 delPath becomes DCIM/100MEDIA/.
		uri = getIntent().getStringExtra("fileURL");
		delPath = uri.substring(uri.indexOf("DCIM"),
				uri.indexOf("DCIM") + 14);
		curname = getIntent().getStringExtra("fileName");
		surfaceView = (SurfaceView) findViewById(R.id.main_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		// Registering the callback lets surfaceCreated attach the display to a player that already
		// exists.
		surfaceHolder.addCallback(this);
		btdown = (ImageView) findViewById(R.id.download);
		btdown.setVisibility(View.INVISIBLE);
		share = (ImageView) findViewById(R.id.share);
		share.setVisibility(View.INVISIBLE);
		pre = (ImageView) findViewById(R.id.pre);
		pre.setVisibility(View.INVISIBLE);
		next = (ImageView) findViewById(R.id.next);
		next.setVisibility(View.INVISIBLE);
		del=(ImageView) findViewById(R.id.delete);
		mLayout = (FrameLayout) findViewById(R.id.video_player_overlay);
		mTextTitle = (TextView) findViewById(R.id.video_player_title);
		btnPlayPause = (ImageView) findViewById(R.id.video_player_playpause);
		btnSize = (ImageView) findViewById(R.id.video_player_size);
		mTextTime = (TextView) findViewById(R.id.video_player_time);
		mTextShowInfo = (TextView) findViewById(R.id.video_player_showinfo);
		btnPlayPause.setOnClickListener(this);
		btnSize.setOnClickListener(this);
		mTextTitle.setText(getIntent().getStringExtra("name"));
		btnPlayorPause = (ImageView) findViewById(R.id.play_or_pause);
		play = (ImageView) findViewById(R.id.play);

		findViewById(R.id.share).setOnClickListener(this);
		setTitleText(curname);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		playTime = (TextView) findViewById(R.id.playTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		seekBar.setProgress(0);
		seekBar.setMax(100);
		playTime.setText("00:00:00");
		totalTime.setText("00:00:00");
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Latest progress is remembered because the seek is issued only when the finger lifts.
			int progeress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Clearing the flag lets showVideoTime update the bar and labels again.
				isTrackingTouch = false;
				if (mMediaPlayer != null) {
					// Converts percent to milliseconds: with length 200000 and progress 25 this
					// seeks to 50000.
					mMediaPlayer.seekTo((length * progeress) / 100);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTrackingTouch = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				this.progeress = progress;
			}
		});

	}

	private void playOrPause() {
		// No player has played yet or the last one finished, so the player is rebuilt from
		// scratch.
		if (!isPlayed) {
			releaseMediaPlayer();
			doCleanUp();
			playVideo();
			showMyProgress();
			btnPlayorPause.setImageResource(R.drawable.pause_selector);
			play.setVisibility(View.GONE);
		} else if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();

			btnPlayorPause.setImageResource(R.drawable.play_selector);
			play.setVisibility(View.VISIBLE);
		} else {
			showMyProgress();
			mMediaPlayer.start();

			btnPlayorPause.setImageResource(R.drawable.pause_selector);
			play.setVisibility(View.GONE);
		}
		// Restarts the once-a-second refresh, which stops itself whenever the player is not
		// playing, for example after a pause.
		handler.sendEmptyMessage(0);
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * Creates and prepares a new player; the actual start happens in startVideoPlayback after
	 * onPrepared and onVideoSizeChanged have both arrived.
	 */
	private void playVideo() {
		releaseMediaPlayer();
		doCleanUp();
		try {
			mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(uri);
			mMediaPlayer.setDisplay(surfaceHolder);
			mMediaPlayer
					.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {
							// Info code 704 triggers the player's audio track setup, whose
							// returned value is handed back to audioInitedOk.
							if (what == 704) {
								long param = mMediaPlayer.audioTrackInit();
								mMediaPlayer.audioInitedOk(param);
							}
							return true;
						}
					});
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer
					.setBufferSize(1048576L);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			// On any failure the half-built player is released and the flags cleared, so the next
			// play press starts over.
			Log.e(TAG, "playVideo failed", e);
			releaseMediaPlayer();
			doCleanUp();
			MyToast.showInfo(R.string.failed, true);
		}

	}

	/**
	 * Message 0 drives progress polling: while the player is playing, each message refreshes
	 * duration and labels, hides the progress indicator and queues the next one a second later;
	 * once the player is paused, finished or null the chain ends until something sends 0 again.
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mMediaPlayer != null) {

				if (mMediaPlayer.isPlaying()) {
					length = mMediaPlayer.getDuration();
					long currentPosition = mMediaPlayer.getCurrentPosition();
					showVideoTime(currentPosition, length);
					handler.sendEmptyMessageDelayed(0, 1000);
					hideMyProgress();
				}
			}

		}
	};

	private void showVideoTime(long currentPosition, long length2) {
		// Updates are skipped while the user drags so the bar does not jump under the finger; with
		// position 30000 and length 120000 the bar shows 25 and the labels read 0:30 and 2:00.
		if (isTrackingTouch) {
			return;
		}
		seekBar.setProgress(((int) ((currentPosition * 100) / length2)));
		playTime.setText(millisToString(currentPosition));
		totalTime.setText(millisToString(length2));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Scales the video to fit the decor view with its aspect ratio kept, using the smaller factor;
	 * for a 1080x1920 view and 1280x720 video the factors are 0.84375 and about 2.67, giving
	 * 1080x607.
	 */
	private void changeSurfaceSize() {
		int screenWidth = getWindow().getDecorView().getWidth();
		int screenHeight = getWindow().getDecorView().getHeight();
		float factorWidth = screenWidth / (float) mVideoWidth;
		float factorHeight = screenHeight / (float) mVideoHeight;
		if ((factorWidth) < (factorHeight)) {

			surfaceHolder.setFixedSize((int) (mVideoWidth * factorWidth),
					(int) (mVideoHeight * factorWidth));
		} else {
			surfaceHolder
					.setFixedSize((int) (mVideoWidth * factorHeight),
							(int) (mVideoHeight * factorHeight));
		}

		surfaceView.invalidate();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the weak event handler from the shared EventHandler before tearing down the
		// player.
		EventHandler.getInstance().removeHandler(eventHandler);
		releaseMediaPlayer();
		doCleanUp();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		// Pausing also ends the polling chain at its next tick because isPlaying becomes false.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			btnPlayorPause.setImageResource(R.drawable.play_selector);
			play.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	private final Handler eventHandler = new MyEventHandler(this);

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive; the
	 * event code is read from the bundle key event, not from msg.what.
	 */
	private static class MyEventHandler extends
			WeakHandler<VideoViewActivity> {
		public MyEventHandler(VideoViewActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoViewActivity activity = getOwner();
			if (activity == null)
				return;

			Bundle b = msg.getData();
			switch (b.getInt("event")) {
			case 260:
				// player event 260: playback is running, drop the progress indicator
				VideoViewActivity.isPlayed = true;
				((MuviBaseActivity) mContext).hideMyProgress();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Minutes are zero-padded only when hours are shown, hours are never padded and the sign is
	 * kept: 3725000 becomes 1:02:05 and -65000 becomes -1:05; Locale.US keeps the digits ASCII.
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		long hours = millis;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		String time;

		if (hours > 0) {
			time = (negative ? "-" : "") + (int) hours + ":"
					+ format.format(min) + ":" + format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}

	/**
	 * Routes SURFACE_SIZE messages to changeSurfaceSize, ignores other codes and does nothing once
	 * the activity has been collected.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<VideoViewActivity> {
		public VideoPlayerHandler(VideoViewActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoViewActivity activity = getOwner();
			if (activity == null)
				return;

			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}

	public final Handler mHandler = new VideoPlayerHandler(this);

	/**
	 * set surface size
	 * 
	 * @param width
	 *            video width (pixels)
	 * @param height
	 *            video height (pixels)
	 * @param sar_num
	 * @param sar_den
	 */
	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		// A zero width or height leaves the stored size and aspect values untouched and requests
		// no resize.
		if (width * height == 0)
			return;

		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		// The resize is queued on mHandler rather than done inline.
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// Both play controls toggle playback and delete asks for confirmation; every click, these
		// included, then reaches super.onClick.
		switch (v.getId()) {
		case R.id.play_or_pause:
		case R.id.play:
			playOrPause();
			break;
		case R.id.delete:
			disDialog();
			break;
		}
		super.onClick(v);
	}

	private DialogView dialogView1;
	private ImageView pre;
	private ImageView next;
	private ImageView btdown;
	private ImageView share;

	private void disDialog() {
		dialogView1 = new DialogView(mContext,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView1.cancel();
						switch (v.getId()) {
						case R.id.dialog_button_ok:
							try {
								// The remote path is delPath followed by the file name, for
								// example DCIM/100MEDIA/ plus curname.
								SendMsg msg = new SendMsg(Constants.AMBA_DEL_FILE, delPath+curname, null);
								ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
									
									@Override
									public void returnInfo(Object object) {
											ReceiveMsg re=(ReceiveMsg)object;
											// A null reply shows nothing; a non-negative rval
											// counts as success.
											if(re!=null){
												if(re.getRval()>=0){
													MyToast.showInfo(R.string.success, true);
													// Posted through mHandler so the list update runs on
													// the thread that created the activity's handlers,
													// not inside this callback.
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															PlayBackActivity.delItem(curname);
														}
													});
													// refresh the cached get_dv_fs setting
													SendMsg cmd2 = new SendMsg("\u6587\u4ef6\u7cfb\u7edf\u4fe1\u606f ", Constants.AMBA_GET_SETTING, null,"get_dv_fs",21);
													// This second command returns its reply directly;
													// when its rval is non-negative, its param is cached
													// under get_dv_fs, and the shared map is created
													// first if it does not exist yet.
													ReceiveMsg receiveMsg2 = ControlCMD.getInstance().cmd(cmd2);
													if (receiveMsg2 != null && receiveMsg2.getRval() >= 0) {
														if (AeeApplication.getInstance().cameraSettingMap != null) {
															AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", receiveMsg2.getParam().toString());
														} else {
															AeeApplication.getInstance().cameraSettingMap = new HashMap<String, String>();
															AeeApplication.getInstance().cameraSettingMap.put("get_dv_fs", receiveMsg2.getParam().toString());
														}
													}
													// The viewer closes after a successful delete
													// whether or not the setting refresh succeeded.
													finish();
												}else {
													MyToast.showInfo(R.string.failed, true);
												}
											}
										
									}
								}, msg);
								
							} catch (Exception e) {
								// Failures while building or sending the command are only printed;
								// the dialog has already been cancelled.
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
				}, 1, R.string.aler_info, R.string.delete_info);
		dialogView1.setOkString(R.string.yes);
		dialogView1.setCancelString(R.string.no);
	}
	/**
	 * Runs only once both the prepared and size-known flags are set: the surface is sized, the
	 * polling chain is queued, then playback starts.
	 */
	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		changeSurfaceSize();
		handler.sendEmptyMessage(0);
		mMediaPlayer.start();
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// When the surface is recreated while a player exists, the display is reattached so video
		// appears on the new surface.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(surfaceHolder);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero sizes are logged and ignored, so neither flag changes and playback does not start
		// from this call.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height("
					+ height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		// A valid size also sets isPlayed, so a later play press pauses or resumes instead of
		// rebuilding.
		isPlayed = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mIsVideoReadyToBePlayed = true;

		// Whichever of this callback and onVideoSizeChanged arrives second triggers the start.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resetting isPlayed makes the next play press rebuild the player and play from the
		// beginning; the seek bar returns to 0.
		isPlayed = false;
		btnPlayorPause.setImageResource(R.drawable.play_selector);
		play.setVisibility(View.VISIBLE);
		seekBar.setProgress(0);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}
}
