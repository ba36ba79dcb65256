/*
 * Drives the bottom control bar of VideoPlayerActivity for a camera reached through the ControlCMD
 * singleton. The bar has a mode menu popup (video, photo, fast shot), a resolution picker popup,
 * the main shutter/record button, and buttons that open playback and settings. Menu picks switch
 * the camera mode through setMode, then refresh the labels from two shared stores,
 * AeeApplication's cameraSettingMap and ParseConfig.ConfigHash, which setMode and refrshText also
 * write. selectPosition holds the chosen mode and decides which command the main button sends and
 * which resolution list is offered. Camera replies arrive in SocketInfoReTurnInfo callbacks, which
 * post view changes to the activity's mHandler, and the flags isFinish and isOK let waiting code
 * poll for those replies.
 */
package com.SELMETO.MediaPlus2.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SELMETO.MediaPlus2.AeeApplication;
import com.SELMETO.MediaPlus2.VideoPlayerActivity;
import com.SELMETO.MediaPlus2.bean.ReceiveMsg;
import com.SELMETO.MediaPlus2.bean.SendMsg;
import com.SELMETO.MediaPlus2.parseconfig.ConfigKeyValue;
import com.SELMETO.MediaPlus2.parseconfig.DownLoadFileThread;
import com.SELMETO.MediaPlus2.parseconfig.ParseConfig;
import com.SELMETO.MediaPlus2.playback.SelectSeriesLibraryActivity;
import com.SELMETO.MediaPlus2.service.ControlCMD;
import com.SELMETO.MediaPlus2.service.ControlCMD.SocketInfoReTurnInfo;
import com.SELMETO.MediaPlus2.setting.CameraSettingActivity;
import com.SELMETO.MediaPlus3.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered in initView as the click listener for the bar's own buttons; the two popups use the
 * separate listeners menuOnclick and resolutionOnclick.
 */
public class ViewBottomOperate implements View.OnClickListener {

	private VideoPlayerActivity activity;

	/**
	 * Mode menu popup, built by iniMenuPopWindow during construction and reused for every later
	 * showing.
	 */
	private PopupWindow menuWindow;

	private ImageView menu;
	public ImageView operate;
	public View layoutRecord;
	private View recordOperateStop;

	private View layout_view_bottom;
	private View playBack, playSet;

	private TextView resolution, perspective, remainder, pics;
	private TextView videoTime;

	/**
	 * Natural size of the menu content, measured before the first showing so menuPopWindow can
	 * center the popup over the menu button.
	 */
	private int popWidth;
	private int popHeight;

	private View videoView, photoView, fastShotView, continuousView;
	private View leftView;
	private View rightView;

	/**
	 * Current mode: 0 for video, 1 for any photo mode. The switch statements also accept 2 and 3
	 * and handle them like 0 and 1; outside 0..3 they leave the resolution, remainder and pics
	 * labels unchanged.
	 */
	private int selectPosition = 0;

	/**
	 * Index into resolutionArray of the entry the resolution popup shows; moved by
	 * selectResolutionAction.
	 */
	private int resolutionSelectionPotion = 0;

	/**
	 * Set true when record is entered and cleared only when a start is rejected, so after the wait
	 * it tells record whether the camera accepted.
	 */
	private boolean isBeginRecord = false;
	/**
	 * Handoff between record and its reply callback: record polls this every 100 ms. It is
	 * volatile so the callback's write is seen by the polling thread.
	 */
	private volatile boolean isFinish = false;

	/**
	 * Volatile so the poll in onClickFashShot sees the write made in setMode's reply callback.
	 */
	public static volatile boolean isOK;
	/**
	 * Holds the latest ControlCMD.getFVinfo result, refreshed on background threads after a photo,
	 * a fast photo or a stopped recording.
	 */
	public static boolean isAction;

	/**
	 * Created anew on every resolutionPopWindow call.
	 */
	private PopupWindow resolutionPopWindow;
	private int resolutionPopWidth;
	private int resolutionPopHeight;

	private TextView resolutionTextView;

	/**
	 * Options for the resolution popup, taken from AeeApplication.listMap under video_resolution
	 * or photo_size, depending on selectPosition.
	 */
	private String[] resolutionArray;

	public ParseConfig parseConfig;

	/**
	 * Views are looked up at once, so the activity's layout must already be set when this object
	 * is created.
	 */
	public ViewBottomOperate(VideoPlayerActivity context)
	{
		activity = context;

		initView();
	}

