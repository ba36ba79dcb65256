/*
 * Plays one entry of the application's shared video list on a SurfaceView with a Vitamio
 * MediaPlayer, and offers play and pause, previous and next, seeking, delete, share and download.
 * The entry is either a local file or a remote name appended to Constants.AMBA_URL. `position`
 * indexes `videoFiles`, and the static `isPlayed` tells playOrPause whether to build a fresh
 * player or toggle the existing one. A new player starts only after both onPrepared and
 * onVideoSizeChanged have fired; then the surface is fitted and a self-rescheduling `handler` loop
 * refreshes the seek bar and time labels each second. Deletion goes through a socket command for
 * remote entries or File.delete for local ones, and reFreshDeleted then drops the entry and posts
 * a title refresh.
 */
package com.SELMETO.MediaPlus2.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.SELMETO.MediaPlus2.bean.FileAttr;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.utils.Constants;
import com.SELMETO.MediaPlus2.utils.MyToast;
import com.SELMETO.MediaPlus2.utils.PublicUtils;
import com.SELMETO.MediaPlus3.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.WeakHandler;

/**
 * Registers itself as the SurfaceHolder callback and as the buffering, completion, prepared and
 * size-changed listener of every player built in playVideo, so all player events come back to this
 * instance.
 */
public class InternetVideoActivity extends MuviBaseActivity implements SurfaceHolder.Callback,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
	public static final String TAG = "DEBUG/InternetVideoActivity";
	private SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView = null;
	/**
	 * This flag and mIsVideoReadyToBePlayed must both be true before startVideoPlayback runs;
	 * doCleanUp clears both before each new player.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private int mUiVisibility = -1;
	private int mCurrentSize = 0;
	private ImageView btnPlayorPause, play;
	/** 播放时间 */
	private TextView playTime;
	/** 视频总长度 */
	private TextView totalTime;
	private SeekBar seekBar;
	/**
	 * Duration in milliseconds, last read by the update loop and 100 until then; the seek listener
	 * maps 0–100 progress onto it, e.g. length 120000 and progress 25 seek to 30000.
	 */
	protected long length = 100;
	/** 是否正在拖动进度条 */
	private boolean isTrackingTouch = false;
	private FrameLayout mLayout;
	private ImageView btnPlayPause, btnSize;
	private TextView mTextTitle;
	private TextView mTextTime;
	private TextView mTextShowInfo;
	private MediaPlayer mMediaPlayer;
	public static Context mContext;
	public Handler mxHandler;
	/** 用户所点击的是第几个文件 */
	private int position;
	/** 视频文件列表 */
	public List<FileAttr> videoFiles;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mSarNum;
	private int mSarDen;
	/**
	 * False makes the next playOrPause release any player and build a new one; onVideoSizeChanged
	 * and event 260 set it, while completion, navigation and deletion clear it.
	 */
	public static boolean isPlayed;
	private String uri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internetvideo);
		setupView();
	}

	private void setupView() {
		mxHandler = new Handler(this);
		// The static downLoadFile callbacks use mContext to show and hide progress, so it holds
		// the most recently created instance until that instance is destroyed.
		mContext = this;
		isPlayed = false;
		// Holds the same list object as AeeApplication, so removals in reFreshDeleted change the
		// application's list too.
		videoFiles = AeeApplication.getInstance().videoFiles;
		// Defaults to 0; get(position) below throws if the list is empty or the index is past its
		// end.
		position = getIntent().getIntExtra("position", 0);
		if (videoFiles.get(position).isLocalFile()) {
			uri = "file:///" + videoFiles.get(position).getUri();
			// Local entries are already on the device, so the download button is hidden for them.
			findViewById(R.id.download).setVisibility(View.GONE);
		} else {
			uri = Constants.AMBA_URL + videoFiles.get(position).getName();
		}
		surfaceView = (SurfaceView) findViewById(R.id.main_surface);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setFormat(PixelFormat.RGBX_8888);
		surfaceHolder.addCallback(this);
		mLayout = (FrameLayout) findViewById(R.id.video_player_overlay);
		mTextTitle = (TextView) findViewById(R.id.video_player_title);
		btnPlayPause = (ImageView) findViewById(R.id.video_player_playpause);
		btnSize = (ImageView) findViewById(R.id.video_player_size);
		mTextTime = (TextView) findViewById(R.id.video_player_time);
		mTextShowInfo = (TextView) findViewById(R.id.video_player_showinfo);

		// Clicks are dispatched by id in onClick below.
		btnPlayPause.setOnClickListener(this);
		btnSize.setOnClickListener(this);
		mTextTitle.setText(getIntent().getStringExtra("name"));
		btnPlayorPause = (ImageView) findViewById(R.id.play_or_pause);
		play = (ImageView) findViewById(R.id.play);
		findViewById(R.id.share).setOnClickListener(this);
		showSelectedTitle(position);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		playTime = (TextView) findViewById(R.id.playTime);
		totalTime = (TextView) findViewById(R.id.totalTime);
		seekBar.setProgress(0);
		seekBar.setMax(100);
		playTime.setText("00:00:00");
		totalTime.setText("00:00:00");
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only the latest progress is kept; the seek is issued once on release rather than on
			// every move.
			int progeress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Clearing the flag lets showVideoTime write to the bar again.
				isTrackingTouch = false;
				if (mMediaPlayer != null) {
					mMediaPlayer.seekTo(length * progeress / 100);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isTrackingTouch = true;
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				this.progeress=progress;
			}
		});
	}

	/**
	 * 显示当前选择的文件标题
	 * 
	 * @param position
	 */
	public void showSelectedTitle(int position) {
		// Shows a 1-based index, e.g. position 2 of five files reads "3/5".
		setTitleText((position + 1) + "/" + videoFiles.size());
	}

	/**
	 * 显示删除对话框
	 */
	private void showDeleteDialog() {
		FileAttr fileAttr = videoFiles.get(position);
		String name = fileAttr.getName();
		String delName = getResources().getString(R.string.delfile);
		final File fileLocal = new File(fileAttr.getUri());
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(delName + name + "?")
				.setNegativeButton(R.string.confire, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button labelled with R.string.confire performs the deletion; a local
						// file that no longer exists leads to no action and no message.
						if (!fileAttr.isLocalFile()) {
							deleterFile(name);
						} else if (fileLocal.exists()) {
							if (fileLocal.delete()) {
								reFreshDeleted(true, position);
							} else {
								reFreshDeleted(false, position);
							}
						}
					}
				}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * 移除掉已经删除的文件
	 * 
	 * @param delete 是否成功
	 */
	private void reFreshDeleted(boolean delete, int position) {
		if (delete) {
			// Removes the entry from videoFiles and passes its uri to
			// FileAttr.removePositionFileAttr along with the application's full file list.
			FileAttr.removePositionFileAttr(videoFiles.remove(position).getUri(),
					AeeApplication.getInstance().files);
			isPlayed = false;
			int showPosition = position;
			// An empty list closes the screen; deleting the last entry wraps to the first, e.g.
			// deleting index 2 of three leaves size 2 and shows index 0.
			if (videoFiles.size() == 0) {
				finish();
				return;
			} else if (showPosition >= videoFiles.size()) {
				showPosition = 0;
			}
			this.position = showPosition;
			// mxHandler was built with this activity as its callback, so this message arrives in
			// handleMessage below and refreshes the title.
			mxHandler.sendEmptyMessage(32781);
			MyToast.showInfo(R.string.delete_success, true);
		} else {
			MyToast.showInfo(R.string.delete_failed, true);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only 32781 is handled here; every message is still passed to the base class afterwards.
		switch (msg.what) {
		// 刷新标题
		case 32781:
			reFreshTitleMsg();
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 更新title上面的信息
	 */
	private void reFreshTitleMsg() {
		int showPosition;
		showPosition = position + 1;
		if (videoFiles != null) {
			int size = videoFiles.size();
			setTitleText(showPosition + "/" + size);
		}
	}

	/**
	 * 删除云端文件
	 */
	private void deleterFile(final String fileName) {
		// Puts the controls into the stopped state before the command is sent; the current player
		// is not released here.
		isPlayed = false;
		btnPlayorPause.setImageResource(R.drawable.play_selector);
		play.setVisibility(View.VISIBLE);
		SendMsg msg = new SendMsg(Constants.AMBA_DEL_FILE, fileName, null);
		ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object obj) {
				ReceiveMsg receiveMsg = (ReceiveMsg) obj;
				if (receiveMsg != null) {
					// An rval of 0 counts as success; a null reply produces no feedback at all.
					if (receiveMsg.getRval() == 0) {
						reFreshDeleted(true, position);
					} else {
						MyToast.showInfo(R.string.delete_failed, true);
					}
				}
			}
		}, msg);
	}

	/**
	 * 下载方法 下载到指定的Constants.AEE_GALLERY_PATH路径
	 * 
	 * @param url
	 *            云端文件路径
	 * @param fileName
	 *            存储的文件名字
	 */
	public static void downLoadFile(final String url, String fileName) {
		// Static, so progress UI is reached through mContext; resume is on and server-supplied
		// renaming off, per the arguments below.
		HttpUtils http = new HttpUtils();
		http.download(url, Constants.AEE_GALLERY_PATH + File.separator + fileName, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						if (mContext != null) {
							((MuviBaseActivity) mContext).showMyProgress();
						}
						MyToast.showInfo("conn...", true);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Each progress callback raises a toast with the current and total byte
						// counts.
						MyToast.showInfo(current + "/" + total, true);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (mContext != null) {
							((MuviBaseActivity) mContext).hideMyProgress();
						}
						MyToast.showInfo("download success ", true);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (mContext != null) {
							((MuviBaseActivity) mContext).hideMyProgress();
						}
						MyToast.showInfo("download failed," + "msg:" + msg, true);
					}
				});

	}

	/**
	 * 播放或者暂停
	 */
	private void playOrPause() {
		// Recomputed because position may have moved through navigation or deletion since
		// setupView.
		if (videoFiles.get(position).isLocalFile()) {
			uri = "file:///" + videoFiles.get(position).getUri();
		} else {
			uri = Constants.AMBA_URL + videoFiles.get(position).getName();
		}
		// Not yet playing means a full rebuild; playVideo leaves mMediaPlayer null when setup
		// throws, which the check below reports.
		if (!isPlayed) {
			releaseMediaPlayer();
			doCleanUp();
			playVideo();
			if (mMediaPlayer == null) {
				MyToast.showInfo("play failed", true);
				return;
			}
			showMyProgress();
			btnPlayorPause.setImageResource(R.drawable.pause_selector);
			play.setVisibility(View.GONE);
		} else {
			// An existing player is only paused or resumed here, keeping its position.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				btnPlayorPause.setImageResource(R.drawable.play_selector);
				play.setVisibility(View.VISIBLE);
			} else {
				showMyProgress();
				mMediaPlayer.start();
				btnPlayorPause.setImageResource(R.drawable.pause_selector);
				play.setVisibility(View.GONE);
			}
		}
		// Starts the update loop, which reschedules itself only while the player is playing, so a
		// pause ends it.
		handler.sendEmptyMessage(0);
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// Nulling after release makes every later null check skip the released player.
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
	 * 展示播放
	 */
	private void playVideo() {
		doCleanUp();
		try {
			mMediaPlayer = new MediaPlayer(this);
			mMediaPlayer.setDataSource(uri);
			mMediaPlayer.setDisplay(surfaceHolder);

			mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// 需要初始化音轨时进行初始化
					if (what == 704) {
						// For info code 704 the listener creates an audio track through the player
						// and hands the returned handle back to it.
						long audioObj = mMediaPlayer.audioTrackInit();
						mMediaPlayer.audioInitedOk(audioObj);
					}
					return true;
				}
			});
			// Returns at once; preparation finishes in onPrepared, and the size arrives in
			// onVideoSizeChanged.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			// Lets the volume keys adjust the music stream while this screen is shown.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
			releaseMediaPlayer();
		}
	}

	/**
	 * 切换到下一个或者上一个
	 * 
	 * @param isnext
	 */
	private void showNextorPre(boolean isnext) {
		// Resetting isPlayed makes the following playOrPause build a new player; indexes wrap,
		// e.g. with four files next from 3 gives 0 and previous from 0 gives 3.
		isPlayed = false;
		int size = videoFiles.size();
		if (isnext) {
			position++;
			if (position >= size) {
				position = 0;
			}
		} else {
			position--;
			if (position < 0) {
				position = size - 1;
			}
		}
		showSelectedTitle(position);
	}

	/**
	 * 播放下一首或者上一首
	 * 
	 * @param isnext
	 */
	private void playNextorPre(boolean isnext) {
		showNextorPre(isnext);
		playOrPause();
	}

	/**
	 * Each pass reads duration and position, updates the UI, queues the next pass in 1000 ms and
	 * hides the progress indicator; once the player is null or not playing it stops rescheduling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				length = mMediaPlayer.getDuration();
				long cuerrentTime = mMediaPlayer.getCurrentPosition();
				showVideoTime(cuerrentTime, length);
				handler.sendEmptyMessageDelayed(0, 1000);
				hideMyProgress();
			}
		}
	};

	/**
	 * 显示进度条
	 * 
	 * @param currentTime 当前时间
	 * @param totalTime 总共时间
	 */
	private void showVideoTime(long currentTime, long totalTime) {
		// Skipped while dragging so the bar does not jump under the user's finger.
		if (isTrackingTouch) {
			return;
		}
		// Percent of the duration, e.g. 30000 of 120000 ms gives 25.
		seekBar.setProgress((int) (currentTime * 100 / totalTime));
		playTime.setText(millisToString(currentTime));
		this.totalTime.setText(millisToString(totalTime));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;
	private static final int SURFACE_SIZE = 3;

	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();

		// set display size, keeping the video aspect ratio
		int width;
		int height;
		// Callers reach this only after onVideoSizeChanged or setSurfaceSize stored a nonzero
		// width and height.
		float f1 = (float) dw / mVideoWidth;
		float f2 = (float) dh / mVideoHeight;
		if (f1 < f2) {
			width = (int) (f1 * mVideoWidth);
			height = (int) (f1 * mVideoHeight);
		} else {
			width = (int) (f2 * mVideoWidth);
			height = (int) (f2 * mVideoHeight);
		}
		surfaceHolder.setFixedSize(width, height);
		surfaceView.invalidate();
	}

	/**
	 * Both handlers reference this activity weakly and ignore messages once it is gone.
	 */
	public final Handler mHandler = new VideoPlayerHandler(this);
	private final Handler eventHandler = new MyEventHandler(this);

	private static class MyEventHandler extends WeakHandler<InternetVideoActivity> {
		public MyEventHandler(InternetVideoActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			InternetVideoActivity player = getOwner();

			if (player == null)
				return;
			Bundle bundle = msg.getData();
			// The event code comes from the message bundle; code 260 marks playback as started and
			// hides the progress indicator.
			int event = bundle.getInt("event");
			switch (event) {
			// 开始播放
			case 260:
				isPlayed = true;
				player.hideMyProgress();
				break;
			default:
				break;
			}
		}
	};

	private static class VideoPlayerHandler extends WeakHandler<InternetVideoActivity> {
		public VideoPlayerHandler(InternetVideoActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			InternetVideoActivity activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {

			// Case 3 matches SURFACE_SIZE, posted by setSurfaceSize.
			case 3:
				activity.changeSurfaceSize();
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		EventHandler.getInstance().removeHandler(eventHandler);
		releaseMediaPlayer();
		doCleanUp();
		// Cleared only when it still points here, so a newer instance's reference survives this
		// one's destruction.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// isPlayed stays true, so returning and tapping play resumes this player instead of
		// rebuilding it.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			btnPlayorPause.setImageResource(R.drawable.play_selector);
			play.setVisibility(View.VISIBLE);
		}
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Helper function to convert a milliseconds into a time string.
	 */
	public static String millisToString(long millis) {
		// The sign is split off first, then whole seconds are broken into units; e.g. 3725000
		// gives "1:02:05", 65000 gives "1:05" and -65000 gives "-1:05".
		boolean negative = millis < 0;
		millis = java.lang.Math.abs(millis);
		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		long hours = millis;
		// Locale.US with pattern "00" keeps minutes and seconds two ASCII digits wide.
		DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		format.applyPattern("00");
		String time;
		if (hours > 0) {
			time = (negative ? "-" : "") + (int) hours + ":" + format.format(min) + ":"
					+ format.format(sec);
		} else {
			time = (negative ? "-" : "") + min + ":" + format.format(sec);
		}
		return time;
	}

	public void setSurfaceSize(int width, int height, int sar_num, int sar_den) {
		// A product of zero rejects either dimension being zero.
		if (width * height == 0)
			return;

		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;

		// Resizing is deferred through mHandler, whose case 3 calls changeSurfaceSize.
		Message msg = mHandler.obtainMessage(SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	private void startVideoPlayback() {
		Log.v(TAG, "startVideoPlayback");
		// The surface is fitted to the known size before playback starts.
		changeSurfaceSize();
		handler.sendEmptyMessage(0);
		mMediaPlayer.start();
	}

	@Override
	public void onClick(View v) {
		// Both play buttons share one action; the base class onClick runs afterwards for every id.
		switch (v.getId()) {
		case R.id.play_or_pause:
		case R.id.play:
			playOrPause();
			break;
		case R.id.pre:
			playNextorPre(false);
			break;
		case R.id.next:
			playNextorPre(true);
			break;
		case R.id.delete:
			showDeleteDialog();
			break;
		case R.id.share:
			String title;
			String content;
			String uri;
			FileAttr fileAttr = videoFiles.get(position);
			String share = getResources().getString(R.string.share);
			title = share;
			if (fileAttr.isLocalFile()) {
				content = fileAttr.getName();
				uri = fileAttr.getUri();
			} else {
				content = fileAttr.getName();
				// A remote entry is shared from the gallery path that downLoadFile writes that
				// name to.
				uri = Constants.AEE_GALLERY_PATH + File.separator + content;
			}
			PublicUtils.shareMsg(mContext, share, title, content, uri);
			break;
		case R.id.download:
			String fileName = videoFiles.get(position).getName();
			downLoadFile(Constants.AMBA_URL + fileName, fileName);
			break;
		}

		super.onClick(v);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Reattaches a player created before the surface existed or after it was recreated.
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(surfaceHolder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero dimensions are logged and ignored, leaving mIsVideoSizeKnown unchanged.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		mIsVideoSizeKnown = true;
		isPlayed = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// Whichever of this callback and onPrepared arrives second starts playback.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}

	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clearing isPlayed makes the next tap rebuild the player from the start.
		isPlayed = false;
		btnPlayorPause.setImageResource(R.drawable.play_selector);
		play.setVisibility(View.VISIBLE);
		seekBar.setProgress(0);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}
}