	private void initView()
	{
		layout_view_bottom = activity.findViewById(R.id.layout_view_bottom);
		layoutRecord = activity.findViewById(R.id.layout_record);

		playBack = activity.findViewById(R.id.replay);
		menu = (ImageView) activity.findViewById(R.id.operate_type);
		operate = (ImageView) activity.findViewById(R.id.operate);
		recordOperateStop = activity.findViewById(R.id.record_operate_stop);

		resolution = (TextView) activity.findViewById(R.id.resolution);
		perspective = (TextView) activity.findViewById(R.id.perspective);
		remainder = (TextView) activity.findViewById(R.id.remainder);
		pics = (TextView) activity.findViewById(R.id.pics);
		videoTime =  (TextView) activity.findViewById(R.id.show_time);

		// The labels stay empty until reFreshStatus or refrshText fills them.
		resolution.setText("");
		perspective.setText("");
		remainder.setText("");
		pics.setText("");

		playSet = activity.findViewById(R.id.play_set);

		playBack.setOnClickListener(this);
		menu.setOnClickListener(this);
		operate.setOnClickListener(this);
		recordOperateStop.setOnClickListener(this);

		resolution.setOnClickListener(this);

		playSet.setOnClickListener(this);

		// Built here so popWidth and popHeight are known before the first menuPopWindow call.
		iniMenuPopWindow();

	}

	/**
	 * Re-derives mode and status flags from shared state. The camera's get_dv_mode answer picks
	 * video or photo, appStatus 3 means continuous shooting and 2 means recording, and
	 * photo_cap_mode decides fast shot. Unless the user has already picked from the menu, it also
	 * re-applies the matching mode visuals without sending a command (setMode false).
	 */
	public void reFreshStatus() {
		Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
		HashMap<String, ConfigKeyValue> configHash = ParseConfig.ConfigHash;
		String tmp = cameraSettingMap.get("get_dv_fs");
		// get_dv_fs is a semicolon-separated list. Field 1, through getTime, feeds the remainder
		// label in video mode, and field 2 feeds it in photo mode; fields 3 and 4 feed the pics
		// label for video and photo. With a;b;c;d;e, video shows getTime(b) and d, while photo
		// shows c and e.
		String[] ambaInfo = tmp.split(";");
		String videoSize = configHash.get("video_resolution").stateVal;
		String photo_size = configHash.get("photo_size").stateVal;
		String video_fov = configHash.get("video_fov").stateVal;
		if (cameraSettingMap != null) {
			// Any mode other than the exact string VIDEO counts as photo.
			if (!cameraSettingMap.get("get_dv_mode").equals("VIDEO")) {
				selectPosition = 1;
			} else {
				selectPosition = 0;
			}

			if (AeeApplication.getInstance().appStatus == 3) {
				isContinuous = true;
			} else {
				isContinuous = false;
			}

			if (AeeApplication.getInstance().appStatus == 2) {
				isRecord = true;
			} else {
				isRecord = false;
			}
			String photoCapMode = configHash.get("photo_cap_mode").stateVal;
			// Only sets the flag; the photo and fast_shot menu items are what clear or set it
			// afterwards.
			if (photoCapMode.contains("photo_cap_mode_fas")) {
				isFastSelect = true;
			}
			// A get_dv_fs reply with too few fields throws ArrayIndexOutOfBoundsException inside
			// this block, and the catch only logs it; labels set before the failing index keep
			// their new text.
			try {
				switch (selectPosition) {
				case 0:
					resolution.setText(PublicUtils.getVideoResolution(videoSize));
					remainder.setText(PublicUtils.getTime(ambaInfo[1]));
					pics.setText(ambaInfo[3]);
					if (!isClickMenu) {
						onClickVideo(false);
					}
					break;
				case 1: //拍照
					resolution.setText(PublicUtils.getPhotoSize(photo_size));
					remainder.setText(ambaInfo[2]);
					pics.setText(ambaInfo[4]);
					if (!isClickMenu) {
						if (isFastSelect) {
							onClickFashShot(false);
						} else {
							onClickPhoto(false);
						}
					}
					break;
				case 2:
					resolution.setText(PublicUtils.getVideoResolution(videoSize));
					remainder.setText(PublicUtils.getTime(ambaInfo[1]));
					pics.setText(ambaInfo[3]);
					if (!isClickMenu) {
						onClickVideo(false);
					}
					break;
				case 3:
					resolution.setText(PublicUtils.getPhotoSize(photo_size));
					remainder.setText(ambaInfo[2]);
					pics.setText(ambaInfo[4]);
					if (!isClickMenu) {
						onClickPhoto(false);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field-of-view label is updated in every mode, even when the switch threw.
			perspective.setText(PublicUtils.getVideoFov(video_fov));
		}
	}

	/**
	 * Updates only the three labels for the current selectPosition, leaving mode visuals and flags
	 * untouched.
	 */
	public void refrshText() {
		Map<String, String> cameraSettingMap = AeeApplication.getInstance().cameraSettingMap;
		HashMap<String, ConfigKeyValue> configHash = ParseConfig.ConfigHash;
		String tmp = cameraSettingMap.get("get_dv_fs");
		String[] ambaInfo = tmp.split(";");
		String videoSize = configHash.get("video_resolution").stateVal;
		String photo_size = null;

		// A photo_size that setMode left in cameraSettingMap is a pending reply. It is copied into
		// the ConfigHash entry's stateVal and then removed from the map, so it is applied once and
		// ConfigHash stays the store the label reads.
		if (cameraSettingMap.get("photo_size") != null) {
			photo_size = cameraSettingMap.get("photo_size");
			ConfigKeyValue value = configHash.get("photo_size");
			value.stateVal = photo_size;
			configHash.put("photo_size", value);
			cameraSettingMap.remove("photo_size");
		}

		photo_size = configHash.get("photo_size").stateVal;

		// Any non-zero position is shown as photo here, unlike the four-way switch in
		// reFreshStatus.
		if (selectPosition == 0) {
			resolution.setText(PublicUtils.getVideoResolution(videoSize));
			remainder.setText(PublicUtils.getTime(ambaInfo[1]));
			pics.setText(ambaInfo[3]);
		} else {
			resolution.setText(PublicUtils.getPhotoSize(photo_size));
			remainder.setText(ambaInfo[2]);
			pics.setText(ambaInfo[4]);
		}
	}

	/**
	 * Sends record start or stop and blocks the calling thread until the start reply has been
	 * handled; view changes are posted to the activity's handler. onClick runs the start on a new
	 * thread, while the stop call passes the wait at once because isFinish is set before its
	 * command is sent.
	 */
	private void record(final boolean isStart) {
		isBeginRecord = true;
		isFinish = false;
		if (isStart) {
			ControlCMD.getInstance().cmd(
					new SocketInfoReTurnInfo() {

						@Override
						public void returnInfo(Object object) {
							boolean result = ((Boolean) object).booleanValue();
							if (result) {
								// After an accepted start, asks the camera for its dual-stream
								// setting on another thread. An answer of off sets isDualStream
								// false and isDualStreamVideo true, and the stop path uses that to
								// restart the player.
								new Thread(new Runnable() {

									@Override
									public void run() {
										SendMsg supportDualMsg = new SendMsg(
												"是否支持双码流", Constants.AMBA_GET_SETTING,
												null, "dual streams", 21);
										ReceiveMsg receiveMsg = ControlCMD
												.getInstance().cmd(supportDualMsg);
										if (receiveMsg != null
												&& receiveMsg.getRval() >= 0) {
											if (receiveMsg.getParam().equals("off")) {
												AeeApplication.getInstance().isDualStream = false;
												AeeApplication.getInstance().isDualStreamVideo = true;
											}
											// The raw answer is cached under dual streams whatever
											// its value, as long as rval is not negative.
											AeeApplication.getInstance().cameraSettingMap.put("dual streams",
													receiveMsg.getParam());
										}
									}
								}).start();
								MyToast.showInfo(R.string.success, true);
							} else {
								// A rejected start is reported as a full card. Clearing
								// isBeginRecord makes the final UI step reset appStatus instead of
								// showing the recording controls.
								isBeginRecord = false;
								MyToast.showInfo(R.string.card_full, true);
							}
							// Must follow the isBeginRecord update, because the waiting loop reads
							// isBeginRecord as soon as this is true.
							isFinish = true;
							activity.mHandler.post(new Runnable() {

								@Override
								public void run() {

									operate.setEnabled(true);
								}
							});
						}
					}, Constants.AMBA_RECORD_START);
		} else {
			// Stop does not wait for its reply; the stop button and menu are re-enabled from the
			// callback instead.
			isFinish = true;
			ControlCMD.getInstance().cmd(
					new SocketInfoReTurnInfo() {

						@Override
						public void returnInfo(Object object) {
							boolean result = ((Boolean) object).booleanValue();
							if (result) {
								// Taken only when the start found dual streams off. The flag is
								// cleared, and the player is restarted through startVLC after a
								// 1000 ms sleep that runs inside the posted Runnable on the
								// handler's thread.
								if (AeeApplication.getInstance().isDualStreamVideo) {
									AeeApplication.getInstance().isDualStreamVideo = false;
									activity.mHandler.post(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(1000);
												activity.startVLC();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
								// Sets activity.vTime to 0 after a confirmed stop, as the stop
								// branch of onClick also does before sending.
								activity.vTime = 0;
								MyToast.showInfo(R.string.success, true);
							}
							activity.mHandler.post(new Runnable() {

								@Override
								public void run() {

									recordOperateStop.setEnabled(true);
									menu.setEnabled(true);
								}
							});
						}
					}, Constants.AMBA_RECORD_STOP);
		}
		// wait until the start command has been answered
		try {
			// There is no timeout, so if the callback never runs, this thread stays in the loop.
			while (!isFinish) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// An accepted start shows the recording layout and hides the main button. A stop shows the
		// main button and refreshes isAction from getFVinfo(0) off this Runnable. A rejected start
		// sets appStatus back to 1 and re-enables the menu. isRecord ends true only for an
		// accepted start.
		activity.mHandler.post(new Runnable() {

			@Override
			public void run() {
				isRecord = isStart && isBeginRecord;
				if (isBeginRecord) {
					if (isStart) {
						layoutRecord.setVisibility(View.VISIBLE);
						operate.setVisibility(View.INVISIBLE);
					} else {
						layoutRecord.setVisibility(View.INVISIBLE);
						operate.setVisibility(View.VISIBLE);
						new Thread(new Runnable() {
							@Override
							public void run() {

								ViewBottomOperate.isAction = ControlCMD.getInstance()
										.getFVinfo(0);
							}
						}).start();

					}
				} else {
					AeeApplication.getInstance().appStatus = 1;
					menu.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Sends the photo command and returns. The menu and main button, which onClick disabled, are
	 * re-enabled in the reply callback whether or not the photo succeeded; a false result is
	 * reported as a full card.
	 */
	private void takePhoto() {
		try {
			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object object) {
					boolean result = ((Boolean) object).booleanValue();
					if (result) {
						MyToast.showInfo(R.string.success, true);
						new Thread(new Runnable() {
							@Override
							public void run() {

								ViewBottomOperate.isAction = ControlCMD
										.getInstance().getFVinfo(0);
							}
						}).start();
					} else {
						MyToast.showInfo(R.string.card_full, true);
					}
					activity.mHandler.post(new Runnable() {

						@Override
						public void run() {

							menu.setEnabled(true);
							operate.setEnabled(true);
						}
					});
				}
			}, Constants.AMBA_TAKE_PHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as takePhoto but with the fast-photo command, and the follow-up getFVinfo call
	 * passes 1 instead of 0.
	 */
	private void takeFastPhoto() {
		try {
			ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

				@Override
				public void returnInfo(Object object) {
					boolean result = ((Boolean) object).booleanValue();
					if (result) {
						new Thread(new Runnable() {
							@Override
							public void run() {

								ViewBottomOperate.isAction = ControlCMD
										.getInstance().getFVinfo(1);
							}
						}).start();
						MyToast.showInfo(R.string.success, true);
					} else {
						MyToast.showInfo(R.string.card_full, true);
					}
					activity.mHandler.post(new Runnable() {

						@Override
						public void run() {

							menu.setEnabled(true);
							operate.setEnabled(true);
						}
					});
				}
			}, Constants.AEE_TAKE_FASTPHOTO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the continuous-shooting stop command. The reply is unboxed but otherwise ignored, so
	 * the icon and isContinuous set in onClick do not depend on it.
	 */
	private void takeContinuousStop() {
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object object) {
				((Boolean) object).booleanValue();
			}
		}, Constants.AEE_STOP_LAPSEPHOTO);
	}

	/**
	 * Start counterpart of takeContinuousStop, with the reply ignored in the same way.
	 */
	private void takeContinuousStart() {
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object object) {
				((Boolean) object).booleanValue();
			}
		}, Constants.AEE_TAKE_LAPSEPHOTO);
	}

	/**
	 * Listener for the resolution popup. The arrows step through resolutionArray, and tapping the
	 * text sends the shown value to the camera as video_resolution in video mode or photo_size in
	 * photo mode.
	 */
	View.OnClickListener resolutionOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case android.support.v4.R.id.left:
				selectResolutionAction(-1);
				break;
			case android.support.v4.R.id.right:
				selectResolutionAction(1);
				break;
			case R.id.resolutionText:
				String mRes = resolutionTextView.getText().toString();
				// Stays empty when selectPosition is outside 0..3, and sendMsg is then called with
				// an empty item name.
				String item = "";
				switch (selectPosition) {
				case 0:
					item = "video_resolution";
					break;
				case 1:
					item = "photo_size";
					break;
				case 2:
					item = "video_resolution";
					break;
				case 3:
					item = "photo_size";
					break;

				default:
					break;
				}
				// Only the camera is told. Local caches are not updated here, and the popup stays
				// open.
				sendMsg(mRes, item);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Moves the selection by eValue (-1 or +1 from the arrows) and wraps at the ends. With 3
	 * entries, index 2 plus 1 gives 3, past the end, so it becomes 0; index 0 minus 1 gives -1,
	 * which becomes 2. Needs a resolutionArray with at least one entry, as set by
	 * resolutionPopWindow.
	 */
	private void selectResolutionAction(int eValue) {
		int len = resolutionArray.length;
		int tempPosition = resolutionSelectionPotion + eValue;
		if (tempPosition > (len - 1)) {
			resolutionSelectionPotion = 0;
		} else if (tempPosition < 0) {
			resolutionSelectionPotion = len - 1;
		} else {
			resolutionSelectionPotion = tempPosition;
		}
		resolutionTextView.setText(resolutionArray[resolutionSelectionPotion]);
	}

	/**
	 * The continuous item is hidden but keeps its listener, and menuOnclick has no case for its
	 * id.
	 */
	private void iniMenuPopWindow() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_view_menu, null);

		videoView = view.findViewById(R.id.video);
		videoView.setOnClickListener(menuOnclick);
		photoView = view.findViewById(R.id.photo);
		photoView.setOnClickListener(menuOnclick);
		fastShotView = view.findViewById(R.id.fast_shot);
		fastShotView.setOnClickListener(menuOnclick);
		continuousView = view.findViewById(R.id.continuous);
		continuousView.setVisibility(View.INVISIBLE);
		continuousView.setOnClickListener(menuOnclick);

		menuWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.update();
		// The background drawable, together with outside-touchable, lets a touch outside the popup
		// dismiss it.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		menuWindow.setAnimationStyle(R.style.AnimationFade);
		// Measuring with unspecified specs gives the content's natural size before the popup is
		// ever shown.
		menuWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		popWidth = menuWindow.getContentView().getMeasuredWidth();
		popHeight = menuWindow.getContentView().getMeasuredHeight();
	}
	public boolean isClickMenu = false;

	/**
	 * Shows the menu centered horizontally over the menu button and 5 px above the top of the bar.
	 * For example, button left 100, width 60 and menu width 200 give x = 100 - 100 + 30 = 30; bar
	 * top 800 and menu height 300 give y = 495.
	 */
	public void menuPopWindow() {
		// Both branches show the menu at the same place; the null branch only builds the window
		// first.
		if (menuWindow == null) {
			iniMenuPopWindow();
			menuWindow.showAtLocation(menu, Gravity.NO_GRAVITY, menu.getLeft()
					- popWidth / 2 + menu.getWidth() / 2,
					layout_view_bottom.getTop() - popHeight - 5);
		} else {
			menuWindow.showAtLocation(menu, Gravity.NO_GRAVITY, menu.getLeft()
					- popWidth / 2 + menu.getWidth() / 2,
					layout_view_bottom.getTop() - popHeight - 5);
		}
	}

	/**
	 * Marks that the user picked a mode, so reFreshStatus stops re-applying mode visuals. For the
	 * photo items, it stores the capture mode in ConfigHash before switching the camera mode. The
	 * window is dismissed for every item, including ids with no case.
	 */
	View.OnClickListener menuOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewBottomOperate.this.isClickMenu = true;
			isContinuousSelect = false;
			switch (v.getId()) {
			case R.id.video:
				onClickVideo(true);
				// Video resets the time display to zero, while the photo modes blank it.
				videoTime.setText("00:00:00");
				break;
			case R.id.photo:
				isFastSelect = false;
				ConfigKeyValue keyValue = ParseConfig.ConfigHash
						.get("photo_cap_mode");
				// reFreshStatus later reads this photo_cap_mode value to restore the fast-shot
				// state.
				keyValue.stateVal = "photo_cap_mode_nor";
				ParseConfig.ConfigHash.put("photo_cap_mode", keyValue);
				onClickPhoto(true);
				videoTime.setText("");
				break;
			case R.id.fast_shot:
				keyValue = ParseConfig.ConfigHash
						.get("photo_cap_mode");
				keyValue.stateVal = "photo_cap_mode_fas";
				ParseConfig.ConfigHash.put("photo_cap_mode", keyValue);
				isFastSelect = true;
				onClickFashShot(true);
				videoTime.setText("");
				break;
			default:
				break;
			}
			menuWindow.dismiss();
		}
	};

	/**
	 * isContinuousSelect picks the continuous branch of the main button and is cleared on each
	 * menu pick. isFastSelect picks fast photo over normal photo.
	 */
	protected boolean isContinuousSelect = false;
	protected boolean isFastSelect = false;

	/**
	 * Rebuilds the resolution popup on every call. It picks the option list and current value for
	 * the mode, preselects that value's index, and shows the popup left-aligned with the
	 * resolution label, 5 px above the bar. Any exception, for example from a missing ConfigHash
	 * entry, is logged and the popup is not shown.
	 */
	public void resolutionPopWindow() {
		try {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(
					R.layout.layout_view_resolution_select, null);

			leftView = view.findViewById(android.support.v4.R.id.left);
			leftView.setOnClickListener(resolutionOnclick);
			rightView = view.findViewById(android.support.v4.R.id.right);
			rightView.setOnClickListener(resolutionOnclick);
			Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
			// In video mode the current value comes from cameraSettingMap's video_resolution
			// entry, and in photo mode from ConfigHash's photo_size stateVal; photoSize ends up
			// holding whichever applies.
			String videoSize = map.get("video_resolution");
			String photoSize = ParseConfig.ConfigHash.get("photo_size").stateVal;
			switch (selectPosition) {
			case 0:
				photoSize = videoSize;
				resolutionArray = (String[]) AeeApplication.getInstance().listMap
						.get("video_resolution");
				break;
			case 1:
				resolutionArray = (String[]) AeeApplication.getInstance().listMap
						.get("photo_size");
				break;
			case 2:
				photoSize = videoSize;
				resolutionArray = (String[]) AeeApplication.getInstance().listMap
						.get("video_resolution");
				break;
			case 3:
				resolutionArray = (String[]) AeeApplication.getInstance().listMap
						.get("photo_size");
				break;
			default:
				photoSize = "";
				break;
			}
			resolutionTextView = (TextView) view
					.findViewById(R.id.resolutionText);
			resolutionTextView.setOnClickListener(resolutionOnclick);
			resolutionSelectionPotion = PublicUtils.getIndexFromArray(photoSize, resolutionArray);
			// The value is shown only when the array exists and the index is below its length;
			// otherwise the text keeps the layout's default.
			if (resolutionArray != null && resolutionArray.length > 0
					&& resolutionSelectionPotion < resolutionArray.length) {
				resolutionTextView
				.setText(resolutionArray[resolutionSelectionPotion]);
			}
			resolutionPopWindow = new PopupWindow(view,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			resolutionPopWindow.setFocusable(true);
			resolutionPopWindow.setOutsideTouchable(true);
			resolutionPopWindow.update();
			resolutionPopWindow.setBackgroundDrawable(new BitmapDrawable());
			resolutionPopWindow.setAnimationStyle(R.style.AnimationFade);
			resolutionPopWindow.getContentView().measure(
					View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			resolutionPopWidth = resolutionPopWindow.getContentView()
					.getMeasuredWidth();
			resolutionPopHeight = resolutionPopWindow.getContentView()
					.getMeasuredHeight();
			resolutionPopWindow.showAtLocation(resolution, Gravity.NO_GRAVITY,
					resolution.getLeft(), layout_view_bottom.getTop()
							- resolutionPopHeight - 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one set-setting command and reports the outcome as a toast: success when rval is 0 or
	 * more, otherwise the photo_setting text with the rval appended. A null reply shows nothing.
	 */
	private void sendMsg(final String value, final String item) {
		SendMsg setMsg = new SendMsg(Constants.AMBA_SET_SETTING, value, item);
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object object) {
				ReceiveMsg receiveMsg = (ReceiveMsg) object;
				if (receiveMsg != null) {
					if (receiveMsg.getRval() >= 0) {
						MyToast.showInfo(R.string.success, true);
					} else {
						MyToast.showInfo(activity.getString(R.string.photo_setting) + ",Rval:"
								+ receiveMsg.getRval(), true);
					}
				}
			}
		}, setMsg);
	}

	private void setMode(SendMsg msg) {
		// isOK stays false from here until the reply has been handled. On success that is after
		// the follow-up reads below have stored fresh values. Callers poll it.
		isOK = false;
		// On an accepted mode change, the callback re-reads settings synchronously in a fixed
		// order. It reads the mode, sends a fixed photo_size value, waits 100 ms, reads photo_size
		// back, then reads get_dv_fs. Each answer with a non-negative rval replaces its
		// cameraSettingMap entry, which refrshText and reFreshStatus read.
		ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {

			@Override
			public void returnInfo(Object object) {
				ReceiveMsg getSet = (ReceiveMsg) object;
				if (getSet != null) {
					if (getSet.getRval() >= 0) {
						MyToast.showInfo(R.string.success, true);
						Map<String, String> map = AeeApplication.getInstance().cameraSettingMap;
						SendMsg modeMsg = new SendMsg("模式信息", Constants.AMBA_GET_SETTING, null, "get_dv_mode", 21);
						ReceiveMsg modeReceive = ControlCMD.getInstance().cmd(modeMsg);
						if (modeReceive != null && modeReceive.getRval() >= 0) {
							if (map.get("get_dv_mode") == null) {
								map.put("get_dv_mode", modeReceive.getParam().toString());
							} else {
								map.remove("get_dv_mode");
								map.put("get_dv_mode", modeReceive.getParam().toString());
							}
						}
						
						SendMsg photoSizeSetMsg = new SendMsg(
								Constants.AMBA_SET_SETTING, "12.0M (4000x3000 4:3)", "photo_size");
						// The photo_size set is sent without using its reply, since its callback
						// is empty, and the 100 ms sleep separates it from the read-back that
						// follows.
						ControlCMD.getInstance().cmd(new SocketInfoReTurnInfo() {
							
							@Override
							public void returnInfo(Object object) {
								
							}
						}, photoSizeSetMsg);
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						
						SendMsg photoSizeMsg = new SendMsg("获取主机拍照参数 ", Constants.AMBA_GET_SETTING, null, "photo_size", 21);
						ReceiveMsg photoSizeReceive = ControlCMD.getInstance().cmd(photoSizeMsg);
						
						if (photoSizeReceive != null && photoSizeReceive.getRval() >= 0) {
							if (map.get("photo_size") == null) {
								map.put("photo_size", photoSizeReceive.getParam().toString());
							} else {
								map.remove("photo_size");
								map.put("photo_size", photoSizeReceive.getParam().toString());
							}
						}
						
						SendMsg fsMsg = new SendMsg("获取主机拍照参数 ", Constants.AMBA_GET_SETTING, null, "get_dv_fs", 21);
						ReceiveMsg fsReceive = ControlCMD.getInstance().cmd(fsMsg);
						
						if (fsReceive != null && fsReceive.getRval() >= 0) {
							if (map.get("get_dv_fs") == null) {
								map.put("get_dv_fs", fsReceive.getParam().toString());
							} else {
								map.remove("get_dv_fs");
								map.put("get_dv_fs", fsReceive.getParam().toString());
							}
						}
						isOK = true;
					} else {
						// A rejected mode change leaves cameraSettingMap as it was. isOK is still
						// set below, so waiting code continues with the old values.
						MyToast.showInfo(activity.getString(R.string.photo_setting) + ",Rval:" + getSet.getRval(),
								true);
					}
				}
				// Reached alike for success, rejection and a null reply.
				isOK = true;
			}
		}, msg);
	}

	/**
	 * With setMode true, also sends the recorder-mode command without waiting for its reply, so
	 * refrshText shows whatever the shared stores hold at that moment.
	 */
	private void onClickVideo(boolean setMode) {
		if (setMode) {
			SendMsg setMsg = new SendMsg(Constants.AEE_CAMERA_RECODER_MODE,
					AeeApplication.getInstance().token, 0);
			setMode(setMsg);
		}
		selectPosition = 0;
		refrshText();
		videoView.setBackgroundResource(R.drawable.blue);
		photoView.setBackgroundResource(R.drawable.black);
		fastShotView.setBackgroundResource(R.drawable.black);
		continuousView.setBackgroundResource(R.drawable.black);

		menu.setImageResource(R.drawable.state_btn_video);
		operate.setImageResource(R.drawable.lu_selector);
	}

	/**
	 * Photo counterpart of onClickVideo. Instead of polling isOK, it always sleeps a fixed 500 ms
	 * on the calling thread before refreshing the labels, even when no command is sent. It also
	 * hides the recording layout and shows the main button with the photo icon.
	 */
	private void onClickPhoto(boolean setMode) {
		if (setMode) {
			SendMsg photoSendMsg = new SendMsg(
					Constants.AEE_CAMERA_PHOTO_MODE,
					AeeApplication.getInstance().token, 0);
			setMode(photoSendMsg);
		}
		selectPosition = 1;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		refrshText();
		videoView.setBackgroundResource(R.drawable.black);
		photoView.setBackgroundResource(R.drawable.blue);
		fastShotView.setBackgroundResource(R.drawable.black);
		continuousView.setBackgroundResource(R.drawable.black);

		menu.setImageResource(R.drawable.state_btn_photo);
		layoutRecord.setVisibility(View.GONE);
		operate.setVisibility(View.VISIBLE);
		operate.setImageResource(R.drawable.record_photo_selector);
	}

	/**
	 * Sends the same photo-mode command as onClickPhoto; fast shot differs only in the
	 * photo_cap_mode value and the isFastSelect flag, which the caller sets.
	 */
	private void onClickFashShot(boolean setMode) {
		if (setMode) {
			SendMsg photoSendMsg = new SendMsg(
					Constants.AEE_CAMERA_PHOTO_MODE,
					AeeApplication.getInstance().token, 0);
			setMode(photoSendMsg);
		}
		selectPosition = 1;
		// When the mode was just sent, polls every 100 ms until isOK is true. setMode sets isOK
		// once the reply is handled, after re-reading the mode, photo size and get_dv_fs into
		// cameraSettingMap on success.
		while (setMode && !isOK) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		refrshText();
		videoView.setBackgroundResource(R.drawable.black);
		photoView.setBackgroundResource(R.drawable.black);
		fastShotView.setBackgroundResource(R.drawable.blue);
		continuousView.setBackgroundResource(R.drawable.black);

		menu.setImageResource(R.drawable.state_btn_fast_shot);
		layoutRecord.setVisibility(View.GONE);
		operate.setVisibility(View.VISIBLE);
		operate.setImageResource(R.drawable.record_photo_selector);
	}

	/**
	 * Applies continuous-shot visuals only. The setMode argument is not used, and no command is
	 * sent.
	 */
	private void onClickContinuous(boolean setMode) {
		selectPosition = 1;
		refrshText();
		videoView.setBackgroundResource(R.drawable.black);
		photoView.setBackgroundResource(R.drawable.black);
		fastShotView.setBackgroundResource(R.drawable.black);
		continuousView.setBackgroundResource(R.drawable.blue);

		menu.setImageResource(R.drawable.state_btn_continuous);
		layoutRecord.setVisibility(View.GONE);
		operate.setVisibility(View.VISIBLE);
		operate.setImageResource(R.drawable.record_photo_selector);
	}

	/**
	 * isContinuous is true while continuous shooting runs, and isRecord while a recording runs.
	 * Both block the mode menu, and isRecord also blocks playback and settings.
	 */
	protected boolean isContinuous = false;
	public boolean isRecord = false;

	public boolean isRecord() {
		return isRecord;
	}

	/**
	 * The main button acts on selectPosition: video starts recording, and photo takes a
	 * continuous, normal or fast shot depending on the selection flags.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.operate_type:
			if (!isRecord && !isContinuous) {
				menuPopWindow();
			}
			break;
		case R.id.resolution:
			resolutionPopWindow();
			break;
		case R.id.operate:
			switch (selectPosition) {
			case 0:
				// appStatus 2 marks recording before the reply arrives, and record resets it to 1
				// if the start is rejected. The start runs on a new thread because record blocks
				// until the reply has been handled.
				AeeApplication.getInstance().appStatus = 2;
				operate.setEnabled(false);
				menu.setEnabled(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						record(true);
					}
				}).start();
				break;
			case 1:
				// Toggles isContinuous and the icon at once, independent of the camera's reply.
				if (isContinuousSelect) {
					if (isContinuous) {
						isContinuous = false;
						operate.setImageResource(R.drawable.record_photo_selector);
						takeContinuousStop();
					} else {
						isContinuous = true;
						operate.setImageResource(R.drawable.record_stop_selector);
						takeContinuousStart();
					}
				} else if (!isFastSelect) {
					operate.setEnabled(false);
					menu.setEnabled(false);
					takePhoto();
				} else {
					operate.setEnabled(false);
					menu.setEnabled(false);
					takeFastPhoto();
				}
				break;
			}
			break;
		case R.id.record_operate_stop:
			// record(false) runs on this thread without blocking, since it sets isFinish before
			// sending; the buttons come back in its callback.
			AeeApplication.getInstance().appStatus = 1;
			activity.vTime = 0;
			menu.setEnabled(false);
			recordOperateStop.setEnabled(false);
			record(false);
			break;
		case R.id.replay:
			if (!isRecord) {
				// Stays disabled until the file list has been read, so repeated taps cannot start
				// a second download.
				playBack.setEnabled(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						activity.showMyProgress();
						Intent intent = new Intent();
						try {
							// Clears the shared file list, starts DownLoadFileThread, and polls
							// isReadFinish every 500 ms. An exception re-enables the button and
							// returns without opening playback.
							AeeApplication.getInstance().fileslist.clear();
							new DownLoadFileThread().start();
							while (!AeeApplication.getInstance().isReadFinish) {
								Thread.sleep(500);
							}
						} catch (Exception e) {
							e.printStackTrace();
							
							activity.mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									playBack.setEnabled(true);
								}
							});
							return;
						}
						activity.hideMyProgress();
						intent.setClass(activity, SelectSeriesLibraryActivity.class);
						activity.mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								playBack.setEnabled(true);
							}
						});
						
						// The player is released and cleaned up before SelectSeriesLibraryActivity
						// is started.
						activity.releaseMediaPlayer();
						activity.doCleanUp();
						activity.startActivity(intent);
					}
				}).start();
			} else {
				MyToast.showInfo(R.string.record_info, true);
			}
			break;
		case R.id.play_set:
			// Settings open only when not recording; otherwise the record_info toast is shown, as
			// for playback.
			if (!isRecord) {
				intent.setClass(activity, CameraSettingActivity.class);
				activity.startActivity(intent);
			} else {
				MyToast.showInfo(R.string.record_info, true);
			}
			break;
		default:
			break;
		}
	}
}
