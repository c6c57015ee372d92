/*
 * Runs the main screen that controls a networked camera, shows its video and records it on the
 * phone. onResume first opens DeviceListActivity, and onActivityResult takes the chosen camera's
 * URLs and model, rebuilds the layout if the model changed, and loads the preferences. The next
 * onResume starts live or thumbnail streaming. Camera reports then come through
 * deviceStatusHandler into handleStatusMessage, which redraws buttons, icons, zoom bars and
 * touch-AE state. The flags firstLaunch, deviceListResultReceived, returningFromSettings and
 * preferenceResultReceived decide what each onResume and onPause does. The three dialog fields and
 * finishing decide which dialog may replace which.
 */
package jp.co.quavirel.cameraaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import jp.quavirel.cameraaccess.AudioOutputSwitch;
import jp.quavirel.cameraaccess.BatteryInfoReceiver;
import jp.quavirel.cameraaccess.BundleForwarder;
import jp.quavirel.cameraaccess.BatteryStatusRelay;
import jp.quavirel.cameraaccess.HeadsetEventHub;
import jp.quavirel.cameraaccess.MediaStateHolder;
import jp.quavirel.cameraaccess.HeadsetBundleRelay;
import jp.quavirel.cameraaccess.LivePreviewView;
import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;
import jp.quavirel.cameraaccess.MediaEjectReceiver;
import jp.quavirel.cameraaccess.MessageForwarder;
import jp.quavirel.cameraaccess.MediaStateRelay;
import jp.quavirel.cameraaccess.RemoteController;
import jp.quavirel.cameraaccess.BatteryStatusHolder;

public class MainActivity extends Activity {

	/**
	 * Request codes for startActivityForResult: 101 for the device list and 102 for preferences.
	 * They are final fields with constant initializers, so onActivityResult can use them as case
	 * labels.
	 */
	final int requestCodeBase = 100;
	final int requestCodeDeviceList = requestCodeBase + 1;
	final int requestCodePreference = requestCodeBase + 2;

	/**
	 * Static, so the static helpers such as handleVideoTouch can reach them. startStreaming fills
	 * only the view for the current mode, and stopStreaming or onDestroy sets it back to null.
	 */
	static LivePreviewView videoView = null;
	static ImageView snapshotView = null;
	/**
	 * Reset to false on every onCreate.
	 */
	public static boolean startupDone = false;
	static Object syncLock = new Object();

	/**
	 * Maximum of both sound-level bars. Their progress is soundLevelMax plus the stored level, so
	 * a level of -20 gives a progress of 30.
	 */
	static int soundLevelMax = 50;
	String playlistUrl;
	String webApiUrl;
	String friendlyName;
	/**
	 * Set to 56 in onCreate and replaced by the CAMERA_MODEL extra. The value 86 selects its own
	 * layout, launcher logo and icons, and turns on touch focus.
	 */
	int cameraModel;
	boolean finishing;
	long lastZoomTime = 0;
	Matrix videoMatrix = null;
	View rootView = null;
	/**
	 * Zero means the video area has not been measured yet. onWindowFocusChanged fills both values
	 * at 16:9. onActivityResult resets them to zero when the camera model changes, so the next
	 * focus change measures the new layout.
	 */
	int videoWidth = 0;
	int videoHeight = 0;
	/**
	 * Created in onCreate and given to RemoteController through MessageForwarder. Status reports
	 * reach handleStatusMessage and error reports reach handleRecordingMessage through these
	 * handlers.
	 */
	Handler deviceStatusHandler = null;
	Handler streamStatusHandler = null;
	/**
	 * True until the first onResume ends. Later, if no device-list result is waiting, onResume
	 * shows the background error instead of reopening the list. A cancelled or empty device-list
	 * result sets it back to true.
	 */
	boolean firstLaunch = true;
	/**
	 * Mirrors onWindowFocusChanged. It decides whether a low temp-space report shows a dialog or
	 * is passed on through notifyException.
	 */
	boolean windowFocused = false;
	/**
	 * Stream modes. The value is also the mode argument of startStreaming and stopStreaming: 0 is
	 * the live player and 1 is the thumbnail player.
	 */
	final int modeLivePlayer = 0;
	final int modeThumbnailPlayer = 1;
	int thumbnailMode = modeLivePlayer;
	/**
	 * Copies of thumbnailMode and bufferingSize taken in onCreate and onPause. When onResume
	 * returns from settings it compares them with the current values to decide whether to restart
	 * the stream.
	 */
	int savedThumbnailMode = modeLivePlayer;
	int bufferingSize = 6;
	int savedBufferingSize = bufferingSize;
	/**
	 * Command codes for the two sound buttons, as listed in getCommandStringRes. -1 means no
	 * command.
	 */
	int soundOperation2 = -1;
	int soundOperation3 = -1;
	/**
	 * Which medium the camera time report refers to. It is 0 after a what-2 report and 1 after a
	 * what-3 report, or after a what-2 report from model 86. It stays -1 until then and picks the
	 * recording icon.
	 */
	int storageType = -1;
	/**
	 * While true, a finished phone recording reported by status 17 is not played back.
	 * toggleDeviceRecording clears it and setPlayingSound sets it.
	 */
	boolean isPlayingSound = false;
	/**
	 * True from the moment settings are opened until onResume handles the returned preferences.
	 * While true, onPause keeps the stream and controller running, and stop and limit messages are
	 * suppressed.
	 */
	boolean returningFromSettings = false;
	private boolean preferenceResultReceived = false;
	private boolean deviceListResultReceived = false;
	/**
	 * Once true, further stream, capacity and disconnect errors show no new dialog. startStreaming
	 * clears it.
	 */
	boolean errorShown = false;
	/**
	 * At most one of each kind is kept. showErrorDialog dismisses all three. showDisconnectConfirm
	 * gives way to an error dialog. showMessageDialog and showVoiceGuide give way to both of the
	 * others.
	 */
	AlertDialog errorDialog = null;
	AlertDialog disconnectDialog = null;
	AlertDialog infoDialog = null;
	int pendingTimer = 0;
	/**
	 * Sent to the preference screen as EXTRAS_STARTING_TIME. It is reset to -1 when a new device
	 * is chosen or the stream mode changes.
	 */
	long startingTime = -1;
	String recState = "Stby"; // カメラの録画状態
	/**
	 * 0 is standby, 1 is camera recording and 3 is still recording. 2 is set just after a record
	 * or photo command is sent. -1 is off or unknown. isRecordingActive treats 1, 2 and 3 as busy.
	 */
	int recStatus = 0;
	MediaPlayer alarmPlayer = null;

	// セルフタイマーに関する定義
	int selfTimerSetting = 0;
	/**
	 * Size of the timer_popup bitmap. It stays -1 until the first showSelfTimerPopup call decodes
	 * it once.
	 */
	int popupWidth = -1;
	int popupHeight = -1;
	/**
	 * Driven by status 7: it is false when the camera reports an AE value of -100 and true
	 * otherwise. It also controls which touch-AE controls updateTouchAeVisibility shows.
	 */
	boolean touchAeEnabled = false;
	/**
	 * A positive value is read as a millisecond time. Status -1 resends the touch position once
	 * 500 ms have passed and then stores -1. Status 7 copies the camera's AE value only while this
	 * is 0.
	 */
	long touchTimestamp = 0;
	Point touchPoint = new Point(-1, -1); // タッチ位置(カメラ映像の座標)
	Point focusPoint = new Point(-1, -1); // 焦点位置(表示領域の座標)
	CursorView touchFocusView = null;

	// ＡＥステップに関する定義
	int maxAeParam = 12;
	/**
	 * Limits for the AE up and down buttons. Status 7 replaces both when params[3] and params[4]
	 * are non-zero. A button is enabled only while the current AE value is strictly inside the
	 * limit.
	 */
	int minAeParam = -12;

	// タイマー
	Timer uiTimer = new Timer();

	// サウンドに関する定義
	boolean soundOperationActive = false;
	/**
	 * Set when the settings screen or the voice guide opens. It is cleared by the preference
	 * result, the device-list result and clearSettingsOpening.
	 */
	boolean settingsOpening = false;
	/**
	 * The sound button, 2 or 3, whose command is being highlighted. setSoundOperationStyle leaves
	 * this button alone so the highlight is not restyled. clearSoundOperationTarget sets it back
	 * to 0.
	 */
	int soundOperationTarget = 0;
	/**
	 * Cancelled and cleared whenever sound operation is turned off.
	 */
	Timer soundCounterTimer = null;
	TimerTask soundCounterTask = null;

	// サウンドの各設定項目
	DetectionSettings soundOperationState = new DetectionSettings();

	// サウンド検知インスタンス
	AudioLevelMonitor soundDetector = null;

	// サウンド検知時コールバック
	VolumeListener soundDetectListener = new SoundDetectListener(this);

	Handler recHandler = new Handler(new SoundLevelCallback(this));

	Handler remoteEventHandler = new Handler(new MainSoundOperationHandler(this));

	/**
	 * Added to HeadsetEventHub in startStreaming and removed in stopStreaming. The same instances
	 * must be used for both, or the removal finds nothing.
	 */
	private HeadsetBundleRelay headsetConnectedListener = new HeadsetBundleRelay(new MainHeadsetConnectedHandler(this));
	private HeadsetBundleRelay headsetDisconnectedListener = new HeadsetBundleRelay(new MainHeadsetDisconnectedHandler(this));

	/**
	 * Registered in onResume and unregistered in onPause. powerListener is added to and removed
	 * from BatteryStatusHolder at the same points.
	 */
	private BatteryInfoReceiver batteryReceiver = new BatteryInfoReceiver();
	private BatteryStatusRelay powerListener = new BatteryStatusRelay(new BatteryLowHandler(this));

	/**
	 * mediaEjectReceiver follows the onResume and onPause pairing. mediaListener is added to
	 * MediaStateHolder in startStreaming and removed in stopStreaming.
	 */
	private MediaEjectReceiver mediaEjectReceiver = new MediaEjectReceiver();
	private MediaStateRelay mediaListener = new MediaStateRelay(new RemoteFolderCheckHandler(this));
	/**
	 * playerInfoListener is added in onResume and removed in onPause. The other two are observers
	 * that startStreaming adds and stopStreaming removes.
	 */
	BundleForwarder playerInfoListener = new BundleForwarder(new PlayTimeLimitHandler(this));
	BundleForwarder playbackListener = new BundleForwarder(new ThumbnailUpdateHandler(this));
	BundleForwarder streamCallbackListener = new BundleForwarder(new MainExceptionHandler(this));

	// ProgressBar用タイマー
	Timer bufferingTimer = null;
	/**
	 * Cancelled and cleared in both onPause and beginFinish, together with hiding the buffering
	 * progress view.
	 */
	DelayedMessageTask progressTask = null;

	/**
	 * The first observer startStreaming adds and the last one stopStreaming removes.
	 */
	private BundleForwarder liveStreamStateListener = new BundleForwarder(new RemoteStatusHandler(this));

	/**
	 * Created lazily by showSelfTimerPopup. onPause dismisses it and drops it, so the next call
	 * builds a new one.
	 */
	PopupWindow selfTimerPopup = null;

	// 切り取りボタンを状態に応じて更新する
	private void updateCropButtons(int cropState, boolean soundOperation) {
		// crop_btn shows in crop state 0 outside sound operation, or in state -1 even during it.
		// crop_middle_btn shows only in state 1 outside sound operation. For example, state 1 with
		// sound off hides crop_btn and shows crop_middle_btn. Both are disabled while
		// soundOperation is true, a crop is in progress, the camera is busy or the self-timer
		// runs.
		boolean isEnable = false;
		boolean timerOn = false;
		boolean disableStream = false;

		// Without a controller, the timer and crop checks stay false, so only the other conditions
		// can disable the buttons.
		RemoteController rc = RemoteController.getInstance();
		if (rc != null) {
			timerOn = rc.isTimerRunning();
			disableStream = rc.isCropInProgress();
		}

		View v = rootView.findViewById(R.id.crop_btn);
		if (v != null) {
			v.setVisibility((!soundOperationActive && cropState == 0) || cropState == -1 ? View.VISIBLE : View.GONE);

			isEnable = !(soundOperation || disableStream || isRecordingActive() || timerOn);
			v.setEnabled(isEnable);
		}

		v = rootView.findViewById(R.id.crop_middle_btn);
		if (v != null) {
			v.setVisibility(!soundOperationActive && cropState == 1 ? View.VISIBLE : View.GONE);

			isEnable = !(soundOperation || disableStream || isRecordingActive() || timerOn);
			v.setEnabled(isEnable);
		}
	}

	// 映像タッチ位置をカメラ映像の座標に変換して通知する
	static void handleVideoTouch(MainActivity activity, float x, float y) {
		// Touches are ignored during sound operation. The cursor is drawn at the raw view
		// position, and the point is then scaled into the 1920x1080 camera frame.
		if ((videoView != null || snapshotView != null) && !activity.soundOperationActive) {
			activity.touchFocusView.show((int) x, (int) y, true);
			// Scaled with rounding. With a view 1080 pixels wide, x = 540 gives 540 * 1920 / 1080
			// + 0.5 = 960.5, which truncates to 960.
			int cx = (int) (x * 1920.0F / activity.videoWidth + 0.5F);
			int cy = (int) (y * 1080.0F / activity.videoHeight + 0.5F);
			// Clamped so edge touches and rounding stay inside 0..1919 and 0..1079.
			if (cx < 0) cx = 0;
			if (cy < 0) cy = 0;
			if (cx >= 1920.0F) cx = 1919;
			if (cy >= 1080.0F) cy = 1079;
			activity.touchPoint.x = cx;
			activity.touchPoint.y = cy;
			// Zero lets the next status-7 report copy the camera's AE value again.
			activity.touchTimestamp = 0L;
			RemoteController rc = RemoteController.getInstance();
			if (rc != null && rc.isInitialized()) {
				// AE is reset to 0 before the new position is sent, so metering restarts from
				// neutral at the touched point.
				rc.setAeValue(0);
				rc.setTouchPosition(activity.touchPoint.x, activity.touchPoint.y);
			}
		}
	}

	// サウンド操作に割り当てられたコマンドを実行する
	static void executeSoundOperation(MainActivity activity, int target) {
		View layout = null;
		int operation;
		TextView contents;
		// Target 2 and target 3 each take their own command code and layout. Any other target has
		// no layout, so nothing runs.
		if (target == 2) {
			operation = activity.soundOperation2;
			layout = activity.rootView.findViewById(R.id.sound_operation_linearlayout_2);
			contents = activity.rootView.findViewById(R.id.sound_operation_contents_3);
		} else if (target == 3) {
			operation = activity.soundOperation3;
			layout = activity.rootView.findViewById(R.id.sound_operation_linearlayout_3);
			contents = activity.rootView.findViewById(R.id.sound_operation_contents_2);
		} else {
			operation = 0;
			contents = null;
		}
		if (layout != null) {
			// The tag is unboxed, so updateSoundOperationButtons must have set it first;
			// setupControls does. It is false when the camera button behind the command is
			// disabled.
			Boolean tag = (Boolean) layout.getTag();
			// A command of -1 means none, and a false tag means its button is disabled. In both
			// cases the sound trigger is ignored.
			if (operation != -1 && tag) {
				if (contents != null) {
					activity.soundOperationTarget = target;
					// Marks the target so setSoundOperationStyle skips it. A new Timer then runs
					// the highlight task every 200 ms, starting after 200 ms.
					SoundOperationHighlightTask task = new SoundOperationHighlightTask(activity, target);
					new Timer().schedule(task, 200L, 200L);
				}
				RemoteController rc = RemoteController.getInstance();
				// Commands 0 and 1 need an initialized controller. Without one the method returns
				// before refreshing the sound buttons.
				switch (operation) {
					case 0:
						if (rc != null && rc.isInitialized()) {
							rc.triggerRecording();
							// recStatus 2 marks the camera busy until the next status-0 report
							// replaces it, and the camera buttons are disabled meanwhile.
							activity.recStatus = 2;
							activity.disableRecordingButtons();
							break;
						}
						return;
					case 1:
						if (rc != null && rc.isInitialized()) {
							activity.recStatus = 2;
							rc.takePhoto();
							activity.updateRecordingButtons(true);
							break;
						}
						return;
					case 2:
						activity.toggleDeviceRecording();
						break;
					case 3:
						activity.toggleCropState();
						break;
					default:
						break;
				}
				// Recomputes the sound buttons' enabled state from the camera buttons that the
				// command has just changed.
				activity.updateSoundOperationButtons();
			}
		}
	}

	// カメラからのステータス通知を画面に反映する
	static void handleStatusMessage(MainActivity activity, Message message) {
		// Always true. Where the self-timer button is not forced off, it gets this value.
		boolean enabledDefault = true;
		activity.getResources();
		// The what codes come from the camera reports: 0 record state, 1 and 6 battery, 2 and 3
		// remaining time, 4 zoom, 5 crop, 7 focus and AE, 16 phone recording time, 17 finished
		// recording, 18 temp-space check, 30 self-timer count.
		switch (message.what) {
			case -1:
				if (activity.cameraModel == 86 && activity.touchAeEnabled && activity.touchTimestamp > 0L
						&& System.currentTimeMillis() >= activity.touchTimestamp + 500L) {
					RemoteController rc = RemoteController.getInstance();
					if (rc != null && rc.isInitialized()) {
						rc.setTouchPosition(activity.touchPoint.x, activity.touchPoint.y);
					}
					// -1: resent. The AE report of this same poll predates the resend, so what 7
					// skips it once.
					activity.touchTimestamp = -1L;
				}
				break;
			case 0: {
				// obj holds the state string. It is compared without regard to case, and any
				// unknown string takes the last branch.
				String state = (String) message.obj;
				activity.recState = state;
				ImageButton recButton = activity.rootView.findViewById(R.id.rec_cam_btn);
				ImageButton pauseButton = activity.rootView.findViewById(R.id.rec_cam_pause_btn);
				ImageButton photoButton = activity.rootView.findViewById(R.id.photo_btn);
				ImageView recIcon = activity.rootView.findViewById(R.id.cam_rec_icon);
				ImageView recIndicator = activity.rootView.findViewById(R.id.cam_rec_indicate_icon);
				ImageView photoRecIcon = activity.rootView.findViewById(R.id.photo_rec_icon);
				RemoteController rc = RemoteController.getInstance();
				boolean timerRunning = rc != null ? rc.isTimerRunning() : false;
				boolean wasRecording;
				boolean photoEnabled;
				boolean recEnabled;
				if (state.equalsIgnoreCase("Stby")) {
					recButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					recIcon.setVisibility(View.INVISIBLE);
					recIndicator.setVisibility(View.INVISIBLE);
					if (photoRecIcon != null) photoRecIcon.setVisibility(View.INVISIBLE);
					activity.recStatus = 0;
					wasRecording = false;
					photoEnabled = true;
					recEnabled = true;
				} else if (state.equalsIgnoreCase("Rec")) {
					activity.recStatus = 1;
					recButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.VISIBLE);
					int iconRes;
					if (activity.cameraModel == 86) {
						iconRes = R.drawable.cam_rec_icon;
					} else if (activity.storageType == 0) {
						iconRes = R.drawable.mem_rec_icon;
					} else if (activity.storageType == 1) {
						iconRes = R.drawable.sdcard_rec_icon;
					} else {
						iconRes = -1;
					}
					if (iconRes != -1 && recIcon != null) {
						recIcon.setImageResource(iconRes);
						recIcon.setVisibility(View.VISIBLE);
					}
					if (recIndicator != null) recIndicator.setVisibility(View.VISIBLE);
					if (photoRecIcon != null) photoRecIcon.setVisibility(View.INVISIBLE);
					wasRecording = false;
					photoEnabled = false;
					recEnabled = true;
				} else if (state.equalsIgnoreCase("off")) {
					activity.recStatus = -1;
					wasRecording = pauseButton.getVisibility() == View.VISIBLE;
					recButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					recIcon.setVisibility(View.INVISIBLE);
					recIndicator.setVisibility(View.INVISIBLE);
					if (photoRecIcon != null) photoRecIcon.setVisibility(View.INVISIBLE);
					recEnabled = false;
					photoEnabled = false;
				} else if (state.equalsIgnoreCase("StlRec")) {
					activity.recStatus = 3;
					wasRecording = false;
					photoEnabled = false;
					recEnabled = false;
				} else {
					activity.recStatus = -1;
					wasRecording = false;
					photoEnabled = true;
					recEnabled = true;
				}
				// A running self-timer overrides every state and disables both record and photo.
				if (rc != null && rc.isTimerRunning()) {
					photoEnabled = false;
					recEnabled = false;
				}
				// With no controller the crop state is -1, which makes updateCropButtons show
				// crop_btn.
				int cropState = rc != null ? rc.getCropState() : -1;
				recButton.setEnabled(recEnabled);
				pauseButton.setEnabled(recEnabled);
				if (photoButton != null) photoButton.setEnabled(photoEnabled);
				// The self-timer button is disabled when the camera is not in standby and no timer
				// runs. Otherwise it keeps enabledDefault. For example, recStatus 1 with no timer
				// disables it.
				activity.setSelfTimerEnabled(activity.recStatus != 0 && !timerRunning ? false : enabledDefault);
				activity.updateCropButtons(cropState, false);
				if (activity.soundOperationActive) activity.updateSoundOperationButtons();
				// The stop notice is suppressed while returning from settings, so reports that
				// arrive during that transition do not pop a dialog.
				if (wasRecording && !activity.returningFromSettings) activity.showMessageDialog(R.string.MSG_REC_STOP);
				break;
			}
			case 1: {
				String level = (String) message.obj;
				ImageView batteryIcon = activity.rootView.findViewById(R.id.buttery_icon);
				int iconRes;
				// The level string is parsed as an integer. null maps to -1 and clears the icon. 0
				// to 4 pick a quarter icon and any other number shows the question icon. A
				// non-numeric string throws NumberFormatException.
				switch (level != null ? Integer.parseInt(level) : -1) {
					case -1:
						iconRes = -1;
						break;
					case 0:
						iconRes = R.drawable.battery_empty;
						break;
					case 1:
						iconRes = R.drawable.battery_1_4;
						break;
					case 2:
						iconRes = R.drawable.battery_2_4;
						break;
					case 3:
						iconRes = R.drawable.battery_3_4;
						break;
					case 4:
						iconRes = R.drawable.battery_full;
						break;
					default:
						iconRes = R.drawable.battery_question;
						break;
				}
				if (iconRes == -1) {
					batteryIcon.setImageDrawable(null);
					break;
				}
				batteryIcon.setImageResource(iconRes);
				break;
			}
			case 2:
			case 3: {
				// obj holds remaining minutes, and -1 means the medium is unavailable. what 2 and
				// what 3 report the two media.
				int minutes = (Integer) message.obj;
				TextView timeText = activity.rootView.findViewById(R.id.camerainfo_time);
				ImageView mediaIcon = activity.rootView.findViewById(R.id.sdcard_icon);
				if (minutes != -1) {
					// 125 minutes gives hours 2 and rest 5. The leading space for single-digit
					// hours gives " 2h05m", the same width as "12h05m".
					int hours = minutes / 60;
					int rest = minutes - hours * 60;
					timeText.setVisibility(View.VISIBLE);
					if (hours < 10) {
						timeText.setText(String.format((Locale) null, " %dh%02dm", hours, rest));
					} else {
						timeText.setText(String.format((Locale) null, "%dh%02dm", hours, rest));
					}
					mediaIcon.setVisibility(View.VISIBLE);
					// For model 86 only a what-2 report changes the icon and storage type. A
					// what-3 report updates only the text.
					if (activity.cameraModel == 86) {
						if (message.what == 2) {
							mediaIcon.setImageResource(R.drawable.sdcard_icon_86);
							activity.storageType = 1;
						}
					} else if (message.what == 2) {
						mediaIcon.setImageResource(R.drawable.mem_icon);
						activity.storageType = 0;
					} else {
						mediaIcon.setImageResource(R.drawable.sdcard_icon);
						activity.storageType = 1;
					}
					// During recording, the record icon is filled in late once the medium becomes
					// known. This happens only for model 56, and only if the icon is not already
					// showing.
					if (activity.recState.equals("Rec")) {
						ImageView recIcon = activity.rootView.findViewById(R.id.cam_rec_icon);
						int iconRes;
						if (activity.cameraModel == 56) {
							if (activity.storageType == 0) {
								iconRes = R.drawable.mem_rec_icon;
							} else if (activity.storageType == 1) {
								iconRes = R.drawable.sdcard_rec_icon;
							} else {
								iconRes = -1;
							}
						} else {
							iconRes = -1;
						}
						if (iconRes != -1 && recIcon != null && recIcon.getVisibility() != View.VISIBLE) {
							recIcon.setImageResource(iconRes);
							recIcon.setVisibility(View.VISIBLE);
						}
					}
					break;
				}
				// For a -1 report, the display is hidden only when the report is for the medium
				// currently shown. A -1 for the other medium leaves it unchanged.
				if (activity.cameraModel == 86) {
					if (message.what == 2 && activity.storageType == 1) {
						timeText.setVisibility(View.INVISIBLE);
						mediaIcon.setVisibility(View.INVISIBLE);
					}
					break;
				}
				if (message.what == 2 && activity.storageType == 0) {
					timeText.setVisibility(View.INVISIBLE);
					mediaIcon.setVisibility(View.INVISIBLE);
					break;
				}
				if (message.what == 3 && activity.storageType == 1) {
					timeText.setVisibility(View.INVISIBLE);
					mediaIcon.setVisibility(View.INVISIBLE);
					break;
				}
				// When no medium has been identified yet, any -1 report hides the display.
				if (activity.storageType == -1) {
					timeText.setVisibility(View.INVISIBLE);
					mediaIcon.setVisibility(View.INVISIBLE);
				}
				break;
			}
			case 4: {
				// The camera's zoom level is 1-based and the bars are 0-based. A report of 1 gives
				// progress 0, and setupControls caps the bars at 10, so reports up to 11 are
				// shown.
				int zoomLevel = ((Integer) message.obj).intValue() - 1;
				SeekBar bar = activity.rootView.findViewById(R.id.seekBar1);
				if (bar != null && zoomLevel >= 0 && bar.getMax() >= zoomLevel) {
					bar.setProgress(zoomLevel);
					bar.invalidate();
					((SeekBar) activity.rootView.findViewById(R.id.seekBar_W)).setProgress(zoomLevel);
					((SeekBar) activity.rootView.findViewById(R.id.seekBar_T)).setProgress(zoomLevel);
				}
				break;
			}
			case 5:
				// obj holds the new crop state. It is passed as not triggered by sound, so only
				// the normal busy checks apply.
				activity.updateCropButtons(((Integer) message.obj).intValue(), false);
				if (activity.soundOperationActive) {
					activity.updateSoundOperationButtons();
				}
				break;
			case 6: {
				// Three-step battery scale used for the other report type. The parsing and null
				// rules are the same as for what 1.
				String level = (String) message.obj;
				ImageView batteryIcon = activity.rootView.findViewById(R.id.buttery_icon);
				int iconRes;
				switch (level != null ? Integer.parseInt(level) : -1) {
					case -1:
						iconRes = -1;
						break;
					case 0:
						iconRes = R.drawable.battery_e_3;
						break;
					case 1:
						iconRes = R.drawable.battery_1_3;
						break;
					case 2:
						iconRes = R.drawable.battery_2_3;
						break;
					case 3:
						iconRes = R.drawable.battery_3_3;
						break;
					default:
						iconRes = R.drawable.battery_q_3;
						break;
				}
				if (iconRes == -1) {
					batteryIcon.setImageDrawable(null);
					break;
				}
				batteryIcon.setImageResource(iconRes);
				break;
			}
			case 7: {
				// Params: [0] and [1] are the focus point in 1920x1080 camera coordinates, [2] is
				// the AE value or -100, and [3] and [4] are the AE minimum and maximum.
				int[] params = (int[]) message.obj;
				if (!activity.touchAeEnabled) {
					activity.focusPoint.x = -1;
					activity.focusPoint.y = -1;
				} else if (params.length >= 2) {
					activity.focusPoint.x = params[0];
					activity.focusPoint.y = params[1];
				}
				if (params.length >= 5 && params[4] != 0 && params[3] != 0) {
					activity.maxAeParam = params[4];
					activity.minAeParam = params[3];
				}
				// Maps back into view pixels and clamps. With a view 1080 wide, x = 960 gives 960
				// * 1080 / 1920 + 0.5 = 540.5, which truncates to 540. A point of -1 is passed to
				// the cursor unchanged.
				if (activity.focusPoint.x != -1 && activity.focusPoint.y != -1) {
					activity.focusPoint.x = (int) (activity.focusPoint.x * activity.videoWidth / 1920.0F + 0.5);
					activity.focusPoint.y = (int) (activity.focusPoint.y * activity.videoHeight / 1080.0F + 0.5);
					if (activity.focusPoint.x < 0) activity.focusPoint.x = 0;
					if (activity.focusPoint.y < 0) activity.focusPoint.y = 0;
					if (activity.focusPoint.x >= activity.videoWidth) activity.focusPoint.x = activity.videoWidth - 1;
					if (activity.focusPoint.y >= activity.videoHeight) activity.focusPoint.y = activity.videoHeight - 1;
				}
				if (activity.touchFocusView != null) {
					activity.touchFocusView.show(activity.focusPoint.x, activity.focusPoint.y, false);
				}
				if (activity.touchTimestamp == 0L) {
					RemoteController rc = RemoteController.getInstance();
					if (rc != null && rc.isInitialized()) {
						if (params.length >= 3 && params[2] != -100) {
							rc.setAeValue(params[2]);
						}
						// -100 means the camera has touch AE off. The stored AE value then keeps
						// its previous value, and only the visibility changes.
						if (params[2] == -100) {
							activity.touchAeEnabled = false;
						} else {
							activity.touchAeEnabled = true;
						}
						activity.updateTouchAeVisibility();
						activity.updateTouchAeText();
					}
				} else if (activity.touchTimestamp < 0L) {
					activity.touchTimestamp = 0L;
				}
				break;
			}
			case 16: {
				TextView recTime = activity.rootView.findViewById(R.id.rec_time);
				if (recTime != null) {
					// arg1 is halved to get seconds. arg1 = 250 gives 125 s, which is minutes 2
					// and seconds 5, shown as "0:02:05".
					long seconds = message.arg1 / 2;
					int minutes = (int) (seconds / 60L);
					recTime.setText(String.format((Locale) null, "0:%02d:%02d", minutes, (int) (seconds - minutes * 60)));
				}
				// Runs on every tick, so phone recording stops by itself once free space drops
				// under the reserve.
				activity.updateRemainingTime();
				break;
			}
			case 17: {
				String path = (String) message.obj;
				if (!activity.isPlayingSound) {
					// The finished file is played only when no playback is marked. Preparation is
					// asynchronous, and each setup exception releases the player.
					RecordingPlayer player = new RecordingPlayer(activity);
					player.setPath(path);
					try {
						player.setDataSource(path);
						player.setOnPreparedListener(new VideoInsertOnPreparedListener(activity));
						player.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						player.release();
					} catch (SecurityException e) {
						e.printStackTrace();
						player.release();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						player.release();
					} catch (IOException e) {
						e.printStackTrace();
						player.release();
					}
				}
				RemoteController rc = RemoteController.getInstance();
				if (rc != null && !rc.isRecording()) {
				}
				break;
			}
			case 18:
				if (activity.thumbnailMode == activity.modeThumbnailPlayer) {
					// Runs only in thumbnail mode. It checks free space in the stream's temp
					// directory against 10485760 bytes (10 MiB).
					long freeSpace = LiveStreamingRemoteControl.getAvailableBytes(LiveStreamingRemoteControl.getInstance().getTmpDirectory());
					if (freeSpace < 10485760L && !activity.errorShown && activity.windowFocused) {
						activity.errorShown = true;
						activity.showErrorDialog(R.string.MSG_MOBLE_STREAMING_CAPA_ERR);
						break;
					}
					// When the window lacks focus it reports type 1000 and value 1 instead, the
					// same pair that handleExceptionMessage turns into the capacity dialog.
					if (freeSpace < 10485760L && !activity.windowFocused) {
						LiveStreamingRemoteControl.notifyException(1000, 1);
					}
				}
				break;
			case 30: {
				TextView countText = activity.rootView.findViewById(R.id.self_timer_count);
				ImageView timerIcon = activity.rootView.findViewById(R.id.self_timer_icon);
				if (countText != null) {
					// arg1 is the remaining count. Zero or less ends the timer: the reset setting
					// and icon, the re-enabled controls and the white AE text undo
					// disableControlsForSelfTimer.
					if (message.arg1 <= 0) {
						countText.setVisibility(View.INVISIBLE);
						if (timerIcon != null) timerIcon.setVisibility(View.INVISIBLE);
						activity.selfTimerSetting = 0;
						activity.setTimerButtonIcon(R.drawable.timer_btn_0);
						ImageButton ib = activity.rootView.findViewById(R.id.rec_device_btn);
						if (ib != null) ib.setEnabled(true);
						ib = activity.rootView.findViewById(R.id.rec_device_pause_btn);
						if (ib != null) ib.setEnabled(true);
						ib = activity.rootView.findViewById(R.id.rec_device_pause_btn);
						if (ib != null) ib.setEnabled(true);
						ib = activity.rootView.findViewById(R.id.voice_control_btn);
						if (ib != null) ib.setEnabled(true);
						ib = activity.rootView.findViewById(R.id.crop_btn);
						if (ib != null) ib.setEnabled(true);
						ib = activity.rootView.findViewById(R.id.crop_middle_btn);
						if (ib != null) ib.setEnabled(true);
						ib = activity.rootView.findViewById(R.id.touch_ae_off_btn);
						if (ib != null) ib.setEnabled(true);
						ib = activity.rootView.findViewById(R.id.touch_ae_on_btn);
						if (ib != null) ib.setEnabled(true);
						RemoteController rc = RemoteController.getInstance();
						if (rc != null && rc.isInitialized()) {
							int aeValue = rc.getAeValue();
							ib = activity.rootView.findViewById(R.id.touch_ae_down_btn);
							// AE down and up are enabled again only inside the current limits.
							if (ib != null) ib.setEnabled(aeValue > activity.minAeParam);
							ib = activity.rootView.findViewById(R.id.touch_ae_up_btn);
							if (ib != null) ib.setEnabled(aeValue < activity.maxAeParam);
						}
						Resources r = activity.getResources();
						TextView tv = activity.rootView.findViewById(R.id.touch_ae_auto);
						if (tv != null) tv.setTextColor(r.getColor(R.color.text_color_white));
						tv = activity.rootView.findViewById(R.id.touch_ae_param);
						if (tv != null) tv.setTextColor(r.getColor(R.color.text_color_white));
						// The final state depends on arg1 and arg2. A negative count with arg2 1
						// re-enables camera record and photo unless the camera is off. A zero
						// count with arg2 1 keeps crop and self-timer disabled. arg2 0 locks the
						// camera buttons through updateRecordingButtons(true).
						if (message.arg1 < 0) {
							if (message.arg2 == 1 && activity.recStatus != -1) {
								activity.rootView.findViewById(R.id.rec_cam_btn).setEnabled(true);
								activity.rootView.findViewById(R.id.photo_btn).setEnabled(true);
							}
							if (activity.recStatus == -1) {
								activity.setSelfTimerEnabled(false);
							}
							break;
						}
						if (message.arg2 == 1) {
							ib = activity.rootView.findViewById(R.id.crop_btn);
							if (ib != null) ib.setEnabled(false);
							ib = activity.rootView.findViewById(R.id.crop_middle_btn);
							if (ib != null) ib.setEnabled(false);
							activity.setSelfTimerEnabled(false);
							break;
						}
						if (message.arg2 == 0) {
							activity.updateRecordingButtons(true);
						}
						break;
					}
					// A positive count shows the remaining number.
					countText.setVisibility(View.VISIBLE);
					countText.setText(Integer.toString(message.arg1));
				}
				break;
			}
			default:
				break;
		}
	}

	// セルフタイマー設定ポップアップを表示する
	static void showSelfTimerPopup(MainActivity activity, View anchor) {
		// Default background used when the setting is 10, since that case leaves it unchanged.
		int popupRes = R.drawable.timer_popup_10;
		Rect rect = new Rect();
		anchor.getGlobalVisibleRect(rect);
		// The bitmap is decoded once only to learn its size, then recycled. If decoding fails the
		// popup is not shown.
		if (activity.popupWidth == -1 || activity.popupHeight == -1) {
			Bitmap bitmap = BitmapFactory.decodeResource(activity.getApplicationContext().getResources(), R.drawable.timer_popup);
			if (bitmap == null) return;
			activity.popupWidth = bitmap.getWidth();
			activity.popupHeight = bitmap.getHeight();
			bitmap.recycle();
		}
		if (activity.selfTimerPopup == null) {
			View popupView = activity.getLayoutInflater().inflate(R.layout.self_timer_popup, null);
			// Focusable, with a transparent background, so PopupWindow delivers outside touches
			// and the popup can be dismissed by tapping elsewhere.
			activity.selfTimerPopup = new PopupWindow(popupView, activity.popupWidth, activity.popupHeight, true);
			activity.selfTimerPopup.setWindowLayoutMode(0, 0);
			activity.selfTimerPopup.setOutsideTouchable(true);
			activity.selfTimerPopup.setBackgroundDrawable(new ColorDrawable(0));
			View contentView = activity.selfTimerPopup.getContentView();
			Button b = contentView.findViewById(R.id.self_timer_off);
			if (b != null) b.setOnClickListener(new SelfTimerOffClickListener(activity));
			b = contentView.findViewById(R.id.self_timer_2);
			if (b != null) b.setOnClickListener(new SelfTimer2ClickListener(activity));
			b = contentView.findViewById(R.id.self_timer_5);
			if (b != null) b.setOnClickListener(new SelfTimer5ClickListener(activity));
			b = contentView.findViewById(R.id.self_timer_10);
			if (b != null) b.setOnClickListener(new SelfTimer10ClickListener(activity));
			ImageView background = contentView.findViewById(R.id.popup_bk);
			if (background != null) {
				// The background image shows the current selection: 0, 2, 5 and 10 each have their
				// own image, and any other value uses the plain popup.
				switch (activity.selfTimerSetting) {
					case 0:
						popupRes = R.drawable.timer_popup_off;
						break;
					case 2:
						popupRes = R.drawable.timer_popup_2;
						break;
					case 5:
						popupRes = R.drawable.timer_popup_5;
						break;
					case 10:
						break;
					default:
						popupRes = R.drawable.timer_popup;
						break;
				}
				background.setImageResource(popupRes);
			}
		} else {
			ImageView background = (ImageView) activity.selfTimerPopup.getContentView().findViewById(R.id.popup_bk);
			if (background != null) {
				switch (activity.selfTimerSetting) {
					case 0:
						popupRes = R.drawable.timer_popup_off;
						break;
					case 2:
						popupRes = R.drawable.timer_popup_2;
						break;
					case 5:
						popupRes = R.drawable.timer_popup_5;
						break;
					case 10:
						break;
					default:
						popupRes = R.drawable.timer_popup;
						break;
				}
				background.setImageResource(popupRes);
			}
		}
		// Centred above the anchor. An anchor at left 100 and width 80 with a popup 200 wide gives
		// left = 100 - (200 - 80) / 2 = 40, and top is the anchor top minus the popup height.
		int left = rect.left - (activity.popupWidth - rect.width()) / 2;
		int top = rect.top - activity.popupHeight;
		// A popup already on screen is moved and resized instead of shown again.
		if (!activity.selfTimerPopup.isShowing()) {
			activity.selfTimerPopup.showAtLocation(anchor, 0, left, top);
		} else {
			activity.selfTimerPopup.update(left, top, activity.popupWidth, activity.popupHeight);
		}
	}

	static void applySoundOperationStyle(MainActivity activity, boolean enable, int noButton) {
		activity.setSoundOperationStyle(enable, noButton);
	}

	private void setSoundOperationStyle(boolean enable, int noButton) {
		Resources r = getResources();
		ImageView iv = null;
		TextView tv = null;
		TextView tv2 = null;
		int soundOperation = -1;

		// The button being highlighted by executeSoundOperation keeps its current look.
		if (soundOperationTarget == noButton) return;

		// Only buttons 2 and 3 exist. Any other number returns without change.
		if (noButton == 3) {
			soundOperation = soundOperation3;
			iv = rootView.findViewById(R.id.sound_operation_icon_3);
			tv = rootView.findViewById(R.id.sound_operation_contents_3);
			tv2 = rootView.findViewById(R.id.sound_operation_3);
		}
		else if (noButton == 2) {
			soundOperation = soundOperation2;
			iv = rootView.findViewById(R.id.sound_operation_icon_2);
			tv = rootView.findViewById(R.id.sound_operation_contents_2);
			tv2 = rootView.findViewById(R.id.sound_operation_2);
		}
		else
			return;

		// The disabled look uses the grey_dis colour and the _dis icon of the same command.
		if (!enable) {
			if (tv != null)
				tv.setTextColor(r.getColor(R.color.text_color_grey_dis));
			if (iv != null)
				iv.setImageResource(getDisabledSoundIconRes(soundOperation));
			if (tv2 != null)
				tv2.setTextColor(r.getColor(R.color.text_color_grey_dis));
		}
		else {
			if (tv != null)
				tv.setTextColor(r.getColor(R.color.text_color_grey));
			if (iv != null)
				iv.setImageResource(getSoundIconRes(soundOperation));
			if (tv2 != null)
				tv2.setTextColor(r.getColor(R.color.text_color_grey));
		}
	}

	// サウンド操作の各コマンド名を取得
	public static int getCommandStringRes(int operation) {
		// Command codes: -1 none, 0 camera record, 1 camera photo, 2 phone record, and 3, which
		// runs toggleCropState. Unknown codes return -1.
		int iconRes = -1;

		switch (operation) {
			case -1:
				iconRes = R.string.STR_CMD_NOTHING;
				break;
			case 0:
				iconRes = R.string.STR_CMD_CAMERA_REC;
				break;
			case 1:
				iconRes = R.string.STR_CMD_CAMERA_PHOTO;
				break;
			case 2:
				iconRes = R.string.STR_CMD_MOBLE_REC;
				break;
			case 3:
				iconRes = R.string.STR_CMD_WIDE_UP;
				break;
			default:
				break;
		}
		return iconRes;
	}

	// スマホ内録画の通知を処理する
	static void handleRecordingMessage(MainActivity activity, Message message) {
		// What 1 is the save limit and what 2 a save error. Both stop phone recording, with no
		// dialog while returning from settings (-1).
		int what = message.what;
		switch (what) {
			case 1:
			case 2:
				activity.stopDeviceRecording(!activity.returningFromSettings
						? what == 1 ? R.string.MSG_MOBLE_SAVE_LIMIT : R.string.MSG_MOBLE_SAVE_ERR
						: -1);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				// What 3 to 6 all show the disconnect error, at most once until startStreaming
				// clears errorShown.
				if (!activity.returningFromSettings && !activity.errorShown) {
					activity.errorShown = true;
					activity.showErrorDialog(R.string.MSG_DISCONNECT);
				}
				break;
			default:
				break;
		}
	}

	// UIを状態に応じて更新する
	private void updateRecordingButtons(boolean active) {
		// active true locks the camera controls. Photo is enabled only when not locked and the
		// camera is in standby (recStatus 0).
		boolean enabled = true;

		View v = rootView.findViewById(R.id.photo_btn);
		View recIcon = rootView.findViewById(R.id.cam_rec_icon);
		int recIconVisibility = recIcon != null ? recIcon.getVisibility() : View.INVISIBLE;
		if (v != null) {
			enabled = !(active || recStatus != 0);
			v.setEnabled(enabled);
		}

		v = rootView.findViewById(R.id.rec_cam_btn);
		if (v != null) {
			enabled = !active;
			v.setEnabled(enabled);
		}
		v = rootView.findViewById(R.id.rec_cam_pause_btn);
		if (v != null) {
			enabled = !active;
			v.setEnabled(enabled);
		}
		v = rootView.findViewById(R.id.crop_btn);
		if (v != null) {
			enabled = !active;
			v.setEnabled(enabled);
		}

		v = rootView.findViewById(R.id.crop_middle_btn);
		if (v != null) {
			enabled = !active;
			v.setEnabled(enabled);
		}

		setSelfTimerEnabled(!active);

		// The photo busy icon shows only while locked and while the camera record icon is not
		// already visible.
		View v3 = rootView.findViewById(R.id.photo_rec_icon);
		if (v3 != null) {
			v3.setVisibility((!active || recIconVisibility == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
		}

		// サウンド操作の表示を切り替え
		updateSoundOperationButtons();
	}

	// サウンド操作各アイコンを取得
	public static int getSoundIconRes(int operation) {
		// Returns -1 for unknown codes, including -1 for no command.
		int iconRes = -1;

		switch (operation) {
			case 0:
				iconRes = R.drawable.sound_record_cam_icon;
				break;
			case 1:
				iconRes = R.drawable.sound_photo_cam_icon;
				break;
			case 2:
				iconRes = R.drawable.sound_record_device_icon;
				break;
			case 3:
				iconRes = R.drawable.sound_crop_icon;
				break;
			default:
				break;
		}
		return iconRes;
	}

	static void clearSoundOperationTarget(MainActivity activity) {
		activity.soundOperationTarget = 0;
	}

	// サウンド操作の開始・停止
	private void toggleSoundOperation(boolean create) {

		// A single method both starts and stops sound operation, depending on
		// soundOperationActive.
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Starting cancels any self-timer setting and its count display. While monitoring runs,
		// the music stream is muted.
		if (!soundOperationActive) {
			// セルフタイマーを解除
			setTimerButtonIcon(R.drawable.timer_btn_0);
			TextView tv = rootView.findViewById(R.id.self_timer_count);
			ImageView iv = rootView.findViewById(R.id.self_timer_icon);
			if (tv != null) tv.setVisibility(View.INVISIBLE);
			if (iv != null) iv.setVisibility(View.INVISIBLE);

			selfTimerSetting = 0;

			// サウンド操作中は音楽ストリームを消音する
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

			// サウンド検知インスタンスを生成・開始
			soundDetector = new AudioLevelMonitor(this);
			// The callback is set before monitoring starts, so no detection is missed.
			soundDetector.setCallback(soundDetectListener);
			soundDetector.startMonitoring();

			// フラグ更新
			soundOperationActive = true;

			// サウンド動作ボタンの表示・アイコン更新
			updateSoundOperationButtons();
		} else {
			// 消音を解除する
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// Stopping undoes every start step: unmute, stop and drop the detector, reset the
			// detection state and cancel the counter timers.
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

			// サウンド検知を停止
			if (soundDetector != null)
				soundDetector.stopMonitoring();

			// サウンド検知インスタンスを破棄
			soundDetector = null;

			// フラグ更新
			soundOperationActive = false;

			// サウンド操作の状態を初期化
			soundOperationState.reset();

			// カウンタ初期化
			if (soundCounterTask != null) {
				soundCounterTask.cancel();
			}
			if (soundCounterTimer != null) {
				soundCounterTimer.cancel();
			}
			soundCounterTimer = null;
			soundCounterTask = null;
			hideSoundCounter();

			// サウンド動作の設定を保持
			SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			// Saves the threshold with commit, so onCreate and the device-list result read the
			// saved value back.
			spf.edit().putInt("LC_PREFERENCE_SOUND_OPERATION_MAX", soundOperationState.level).commit();
		}

		// 振る舞いが変わる為、UIを更新する
		if (create) updateControlPanel();
	}

	// サウンド操作各アイコン(無効時)を取得
	public static int getDisabledSoundIconRes(int operation) {
		int iconRes = -1;

		switch (operation) {
			case 0:
				iconRes = R.drawable.sound_record_cam_icon_dis;
				break;
			case 1:
				iconRes = R.drawable.sound_photo_cam_icon_dis;
				break;
			case 2:
				iconRes = R.drawable.sound_record_device_icon_dis;
				break;
			case 3:
				iconRes = R.drawable.sound_crop_icon_dis;
				break;
			default:
				break;
		}
		return iconRes;
	}

	// ズームボタン押下時の処理
	static void handleZoomButton(MainActivity activity, int buttonId) {
		// The six zoom buttons map to lens steps 0 to 5, from W3 to T3. An unknown id returns
		// without driving the lens.
		int visible = View.VISIBLE;
		RemoteController rc = RemoteController.getInstance();
		if (rc != null && rc.isInitialized()) {
			int arrowRes;
			int zoomStep;
			switch (buttonId) {
				case R.id.zoom_w3_btn:
					arrowRes = R.drawable.icon_arrow_w;
					zoomStep = 0;
					break;
				case R.id.zoom_w2_btn:
					zoomStep = 1;
					arrowRes = R.drawable.icon_arrow_w;
					break;
				case R.id.zoom_w1_btn:
					zoomStep = 2;
					arrowRes = R.drawable.icon_arrow_w;
					break;
				case R.id.zoom_t1_btn:
					zoomStep = 3;
					arrowRes = R.drawable.icon_arrow_t;
					break;
				case R.id.zoom_t2_btn:
					arrowRes = R.drawable.icon_arrow_t;
					zoomStep = 4;
					break;
				case R.id.zoom_t3_btn:
					zoomStep = 5;
					arrowRes = R.drawable.icon_arrow_t;
					break;
				default:
					return;
			}
			// The lens is driven first, then the zoom bars are updated.
			rc.driveLens(zoomStep);
			Handler handler = new Handler(new ZoomBarResetCallback(activity));
			if (arrowRes != -1) {
				SeekBar bar = activity.rootView.findViewById(R.id.seekBar1);
				activity.lastZoomTime = System.currentTimeMillis();
				// The main bar is hidden and the W or T bar matching the direction is shown.
				// ZoomBarResetTask runs 1000 ms later with the handler that restores them.
				bar.setVisibility(View.INVISIBLE);
				activity.rootView.findViewById(R.id.seekBar_W)
						.setVisibility(arrowRes == R.drawable.icon_arrow_w ? View.VISIBLE : View.INVISIBLE);
				activity.rootView.findViewById(R.id.seekBar_T)
						.setVisibility(arrowRes != R.drawable.icon_arrow_t ? View.INVISIBLE : visible);
				new Timer().schedule(new ZoomBarResetTask(activity, handler), 1000L);
			}
		}
	}

	/**
	 * スマホ内録画停止
	 */
	final void stopDeviceRecording(int stringId) {
		// Does nothing unless the controller is initialized. The phone recording controls go back
		// to the idle look, and stringId -1 skips the dialog.
		ImageView iv = rootView.findViewById(R.id.device_rec_icon);
		TextView tv = rootView.findViewById(R.id.rec_time);
		ImageView iv2 = rootView.findViewById(R.id.device_rec_indicate_icon);
		RemoteController rc = RemoteController.getInstance();
		if ((rc != null) && (rc.isInitialized())) {
			rc.endRecording();
			ImageButton ib1 = rootView.findViewById(R.id.rec_device_btn);
			ImageButton ib2 = rootView.findViewById(R.id.rec_device_pause_btn);
			if (ib1 != null) ib1.setVisibility(View.VISIBLE);
			if (ib2 != null) ib2.setVisibility(View.INVISIBLE);
			if (iv != null) iv.setVisibility(View.INVISIBLE);
			if (tv != null) tv.setVisibility(View.INVISIBLE);
			if (iv2 != null) iv2.setVisibility(View.INVISIBLE);

			//アラート表示
			if (stringId != -1)
				showMessageDialog(stringId);
		}
	}

	static void setErrorShown(MainActivity activity) {
		activity.errorShown = true;
	}

	/**
	 * Skipped while finishing and while an error or disconnect dialog is up. A previous info
	 * dialog is replaced.
	 */
	final void showMessageDialog(int res) {
		if (finishing) return;

		if (errorDialog != null && errorDialog.isShowing()) return;

		if (disconnectDialog != null && disconnectDialog.isShowing()) return;

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setPositiveButton(R.string.STR_OK, null);
		ab.setMessage(res);
		infoDialog = ab.create();
		infoDialog.show();
	}

	static void setPlayingSound(MainActivity activity) {
		activity.isPlayingSound = true;
	}

	/**
	 * The steps run in this order: state observer, player mode, start, temp directory, view for
	 * the mode, stream URL, play mode, then the remaining observers. stopStreaming undoes them.
	 */
	private void startStreaming(int mode) {
		// ライブストリームの状態監視
		LiveStreamingRemoteControl.getInstance().addStateObserver(liveStreamStateListener);

		//バッファリング設定に応じたプレイヤーモード
		if (bufferingSize <= 1) LiveStreamingRemoteControl.getInstance().setPlayerModeIfSupported(1);
		else LiveStreamingRemoteControl.getInstance().setPlayerModeIfSupported(2);

		LiveStreamingRemoteControl.getInstance().start();

		// テンポラリディレクトリ設定
		String dirName = null;
		// The temp folder goes under the recording folder. If it cannot be created the temp
		// directory is set to null.
		String externalSdcardPath = getRecordDirectory();
		if (externalSdcardPath != null) {
			dirName = externalSdcardPath + "/" + "temp";
			File dir = new File(dirName);
			if (!dir.exists()) {
				if (!dir.mkdir())
					dirName = null;
			}
		}
		LiveStreamingRemoteControl.getInstance().setTmpDirectory(dirName);

		// Live mode needs the proxy. onCreate switches to thumbnail mode when the proxy is
		// missing, so mode 0 normally has it.
		if ((LiveStreamingRemoteControl.getInstance().isProxyEnabled()) && (mode == 0)) {
			// 指定バッファリング数を設定する
			LiveStreamingRemoteControl.getInstance().setBufferingNum(bufferingSize);
			// LivePreviewView生成
			videoView = null;
			// The old video view is terminated before a new one replaces the frame's children.
			LiveStreamingRemoteControl.getInstance().terminateVideoView();
			videoView = new LivePreviewView(this);
			FrameLayout vf = rootView.findViewById(R.id.videoframe);
			FrameLayout vf2 = rootView.findViewById(R.id.baseView);

			// LivePreviewView設定
			if (vf != null) {
				vf.removeAllViews();
				vf.addView(videoView);

				// Explicit sizes are applied only once the area has been measured. Until then
				// onWindowFocusChanged sizes the views.
				if ((videoWidth != 0) && (videoHeight != 0)) {
					FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(videoWidth, videoHeight);
					videoView.setLayoutParams(cl);
				}
				if ((videoWidth != 0) && (videoHeight != 0)) {
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(videoWidth, videoHeight);
					vf.setLayoutParams(fl);
				}
				if ((vf2 != null) && (videoWidth != 0) && (videoHeight != 0)) {
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(videoWidth, videoHeight);
					vf2.setLayoutParams(ll);
				}
			}
			if (videoView != null) {
				// Only model 86 gets touch handling and the cursor overlay.
				if (this.cameraModel == 86) {
					videoView.setOnTouchListener(new MainVideoTouchListener(this));
					addTouchFocusView();
				}
			}

			if (playlistUrl != null)
				LiveStreamingRemoteControl.getInstance().startStreaming(playlistUrl);
		} else if (mode == 1) {
			// バッファリング数を設定する
			LiveStreamingRemoteControl.getInstance().setThumbnailBufferingNum(bufferingSize);
			// スナップショットVIEWを利用した動画サムネイル画像受信の場合
			snapshotView = null;
			snapshotView = new ImageView(this);
			// A black background fills the frame around thumbnails that FIT_CENTER scales down.
			snapshotView.setBackgroundColor(0xff000000);    // A,R,G,B (黒)
			snapshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			FrameLayout vf = rootView.findViewById(R.id.videoframe);
			FrameLayout vf2 = rootView.findViewById(R.id.baseView);

			if (vf != null) {
				vf.removeAllViews();
				vf.addView(snapshotView);
				if ((videoWidth != 0) && (videoHeight != 0)) {
					FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(videoWidth, videoHeight, Gravity.TOP);
					snapshotView.setLayoutParams(cl);
				} else {
					FrameLayout.LayoutParams cl2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
					snapshotView.setLayoutParams(cl2);
				}

				if ((videoWidth != 0) && (videoHeight != 0)) {
					FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(videoWidth, videoHeight);
					vf.setLayoutParams(fl);
				}

				if ((vf2 != null) && (videoWidth != 0) && (videoHeight != 0)) {
					LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(videoWidth, videoHeight);
					vf2.setLayoutParams(ll);
				}
			}
			if (snapshotView != null) {
				if (this.cameraModel == 86) {
					snapshotView.setOnTouchListener(new MainSnapshotTouchListener(this));
					addTouchFocusView();
				}
			}
			if (playlistUrl != null)
				LiveStreamingRemoteControl.getInstance().startThumbnailStreaming(playlistUrl);
		}

		// ストリーム再生開始/表示開始
		if (LiveStreamingRemoteControl.getInstance().isProxyEnabled()) {
			AudioOutputSwitch audioSwitch = new AudioOutputSwitch();
			audioSwitch.setAudioEnabled(true);
		}
		LiveStreamingRemoteControl.getInstance().setPlayMode(1);

		// 録画状態通知リスナーの設定
		HeadsetEventHub.getInstance().addConnectedListener(headsetConnectedListener);
		HeadsetEventHub.getInstance().addDisconnectedListener(headsetDisconnectedListener);

		// 再生開始通知リスナーの設定
		LiveStreamingRemoteControl.getInstance().addThumbnailObserver(playbackListener);

		LiveStreamingRemoteControl.getInstance().addExceptionObserver(streamCallbackListener);

		//ストレージ状態通知リスナーの設定
		MediaStateHolder.getInstance().addListener(mediaListener);

		// エラーダイアログフラグ
		errorShown = false;
	}

	private void stopStreaming(int mode) {
		// Does nothing when the streaming control reports it is not ready.
		if (!LiveStreamingRemoteControl.getInstance().isReady()) return;

		// The live view is removed and terminated before playback stops.
		if ((LiveStreamingRemoteControl.getInstance().isProxyEnabled()) && (mode == 0)) {
			FrameLayout vf = rootView.findViewById(R.id.videoframe);
			if (vf != null)
				vf.removeAllViews();
			videoView = null;
			LiveStreamingRemoteControl.getInstance().terminateVideoView();
			touchFocusView = null;
		}

		// ストリーム再生停止/表示停止
		LiveStreamingRemoteControl.getInstance().setPlayMode(0);

		RemoteController.getInstance();

		if ((LiveStreamingRemoteControl.getInstance().isProxyEnabled()) && (mode == 0)) {

			if (playlistUrl != null)
				LiveStreamingRemoteControl.getInstance().stopStreaming();
		} else if (mode == 1) {
			// ストリーム再生停止/表示停止
			if (playlistUrl != null)
				LiveStreamingRemoteControl.getInstance().stopThumbnailStreaming();

			FrameLayout vf = rootView.findViewById(R.id.videoframe);
			if (vf != null)
				vf.removeAllViews();
			// ImageViewのメモリ解放
			Drawable d = snapshotView.getDrawable();
			if ((d != null) && (d instanceof BitmapDrawable)) {
				BitmapDrawable b = (BitmapDrawable) d;
				Bitmap bmap = b.getBitmap();
				if (bmap != null) {
					snapshotView.setImageDrawable(null);
					if (!bmap.isRecycled())
						bmap.recycle();
				}
			}
			snapshotView = null;

			videoMatrix = null;
			touchFocusView = null;
		}

		// 録画状態通知リスナーの設定停止
		HeadsetEventHub.getInstance().removeConnectedListener(headsetConnectedListener);
		HeadsetEventHub.getInstance().removeDisconnectedListener(headsetDisconnectedListener);

		// 再生開始通知リスナーの設定停止
		LiveStreamingRemoteControl.getInstance().removeThumbnailObserver(playbackListener);

		LiveStreamingRemoteControl.getInstance().removeExceptionObserver(streamCallbackListener);

		//ストレージ状態通知リスナーの設定停止
		MediaStateHolder.getInstance().removeListener(mediaListener);

		// ストリーミング停止
		LiveStreamingRemoteControl.getInstance().stop();

		LiveStreamingRemoteControl.getInstance().removeStateObserver(liveStreamStateListener);
	}

	final void toggleDeviceRecording() {
		// Clearing isPlayingSound lets the recording made now be played back by status 17. The
		// remaining time is also refreshed before the check.
		isPlayingSound = false;
		updateRemainingTime();

		RemoteController rc = RemoteController.getInstance();
		ImageView iv = rootView.findViewById(R.id.device_rec_icon);
		TextView tv = rootView.findViewById(R.id.rec_time);
		ImageView iv2 = rootView.findViewById(R.id.device_rec_indicate_icon);
		ImageButton ib1 = rootView.findViewById(R.id.rec_device_btn);
		ImageButton ib2 = rootView.findViewById(R.id.rec_device_pause_btn);
		String dirName = null;
		if ((rc != null) && (rc.isInitialized())) {
			// 録画中でなければ録画を開始する
			if (!rc.isRecording()) {
				// 録画場所を取得
				dirName = getRecordDirectory();
				// With no usable folder, a save error is shown and recording does not start.
				if (dirName == null) {
					showMessageDialog(R.string.MSG_MOBLE_SAVE_ERR);
				} else {
					// 空き容量チェック
					StatFs stat = new StatFs(dirName);
					long freeBytes = ((long) stat.getAvailableBlocks() * stat.getBlockSize());
					// Free space must be at least 104857600 bytes (100 MiB), the same reserve that
					// updateRemainingTime keeps.
					if (freeBytes < 104857600L) {
						showMessageDialog(R.string.MSG_MOBLE_CAPA_ERR);
					} else {
						// 録画開始
						rc.setRecordingDirectory(dirName);
						rc.beginRecording();

						iv.setVisibility(View.VISIBLE);
						if (ib1 != null) ib1.setVisibility(View.INVISIBLE);
						if (ib2 != null) ib2.setVisibility(View.VISIBLE);
						if (iv != null) iv.setVisibility(View.VISIBLE);
						if (tv != null) {
							tv.setText("0:00:00");
							tv.setVisibility(View.VISIBLE);
						}
						if (iv2 != null) iv2.setVisibility(View.VISIBLE);
					}
				}
			} else {
				rc.endRecording();
				if (ib1 != null) ib1.setVisibility(View.VISIBLE);
				if (ib2 != null) ib2.setVisibility(View.INVISIBLE);
				if (iv != null) iv.setVisibility(View.INVISIBLE);
				if (tv != null) tv.setVisibility(View.INVISIBLE);
				if (iv2 != null) iv2.setVisibility(View.INVISIBLE);
			}
		}
	}

	final void setTimerButtonIcon(int resId) {
		// Only timer_btn_0 and timer_btn_cancel are accepted. Any other id leaves the background
		// unchanged. Only timer_btn_0 adds a disabled state.
		int iconD = -1;
		int iconD2 = -1;

		switch (resId) {
			case R.drawable.timer_btn_0:
				iconD = R.drawable.timer_btn_0_disable;
				iconD2 = R.drawable.timer_btn_0_pressed;
				break;
			case R.drawable.timer_btn_cancel:
				iconD2 = R.drawable.timer_btn_cancel_pressed;
				break;
			default:
				return;
		}

		ImageButton ib = rootView.findViewById(R.id.timer_btn);
		if (ib != null) {
			StateListDrawable d = new StateListDrawable();
			d.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, getApplicationContext().getResources().getDrawable(iconD2));
			d.addState(new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled}, getApplicationContext().getResources().getDrawable(resId));
			if (iconD != -1)
				d.addState(new int[]{-android.R.attr.state_enabled}, getApplicationContext().getResources().getDrawable(iconD));
			// Before Jelly Bean only setBackgroundDrawable exists, so the API level picks the
			// setter.
			if (Build.VERSION_CODES.JELLY_BEAN > LiveStreamingRemoteControl.sdkVersion)
				ib.setBackgroundDrawable(d);
			else
				ib.setBackground(d);
		}
	}

	// カメラが録画・撮影中かチェック
	private boolean isRecordingActive() {
		// True for recording (1), command just sent (2) and still recording (3).
		boolean recording;
		if ((recStatus == 2) || (recStatus == 1) || (recStatus == 3))
			recording = true;
		else
			recording = false;
		return recording;
	}

	/**
	 * Added after the video view, so FrameLayout draws it on top. It takes the measured size when
	 * one is known.
	 */
	private void addTouchFocusView() {
		FrameLayout frame = rootView.findViewById(R.id.videoframe);
		touchFocusView = new CursorView(this);
		touchFocusView.setVisibility(View.VISIBLE);
		if ((videoWidth != 0) && (videoHeight != 0)) {
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(videoWidth, videoHeight);
			touchFocusView.setLayoutParams(fl);
		}
		frame.addView(touchFocusView);
	}

	/* 取り外し可能ストレージのパスを取得 */
	private static String findExternalStoragePath() {
		// Tries candidates in turn and takes the first one that exists, differs from the primary
		// path ignoring case, and has free space that is non-zero and not equal to the primary
		// storage's. For example, with 20 GB free on primary, a card with 8 GB free is taken,
		// while a path on the same filesystem reports the same 20 GB and is rejected. Returns null
		// when nothing qualifies.
		String removableStoragePath = null;

		String defaultStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs statfs = new StatFs(defaultStoragePath);
		long defaultStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();

		// 環境変数から取り外し可能ストレージを探す
		String storageStrArray[] = {"EXTERNAL_STORAGE", "EXTERNAL_STORAGE2", "EXTERNAL_ALT_STORAGE"};
		// First source: paths named by environment variables.
		for (int i = 0; i < storageStrArray.length; i++) {
			removableStoragePath = System.getenv(storageStrArray[i]);
			if (removableStoragePath != null) {
				File dummyFile = new File(removableStoragePath);
				if (!dummyFile.exists()) removableStoragePath = null;
				else if (removableStoragePath.compareToIgnoreCase(defaultStoragePath) != 0) {

					statfs = new StatFs(removableStoragePath);
					long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();

					if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
						break;
					} else {
						removableStoragePath = null;
					}
				}
			}
		}
		// On API 15 and later, mount points from vold.fstab come next, with the primary path
		// removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			List paths = getMountPoints();
			if (paths != null && !paths.isEmpty()) {
				paths.remove(defaultStoragePath);
				for (int i = 0; i < paths.size(); i++) {
					removableStoragePath = (String) paths.get(i);
					if (!new File(removableStoragePath).exists()) removableStoragePath = null;
					else if (removableStoragePath.compareToIgnoreCase(defaultStoragePath) != 0) {

						statfs = new StatFs(removableStoragePath);
						long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();

						if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
							break;
						} else {
							removableStoragePath = null;
						}
					}
				}
			}
			// Then a fixed list of /storage mount points.
			if (removableStoragePath == null) {
				// 既知のマウント先を順に調べる
				String[] fileStrArray = new String[]{
						"/storage/sdcard-disk0",
						"/storage/sdcard2",
						"/storage/sdcard-ext",
						"/storage/Ext_SD card",
						"/storage/external1",
						"/storage/external_sd",
						"/storage/extSdCard",
						"/storage/ext_card"
				};

				for (int i = 0; i < fileStrArray.length; i++) {
					removableStoragePath = fileStrArray[i];
					if (!new File(removableStoragePath).exists()) removableStoragePath = null;
					else if (removableStoragePath.compareToIgnoreCase(defaultStoragePath) != 0) {
						statfs = new StatFs(removableStoragePath);
						long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
						// 空き容量が0でなく内部ストレージと異なる場合に外部ストレージとみなす
						if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
							break;
						} else {
							removableStoragePath = null;
						}
					}
				}
			}
			// Then any /storage entry whose name contains "sdcard".
			if ((removableStoragePath == null) && (removableStoragePath == null)) {
				File filename = new File("/storage");
				if (filename.exists()) {
					String[] fileStrArray2 = filename.list();
					if (fileStrArray2 != null) {
						for (int i = 0; i < fileStrArray2.length; i++) {
							if (fileStrArray2[i].indexOf("sdcard") >= 0) {
								statfs = new StatFs("/storage/" + fileStrArray2[i]);
								long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
								if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
									removableStoragePath = "/storage/" + fileStrArray2[i];
									break;
								}
							}
						}
					}
				}
			}
		}
		// On every API level, the /mnt locations are tried next.
		if (removableStoragePath == null) {
			// 既知のマウント先を順に調べる
			String[] fileStrArray = new String[]{
					"/mnt/sdcard/sdcard-disk0",
					"/mnt/sdcard2",
					"/mnt/sdcard-ext",
					"/mnt/Ext_SD card",
					"/mnt/external1",
					"/mnt/sdcard/external_sd",
					"/mnt/extSdCard",
					"/mnt/ext_card",
					"/Removable/MicroSD"
			};

			for (int i = 0; i < fileStrArray.length; i++) {
				removableStoragePath = fileStrArray[i];
				if (!new File(removableStoragePath).exists()) removableStoragePath = null;
				else if (removableStoragePath.compareToIgnoreCase(defaultStoragePath) != 0) {
					statfs = new StatFs(removableStoragePath);
					long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
					// 空き容量が0でなく内部ストレージと異なる場合に外部ストレージとみなす
					if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
						break;
					} else {
						removableStoragePath = null;
					}
				}
			}
		}
		// Then any /mnt entry containing "sdcard".
		if (removableStoragePath == null) {
			File filename = new File("/mnt");
			if (filename.exists()) {
				String[] fileStrArray2 = filename.list();
				if (fileStrArray2 != null) {
					for (int i = 0; i < fileStrArray2.length; i++) {
						if (fileStrArray2[i].indexOf("sdcard") >= 0) {
							statfs = new StatFs("/mnt/" + fileStrArray2[i]);
							long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
							if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
								removableStoragePath = "/mnt/" + fileStrArray2[i];
								break;
							}
						}
					}
				}
			}
		}
		// Then "sdcard" entries inside the primary storage folder.
		if (removableStoragePath == null) {
			File filename = new File(defaultStoragePath);
			if (filename.exists()) {
				String[] fileStrArray2 = filename.list();
				if (fileStrArray2 != null) {
					for (int i = 0; i < fileStrArray2.length; i++) {
						if (fileStrArray2[i].indexOf("sdcard") >= 0) {
							statfs = new StatFs(defaultStoragePath + "/" + fileStrArray2[i]);
							long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
							if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
								removableStoragePath = defaultStoragePath + "/" + fileStrArray2[i];
								break;
							}
						}
					}
				}
			}
		}
		// Below API 15, vold.fstab is consulted only as the last source.
		if ((removableStoragePath == null) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
			List paths = getMountPoints();
			if (paths != null && !paths.isEmpty()) {
				paths.remove(defaultStoragePath);
				for (int i = 0; i < paths.size(); i++) {
					removableStoragePath = (String) paths.get(i);
					if (!new File(removableStoragePath).exists()) removableStoragePath = null;
					else if (removableStoragePath.compareToIgnoreCase(defaultStoragePath) != 0) {

						statfs = new StatFs(removableStoragePath);
						long removableStorageSize = (long) statfs.getBlockSize() * statfs.getAvailableBlocks();

						if ((removableStorageSize != 0) && (removableStorageSize != defaultStorageSize)) {
							break;
						} else {
							removableStoragePath = null;
						}
					}
				}
			}
		}
		return removableStoragePath;
	}

	static void clearSettingsOpening(MainActivity activity) {
		activity.settingsOpening = false;
	}

	// vold.fstabからSDカード系のマウント先を取得する
	private static List getMountPoints() {
		// Reads dev_mount and fuse_mount lines, turns tabs into spaces and splits on single
		// spaces. For a line such as "dev_mount sdcard /mnt/sdcard auto", the lowercased label
		// "sdcard" matches a keyword and "/mnt/sdcard" is added once. A missing file returns null.
		String fstabFile = "/system/etc/vold.fstab";
		List paths = new ArrayList();
		String keyword[] = {
				"sdcard",
				"ext_card"
		};

		Scanner scanner = null;
		try {
			scanner = new Scanner(new FileInputStream(new File(fstabFile)));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount") || line.startsWith("fuse_mount")) {
					String[] pattern = line.replaceAll("\t", " ").split(" ");
					if (pattern.length >= 2) {
						String mountPoint = pattern[1];
						mountPoint = mountPoint.toLowerCase(Locale.getDefault());
						int idx = 0;
						for (idx = 0; idx < keyword.length; idx++) {
							if (mountPoint.contains(keyword[idx])) {
								break;
							}
						}
						// キーワードを含むものだけを対象にする
						if (idx != keyword.length) {
							String mountPath = pattern[2];
							if (!paths.contains(mountPath)) {
								paths.add(mountPath);
							}
						}
					}
				}
			}
		} catch (FileNotFoundException fe) {
			return null;
		} finally {
			if (scanner != null)
				scanner.close();
		}
		return paths;
	}


	//録画用のフォルダを取得する(なければ作成する)
	private String getRecordDirectory() {
		// Uses the removable card if it is writable, otherwise primary external storage, and
		// appends a folder named after the app. mkdir creates only that last level, and a failure
		// returns null.
		String dirName = null;

		String externalSdcardPath = findExternalStoragePath();
		String storageDir = externalSdcardPath;
		String localAppName = getResources().getString(R.string.app_name);
		if (externalSdcardPath == null) {
			File externalStorage = Environment.getExternalStorageDirectory();
			if (externalStorage != null)
				storageDir = externalStorage.getAbsolutePath();
		} else {
			File testPath = new File(externalSdcardPath);
			if (!testPath.canWrite()) {
				// 書き込めない場合は標準の外部ストレージを使う
				File externalStorage = Environment.getExternalStorageDirectory();
				if (externalStorage != null)
					storageDir = externalStorage.getAbsolutePath();
			}
		}

		if (storageDir != null) {
			// Avoids a double slash when the storage path already ends in '/'.
			if (storageDir.charAt(storageDir.length() - 1) == '/')
				dirName = storageDir + localAppName;
			else
				dirName = storageDir + "/" + localAppName;

			File dir = new File(dirName);
			if (!dir.exists()) {
				if (!dir.mkdir())
					dirName = null;

			}
		}

		return dirName;
	}

	final void beginFinish() {
		// The finishing flag makes repeat calls do nothing. It also blocks new dialogs, and all
		// open ones are dismissed.
		if (finishing) return;

		finishing = true;

		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
			errorDialog = null;
		}

		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		//プログレスバー終了

		if (progressTask != null) {
			progressTask.cancel();
		}
		progressTask = null;

		if (bufferingTimer != null) {
			bufferingTimer.cancel();
		}
		bufferingTimer = null;
		View pb2 = rootView.findViewById(R.id.main_buffering_progress);
		if (pb2 != null) pb2.setVisibility(View.INVISIBLE);

		View pl = rootView.findViewById(R.id.main_wait_progress_layout);
		if (pl != null) pl.setVisibility(View.VISIBLE);

		// Shows the wait indicator. Shutdown runs in RemoteShutdownRunnable on a new thread, with
		// a Handler built on DeviceListLauncher, so the UI thread is not blocked.
		final Handler h2 = new Handler(new DeviceListLauncher(this));

		Runnable r = new RemoteShutdownRunnable(this, h2);

		new Thread(r).start();
	}

	// セルフタイマー動作中は操作ボタンを無効にする
	static void disableControlsForSelfTimer(MainActivity activity) {
		// Disables phone recording, sound, crop and touch-AE controls and dims the AE text. The
		// zero branch of status 30 turns the same set back on.
		ImageButton ib = activity.rootView.findViewById(R.id.rec_device_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.rec_device_pause_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.rec_device_pause_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.voice_control_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.touch_ae_down_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.touch_ae_up_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.crop_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.crop_middle_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.touch_ae_off_btn);
		if (ib != null) ib.setEnabled(false);
		ib = activity.rootView.findViewById(R.id.touch_ae_on_btn);
		if (ib != null) ib.setEnabled(false);
		Resources r = activity.getResources();
		TextView tv = activity.rootView.findViewById(R.id.touch_ae_auto);
		if (tv != null) tv.setTextColor(r.getColor(R.color.text_color_white_dis));
		tv = activity.rootView.findViewById(R.id.touch_ae_param);
		if (tv != null) tv.setTextColor(r.getColor(R.color.text_color_white_dis));
	}

	// スマホ内の録画可能時間を更新する
	final void updateRemainingTime() {
		// Uses the controller's save folder if there is one, otherwise the same choice as
		// getRecordDirectory without the app folder.
		TextView tv = rootView.findViewById(R.id.deviceinfo_time);
		String dirName = null;
		if (tv != null) {
			RemoteController rc = RemoteController.getInstance();
			if (rc != null)
				dirName = rc.getSaveDirectory();

			if (dirName == null) {
				dirName = findExternalStoragePath();
				if (dirName == null) {
					File externalStorage = Environment.getExternalStorageDirectory();
					if (externalStorage != null)
						dirName = externalStorage.getAbsolutePath();
				} else {
					File testPath = new File(dirName);
					if (!testPath.canWrite()) {
						// 書き込めない場合は標準の外部ストレージを使う
						File externalStorage = Environment.getExternalStorageDirectory();
						if (externalStorage != null)
							dirName = externalStorage.getAbsolutePath();
					}
				}
			}
			if (dirName != null) {
				StatFs stat = null;
				long freeBytes = 0;
				try {
					// StatFs can throw for a bad path. stat then stays null and the text is left
					// unchanged.
					stat = new StatFs(dirName);
					freeBytes = ((long) stat.getBlockSize() * stat.getAvailableBlocks());
				} catch (Exception e) {
					stat = null;
				}

				if (stat != null) {
					// 予備領域を除いた容量を録画秒数に換算する
					long remainingSeconds = (freeBytes < 104857600L ? 0L : freeBytes - 104857600L) / 187500L;
					int hours = (int) remainingSeconds / 3600;
					int minutes = (int) (remainingSeconds - hours * 3600) / 60;

					if (hours < 10) {
						tv.setText(String.format((Locale) null, " %dh%02dm", hours, minutes));
					} else {
						tv.setText(String.format((Locale) null, "%dh%02dm", hours, minutes));
					}

					// 録画中で容量不足時は停止する
					if (rc != null && rc.isRecording() && freeBytes < 104857600L) {
						if (returningFromSettings) {
							stopDeviceRecording(-1);
						} else {
							stopDeviceRecording(R.string.MSG_MOBLE_CAPA_ERR);
						}
					}
				}

			}
		}
	}

	/**
	 * Gives way to an error dialog and replaces an earlier disconnect or info dialog.
	 */
	private void showDisconnectConfirm() {
		if (finishing) return;

		if (errorDialog != null && errorDialog.isShowing()) return;

		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setMessage(R.string.MSG_MOBLE_SAVE_DISCONNECT);
		ab.setPositiveButton(R.string.STR_OK, new MainSaveDisconnectOkListener(this));
		ab.setNegativeButton(R.string.STR_CANCEL, new MainDialogEmptyOkListener(this));
		ab.setOnCancelListener(new MainDialogEmptyCancelListener(this));

		disconnectDialog = ab.create();
		disconnectDialog.show();
	}

	static void switchSoundOperation(MainActivity activity) {
		activity.toggleSoundOperation(true);
	}

	/**
	 * Must run after rootView is set. onActivityResult calls it again after inflating a new
	 * layout, because the new views have no listeners.
	 */
	private void setupControls() {
		// 録画開始ボタン（スマホ）
		ImageButton ib = rootView.findViewById(R.id.rec_device_btn);

		if (ib != null) {
			ib.setOnClickListener(new MainDeviceRecordClickListener(this));
			ib.setEnabled(true);
		}
		ib = rootView.findViewById(R.id.rec_device_pause_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainDeviceRecordPauseClickListener(this));
			ib.setEnabled(true);
		}

		ib = rootView.findViewById(R.id.rec_cam_btn);
		if (ib != null)
			ib.setOnClickListener(new MainCameraRecordClickListener(this));
		ib = rootView.findViewById(R.id.rec_cam_pause_btn);
		if (ib != null)
			ib.setOnClickListener(new MainCameraRecordPauseClickListener(this));

		ib = rootView.findViewById(R.id.zoom_t3_btn);
		if (ib != null)
			ib.setOnClickListener(new MainZoomT3ClickListener(this));

		ib = rootView.findViewById(R.id.zoom_t2_btn);
		if (ib != null)
			ib.setOnClickListener(new MainZoomT2ClickListener(this));

		ib = rootView.findViewById(R.id.zoom_t1_btn);
		if (ib != null)
			ib.setOnClickListener(new MainZoomT1ClickListener(this));

		ib = rootView.findViewById(R.id.zoom_w3_btn);
		if (ib != null)
			ib.setOnClickListener(new MainZoomW3ClickListener(this));

		ib = rootView.findViewById(R.id.zoom_w2_btn);
		if (ib != null)
			ib.setOnClickListener(new MainZoomW2ClickListener(this));

		ib = rootView.findViewById(R.id.zoom_w1_btn);
		if (ib != null)
			ib.setOnClickListener(new MainZoomW1ClickListener(this));

		// 切り取りボタン
		ib = rootView.findViewById(R.id.crop_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainCropClickListener(this));
			ib.setVisibility(!soundOperationActive ? View.VISIBLE : View.GONE);
			ib.setEnabled(true);
		}
		ib = rootView.findViewById(R.id.crop_middle_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainCropMiddleClickListener(this));
			ib.setVisibility(View.GONE);
			ib.setEnabled(true);
		}

		// ズームシーク
		SeekBar sb = rootView.findViewById(R.id.seekBar1);
		if (sb != null) {
			// The zoom bars are display only. They are disabled and capped at 10 to match the
			// status-4 mapping.
			sb.setMax(10);
			sb.setEnabled(false);
			sb.setVisibility(View.VISIBLE);
		}
		sb = rootView.findViewById(R.id.seekBar_W);
		if (sb != null) {
			sb.setMax(10);
			sb.setEnabled(false);
			sb.setVisibility(View.INVISIBLE);
		}
		sb = rootView.findViewById(R.id.seekBar_T);
		if (sb != null) {
			sb.setMax(10);
			sb.setEnabled(false);
			sb.setVisibility(View.INVISIBLE);
		}

		// 録画可能時間
		TextView tv = rootView.findViewById(R.id.camerainfo_time);
		if (tv != null) {
			// Placeholder text. It stays hidden until the first remaining-time report.
			tv.setText(" 0h00m");
			tv.setVisibility(View.INVISIBLE);
		}

		ib = rootView.findViewById(R.id.voice_control_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainVoiceControlClickListener(this));
			ib.setEnabled(true);
		}

		ib = rootView.findViewById(R.id.voice_control_on_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainVoiceControlOnClickListener(this));
			ib.setEnabled(true);
		}

		View voicecontrolView2 = rootView.findViewById(R.id.sound_operation_linearlayout_2);
		if (voicecontrolView2 != null) {
			voicecontrolView2.setOnTouchListener(new MainSoundOperation2TouchListener(this));
		}

		View voicecontrolView3 = rootView.findViewById(R.id.sound_operation_linearlayout_3);
		if (voicecontrolView3 != null) {
			voicecontrolView3.setOnTouchListener(new MainSoundOperation3TouchListener(this));
		}

		//サウンド動作中の設定表示・更新
		updateSoundOperationButtons();

		ProgressBar pb = rootView.findViewById(R.id.sound_level_bar);
		if (pb != null) {
			// Both sound bars start at soundLevelMax plus the saved level.
			pb.setMax(soundLevelMax);
			pb.setProgress(soundLevelMax + soundOperationState.level);
		}
		SeekBar sb2 = rootView.findViewById(R.id.sound_level_thumb);
		if (sb2 != null) {
			sb2.setMax(soundLevelMax);
			sb2.setProgress(soundLevelMax + soundOperationState.level);
			sb2.setOnSeekBarChangeListener(new MainSoundLevelSeekBarListener(this));
		}

		// タッチAE
		ib = rootView.findViewById(R.id.touch_ae_off_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainTouchAeEnableClickListener(this));
			ib.setEnabled(true);
		}
		ib = rootView.findViewById(R.id.touch_ae_on_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainTouchAeDisableClickListener(this));
			ib.setEnabled(true);
		}
		updateTouchAeVisibility();
		ib = rootView.findViewById(R.id.touch_ae_up_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainTouchAeUpClickListener(this));
			ib.setEnabled(true);
		}
		ib = rootView.findViewById(R.id.touch_ae_down_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainTouchAeDownClickListener(this));
			ib.setEnabled(true);
		}

		// 撮影ボタン
		ib = rootView.findViewById(R.id.photo_btn);
		if (ib != null)
			ib.setOnClickListener(new MainPhotoClickListener(this));

		// UIを更新
		updateRecordingButtons(false);

		// セルフタイマーボタン
		ib = rootView.findViewById(R.id.timer_btn);
		if (ib != null) {
			ib.setOnClickListener(new MainSelfTimerClickListener(this));
			// The timer button starts enabled, with the off icon and the state list that
			// setTimerButtonIcon builds.
			setSelfTimerEnabled(true);
			setTimerButtonIcon(R.drawable.timer_btn_0);
		}

		// セルフタイマーテキスト
		tv = rootView.findViewById(R.id.self_timer_count);
		if (tv != null)
			tv.setVisibility(View.INVISIBLE);

		// セルフタイマーアイコン
		ImageView iv = rootView.findViewById(R.id.self_timer_icon);
		if (iv != null)
			iv.setVisibility(View.INVISIBLE);
	}

	// サウンド動作ボタンの表示・アイコン更新
	final void updateSoundOperationButtons() {
		// A sound command is available only when the camera buttons it drives are enabled. A
		// button missing from the layout counts as enabled. Recording needs both the record and
		// pause buttons, and cropping needs both crop buttons.
		ImageButton cameraButton1 = rootView.findViewById(R.id.rec_cam_btn);
		ImageButton cameraButton2 = rootView.findViewById(R.id.rec_cam_pause_btn);
		ImageButton cameraButton3 = rootView.findViewById(R.id.photo_btn);
		ImageButton cameraButton4 = rootView.findViewById(R.id.crop_btn);
		ImageButton cameraButton5 = rootView.findViewById(R.id.crop_middle_btn);

		View v = null;
		TextView tv = null;

		boolean recCamRecEnabled = cameraButton1 != null ? cameraButton1.isEnabled() : true;
		if (recCamRecEnabled) {
			recCamRecEnabled = cameraButton2 != null ? cameraButton2.isEnabled() : true;
		}

		boolean recCamPhotoEnabled = cameraButton3 != null ? cameraButton3.isEnabled() : true;
		boolean recCropEnabled = cameraButton4 != null ? cameraButton4.isEnabled() : true;
		if (recCropEnabled) {
			recCropEnabled = cameraButton5 != null ? cameraButton5.isEnabled() : true;
		}

		// 1つ目
		tv = rootView.findViewById(R.id.sound_operation_contents_2);
		v = rootView.findViewById(R.id.sound_operation_linearlayout_2);
		if (tv != null) tv.setText(getCommandStringRes(soundOperation2));
		// Command 2, phone recording, is never disabled here. The tag set on each layout is read
		// back by executeSoundOperation.
		if ((soundOperation2 == 0 && !recCamRecEnabled) ||
				(soundOperation2 == 1 && !recCamPhotoEnabled) ||
				(soundOperation2 == 3 && !recCropEnabled)) {
			setSoundOperationStyle(false, 2);
			if (v != null) v.setTag(false);
		} else {
			setSoundOperationStyle(true, 2);
			if (v != null) v.setTag(true);
		}

		// 2つ目
		tv = rootView.findViewById(R.id.sound_operation_contents_3);
		v = rootView.findViewById(R.id.sound_operation_linearlayout_3);
		if (tv != null) tv.setText(getCommandStringRes(soundOperation3));
		if ((soundOperation3 == 0 && !recCamRecEnabled) ||
				(soundOperation3 == 1 && !recCamPhotoEnabled) ||
				(soundOperation3 == 3 && !recCropEnabled)) {
			setSoundOperationStyle(false, 3);
			if (v != null) v.setTag(false);
		} else {
			setSoundOperationStyle(true, 3);
			if (v != null) v.setTag(true);
		}
	}

	// 切り取り状態を切り替える
	final void toggleCropState() {
		// Flips crop state between 0 and 1. Any other state, or no controller, leaves
		// nextCropState at -1 and nothing is sent.
		int cropState = 0;
		int nextCropState = -1;

		RemoteController rc = RemoteController.getInstance();
		if ((rc != null) && (rc.isInitialized())) {
			cropState = rc.getCropState();
			switch (cropState) {
				case 0:
					nextCropState = 1;
					break;
				case 1:
					nextCropState = 0;
					break;
			}
		}
		if (nextCropState != -1) {
			rc.cropView(nextCropState);

			// Passing true for soundOperation disables both crop buttons until a status-5 report
			// brings the new state.
			updateCropButtons(cropState, true);
		}
	}

	// サウンド動作時のUIを更新
	private void updateControlPanel() {
		// Switches between the sound panel and the camera and device panels, then refreshes touch
		// AE and crop controls for the new mode.
		View llm_sound = rootView.findViewById(R.id.controlPannelItem_Sound);
		View llm_cam = rootView.findViewById(R.id.controlPannelItem_Cam);
		View llm_device = rootView.findViewById(R.id.controlPannelItem_Device);
		View llm_voiceControl_btn = rootView.findViewById(R.id.voice_control_on_btn);
		View llm_voiceControl_btn_on = rootView.findViewById(R.id.voice_control_btn);
		RemoteController rc = RemoteController.getInstance();

		if (llm_sound != null) llm_sound.setVisibility(soundOperationActive ? View.VISIBLE : View.GONE);
		if (llm_cam != null) llm_cam.setVisibility(!soundOperationActive ? View.VISIBLE : View.GONE);
		if (llm_cam != null) llm_device.setVisibility(!soundOperationActive ? View.VISIBLE : View.GONE);
		if (llm_voiceControl_btn != null)
			llm_voiceControl_btn.setVisibility(soundOperationActive ? View.VISIBLE : View.GONE);
		if (llm_voiceControl_btn_on != null)
			llm_voiceControl_btn_on.setVisibility(!soundOperationActive ? View.VISIBLE : View.GONE);

		//タッチAEの表示を切り替え
		updateTouchAeVisibility();

		// 切り取りボタンの表示・更新
		updateCropButtons(rc == null ? -1 : rc.getCropState(), false);
	}

	static void lockRecordingButtons(MainActivity activity) {
		activity.updateRecordingButtons(true);
	}

	// サウンドカウンタを非表示にする
	final void hideSoundCounter() {
		// The counter animation is stopped before its view is hidden.
		ImageView iv = rootView.findViewById(R.id.sound_detecting_counter_anm);
		TextView tv = rootView.findViewById(R.id.sound_detecting_counter);
		if (iv != null) {
			AnimationDrawable aniDrw = (AnimationDrawable) iv.getBackground();
			if (aniDrw != null) aniDrw.stop();
			iv.setVisibility(View.GONE);
		}
		if (tv != null)
			tv.setVisibility(View.GONE);
	}

	final void showErrorDialog(int res) {
		// The error dialog outranks the others, so any open dialog is dismissed first.
		if (finishing) return;

		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
			errorDialog = null;
		}

		if (disconnectDialog != null && disconnectDialog.isShowing()) {
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setMessage(res);
		ab.setPositiveButton(R.string.STR_OK, new MainErrorDialogOkListener(this));
		ab.setOnCancelListener(new MainErrorDialogCancelListener(this));

		errorDialog = ab.create();
		errorDialog.show();

		// After the dialog is shown, the controller is stopped on a new thread.
		new Thread(new RemoteControllerStopRunnable(this)).start();
	}

	protected final void handleExceptionMessage(Message msg) {
		// Reads the ExceptionType and ExceptionValue extras. Only type 1000 is handled: value 1
		// shows the capacity message and value 2 the temp error, once per errorShown cycle.
		Bundle b = msg.getData();
		int type = b.getInt("ExceptionType");
		int error = b.getInt("ExceptionValue");
		int errorMsg = -1;

		switch (type) {
			// 一時フォルダの容量不足
			case 1000:

				if (!errorShown) {
					errorShown = true;

					if (error == 1)
						errorMsg = R.string.MSG_MOBLE_STREAMING_CAPA_ERR;
					else if (error == 2)
						errorMsg = R.string.MSG_MOBLE_STREAMING_TMP_ERR;

					showErrorDialog(errorMsg);
				}
				break;
			default:
				break;
		}
	}

	final void setSelfTimerEnabled(boolean enabled) {
		// The disabled look uses half alpha (128 of 255) and the grey_dis text colour.
		int enableAlpha = enabled ? 255 : 128;
		int enableTextColor = enabled ? R.color.text_color_grey : R.color.text_color_grey_dis;
		ImageButton ib = rootView.findViewById(R.id.timer_btn);
		if (ib != null) ib.setEnabled(enabled);
		TextView tv = rootView.findViewById(R.id.self_timer_count);
		if (tv != null)
			tv.setTextColor(getResources().getColor(enableTextColor));
		ImageView iv = rootView.findViewById(R.id.self_timer_icon);
		if (iv != null)
			if (Build.VERSION_CODES.JELLY_BEAN > LiveStreamingRemoteControl.sdkVersion)
				iv.setAlpha(enableAlpha);
			else
				iv.setImageAlpha(enableAlpha);
	}

	final void showVoiceGuide() {
		// Follows the same priority as showMessageDialog and marks settingsOpening while the guide
		// is up.
		if (finishing) return;

		if (errorDialog != null && errorDialog.isShowing()) return;

		if (disconnectDialog != null && disconnectDialog.isShowing()) return;

		if (infoDialog != null && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}
		settingsOpening = true;


		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setPositiveButton(R.string.STR_OK, new MainVoiceGuideOkListener(this));
		ab.setOnCancelListener(new MainVoiceGuideCancelListener(this));
		ab.setMessage(R.string.MSG_VOICE_SET_GUIDE);

		infoDialog = ab.create();
		infoDialog.show();
	}

	protected final void updateTouchAeVisibility() {
		// Up, down, value and on are shown only with touch AE on; off and auto only with it off.
		// In sound operation all six are hidden.
		View v = rootView.findViewById(R.id.touch_ae_on_btn);
		if (v != null)
			v.setVisibility((!soundOperationActive) && (touchAeEnabled) ? View.VISIBLE : View.GONE);

		v = rootView.findViewById(R.id.touch_ae_up_btn);
		if (v != null)
			v.setVisibility((!soundOperationActive) && (touchAeEnabled) ? View.VISIBLE : View.GONE);

		v = rootView.findViewById(R.id.touch_ae_down_btn);
		if (v != null)
			v.setVisibility((!soundOperationActive) && (touchAeEnabled) ? View.VISIBLE : View.GONE);

		v = rootView.findViewById(R.id.touch_ae_param);
		if (v != null)
			v.setVisibility((!soundOperationActive) && (touchAeEnabled) ? View.VISIBLE : View.GONE);

		v = rootView.findViewById(R.id.touch_ae_off_btn);
		if (v != null)
			v.setVisibility((!soundOperationActive) && (!touchAeEnabled) ? View.VISIBLE : View.GONE);

		v = rootView.findViewById(R.id.touch_ae_auto);
		if (v != null)
			v.setVisibility(((soundOperationActive) || (touchAeEnabled)) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Disables every camera control at once while a sound-issued record command is pending.
	 */
	final void disableRecordingButtons() {
		// 撮影ボタン
		View v = rootView.findViewById(R.id.photo_btn);
		if (v != null)
			v.setEnabled(false);

		// セルフタイマーボタン
		setSelfTimerEnabled(false);

		// 切り取りボタン
		v = rootView.findViewById(R.id.crop_btn);
		if (v != null)
			v.setEnabled(false);

		v = rootView.findViewById(R.id.crop_middle_btn);
		if (v != null)
			v.setEnabled(false);

		// 録画ボタン
		ImageButton cameraButton2 = rootView.findViewById(R.id.rec_cam_btn);
		if (cameraButton2 != null)
			cameraButton2.setEnabled(false);

		ImageButton cameraButton3 = rootView.findViewById(R.id.rec_cam_pause_btn);
		if (cameraButton3 != null)
			cameraButton3.setEnabled(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is always consumed, so the default finish never runs. It is ignored while the timer
		// runs, asks for confirmation during phone recording, and otherwise starts beginFinish.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					// セルフタイマー動作中は無視する
					RemoteController rc = RemoteController.getInstance();
					if ((rc != null) && (rc.isTimerRunning())) return true;

					// スマホ内録画中は切断確認ダイアログを表示する
					if ((rc != null) && (rc.isRecording())) {
						showDisconnectConfirm();
					} else {
						beginFinish();
					}
					return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	protected final void updateTouchAeText() {
		// AE is kept in quarter steps. 2 shows "+0.5", 3 shows "+0.75" and -6 shows "-1.5": even
		// values use one decimal and odd values two. -100 leaves the text and buttons unchanged.
		TextView tv = rootView.findViewById(R.id.touch_ae_param);
		if (tv != null) {
			RemoteController rc = RemoteController.getInstance();
			if ((rc != null) && (rc.isInitialized())) {
				int aeParam = rc.getAeValue();
				if (aeParam != -100) {
					if (aeParam == 0)
						tv.setText(R.string.plus_minus_0);
					else if (aeParam > 0) {
						if ((aeParam % 2) == 0)
							tv.setText(String.format((Locale) null, "+%.1f", (aeParam / 4F)));
						else
							tv.setText(String.format((Locale) null, "+%.2f", (aeParam / 4F)));
					} else {
						if ((aeParam % 2) == 0)
							tv.setText(String.format((Locale) null, "%.1f", (aeParam / 4F)));
						else
							tv.setText(String.format((Locale) null, "%.2f", (aeParam / 4F)));
					}

					ImageButton ib = rootView.findViewById(R.id.touch_ae_down_btn);
					if (ib != null)
						ib.setEnabled(aeParam > minAeParam);

					ib = rootView.findViewById(R.id.touch_ae_up_btn);
					if (ib != null)
						ib.setEnabled(aeParam < maxAeParam);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles both request codes. The device-list result is only recorded here, and the next
		// onResume starts the stream.
		switch (requestCode) {
			case requestCodeDeviceList:
				deviceListResultReceived = true;

				// A cancelled list clears the received flag and sets firstLaunch, so the next
				// onResume reopens the list.
				if (resultCode == Activity.RESULT_CANCELED) {
					deviceListResultReceived = false;
					firstLaunch = true;
					break;
				}

				if (data == null) {
					firstLaunch = true;
					finish();
					break;
				}

				if (data != null) {
					int previousCameraModel = cameraModel;

					// The extras are read with no null checks, so a result without extras throws.
					friendlyName = data.getExtras().getString("FRIENDLY_NAME");
					playlistUrl = data.getExtras().getString("PLAYLIST_URL");
					webApiUrl = data.getExtras().getString("WEBAPI_URL");
					cameraModel = data.getExtras().getInt("CAMERA_MODEL");

					// The layout is rebuilt only when the model changes. Model 86 inflates its own
					// layout and the others reuse activity_main. The size is reset so the next
					// focus change measures it again.
					if (previousCameraModel != cameraModel) {
						if (cameraModel == 86) {
							LayoutInflater inf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							rootView = inf.inflate(R.layout.activity_main_86, null);
							setContentView(rootView);

							if (LiveStreamingRemoteControl.sdkVersion >= 11)
								getActionBar().setLogo(R.drawable.ic_launcher_86);
						} else {
							setContentView(R.layout.activity_main);

							rootView = this.findViewById(R.id.main_layout);

							if (LiveStreamingRemoteControl.sdkVersion >= 11)
								getActionBar().setLogo(R.drawable.ic_launcher);

						}
						videoWidth = 0;
						videoHeight = 0;
					}

					setupControls();
					updateControlPanel();

					setTitle(friendlyName);
					SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
					if (spf != null) {
						// The stored setting is a string: "0" gives 10, "1" gives 6, "3" gives 2,
						// "4" gives 1, and anything else, including the default "2", gives 3.
						int prefSel = Integer.parseInt(spf.getString("LC_PREFERENCE_BUFFERING_SIZESETTING", "2"));

						switch (prefSel) {
							case 0:
								bufferingSize = 10;
								break;

							case 1:
								bufferingSize = 6;
								break;

							case 3:
								bufferingSize = 2;
								break;

							case 4:
								bufferingSize = 1;
								break;

							default:
								bufferingSize = 3;
								break;
						}
						//ONの時1 サムネイルを使用
						thumbnailMode = spf.getBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", false) ? modeThumbnailPlayer : modeLivePlayer;

						soundOperation2 = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_2", -1);
						soundOperation3 = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_3", -1);
						soundOperationState.level = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_MAX", DetectionSettings.defaultLevel);
					}

					if (resultCode == Activity.RESULT_OK) {
						// RemoteControllerを起動する
						RemoteController rc = RemoteController.getInstance();
						if (rc != null) {
							// With RESULT_OK, the controller gets the new base URL and its
							// property sequence is reset.
							rc.setBaseUrl(webApiUrl);
							rc.resetPropSequence();
						}

						LiveStreamingRemoteControl.getInstance().isProxyEnabled();
					}

					// Per-session state is reset so nothing from the previous camera carries over.
					startingTime = -1;
					touchPoint.set(-1, -1);
					focusPoint.set(-1, -1);
					touchTimestamp = 0;
					touchTimestamp = 0;
					settingsOpening = false;
					recStatus = 0;
					selfTimerSetting = 0;
					isPlayingSound = false;
					recState = "Stby";
				}
				break;

			case requestCodePreference:
				if (resultCode == Activity.RESULT_OK) {
					SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
					if (spf != null) {
						int prefSel = Integer.parseInt(spf.getString("LC_PREFERENCE_BUFFERING_SIZESETTING", "2"));
						switch (prefSel) {
							case 0:
								bufferingSize = 10;
								break;

							case 1:
								bufferingSize = 6;
								break;

							case 3:
								bufferingSize = 2;
								break;

							case 4:
								bufferingSize = 1;
								break;

							default:
								bufferingSize = 3;
								break;
						}
						soundOperation2 = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_2", 0);
						soundOperation3 = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_3", 2);
						thumbnailMode = spf.getBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", false) ? modeThumbnailPlayer : modeLivePlayer;

						// 再生中のバッファリング設定を反映する
						if ((LiveStreamingRemoteControl.getInstance().isProxyEnabled()) && (thumbnailMode == modeLivePlayer))
							LiveStreamingRemoteControl.getInstance().setBufferingNum(bufferingSize);
						else if (thumbnailMode == modeThumbnailPlayer)
							LiveStreamingRemoteControl.getInstance().setThumbnailBufferingNum(bufferingSize);
					}

					// 設定画面で終了が選ばれた場合は終了処理を行う
					if (PreferenceActivity.alertShown) {
						beginFinish();
					}
					// Tells onResume that the settings returned normally, so it compares the saved
					// values instead of reopening settings.
					preferenceResultReceived = true;
					settingsOpening = false;
					updateSoundOperationButtons();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		rootView = this.findViewById(R.id.main_layout);
		cameraModel = 56;
		setTitle(" ");

		startupDone = false;

		//アクションバーのホームボタンを有効にする
		try {
			// getActionBar().setDisplayHomeAsUpEnabled(true) is called through reflection, and any
			// reflection failure is ignored.
			Object actionBarObj = getClass().getMethod("getActionBar").invoke(this);
			Class<?> klassActionBar = actionBarObj.getClass();
			Method method = klassActionBar.getMethod("setDisplayHomeAsUpEnabled", boolean.class);
			method.invoke(actionBarObj, new Boolean(true));
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}

		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		if (spf != null) {
			// The stored string is parsed as an integer. A non-numeric value throws
			// NumberFormatException.
			int bufferingSizeSetting = Integer.parseInt(spf.getString("LC_PREFERENCE_BUFFERING_SIZESETTING", "2"));

			switch (bufferingSizeSetting) {
				case 0:
					bufferingSize = 10;
					break;

				case 1:
					bufferingSize = 6;
					break;

				case 3:
					bufferingSize = 2;
					break;

				case 4:
					bufferingSize = 1;
					break;

				default:
					bufferingSize = 3;
					break;
			}
			//ONの時1 サムネイルを使用
			thumbnailMode = spf.getBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", false) ? modeThumbnailPlayer : modeLivePlayer;
			//ライブプレイヤーが使用できない場合はサムネイルを使用
			if (!LiveStreamingRemoteControl.getInstance().isProxyEnabled()) {
				thumbnailMode = modeThumbnailPlayer;
			}

			soundOperation2 = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_2", -1);
			soundOperation3 = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_3", -1);
			soundOperationState.level = spf.getInt("LC_PREFERENCE_SOUND_OPERATION_MAX", DetectionSettings.defaultLevel);

			// 現在の設定値を保存
			SharedPreferences.Editor editor = spf.edit();
			// The effective values are written back, so the settings screen shows what is in use.
			editor.putString("LC_PREFERENCE_BUFFERING_SIZESETTING", String.valueOf(bufferingSizeSetting)).commit();
			editor.putBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", thumbnailMode == modeThumbnailPlayer).commit();
			editor.putInt("LC_PREFERENCE_SOUND_OPERATION_2", soundOperation2).commit();
			editor.putInt("LC_PREFERENCE_SOUND_OPERATION_3", soundOperation3).commit();
			editor.putInt("LC_PREFERENCE_SOUND_OPERATION_MAX", soundOperationState.level).commit();
		}

		savedThumbnailMode = thumbnailMode;
		savedBufferingSize = bufferingSize;

		// The hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setupControls();
		updateRemainingTime();

		deviceStatusHandler = new Handler(new MainStatusCallback(this));
		streamStatusHandler = new Handler(new MainRecordingCallback(this));

		RemoteController rc = RemoteController.getInstance();
		if (rc != null) {
			// ハンドラを設定
			rc.addEventObserver(new MessageForwarder(deviceStatusHandler));
			rc.addErrorObserver(new MessageForwarder(streamStatusHandler));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Clears the static snapshot reference and releases the controller singleton.
		super.onDestroy();

		snapshotView = null;
		RemoteController.release();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings receives the camera state read from rec_cam_btn: hidden means "Rec", disabled
		// means "off", otherwise "Stby".
		int id = item.getItemId();
		Intent i;

		switch (id) {
			case R.id.MENU_SETTINGS:
				i = new Intent(getApplicationContext(), PreferenceActivity.class);
				i.putExtra("EXTRAS_ISONLY_THUMBNAILPLAYER", (!LiveStreamingRemoteControl.getInstance().isProxyEnabled()));
				ImageButton ib = rootView.findViewById(R.id.rec_cam_btn);
				i.putExtra("EXTRAS_CURRENT_REC_STATE_ON_CAM", (ib.getVisibility() == View.INVISIBLE) ? "Rec" : (!ib.isEnabled()) ? "off" : "Stby");
				i.putExtra("EXTRAS_FROM_BACKGROUND", false);
				i.putExtra("EXTRAS_STARTING_TIME", startingTime);
				i.putExtra("EXTRAS_CAMERA_MODEL", cameraModel);
				settingsOpening = true;
				startActivityForResult(i, requestCodePreference);

				// Set after launching, so the coming onPause keeps the stream and controller
				// running.
				returningFromSettings = true;
				return true;

			case android.R.id.home:
				// セルフタイマー動作中は無視する
				RemoteController rc = RemoteController.getInstance();
				if ((rc != null) && (rc.isTimerRunning())) break;

				// スマホ内録画中は切断確認ダイアログを表示する
				if ((rc != null) && (rc.isRecording())) {
					showDisconnectConfirm();
				} else {
					beginFinish();
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Cancels buffering progress. The controller and stream are torn down only when not going
		// to settings.
		windowFocused = false;

		//プログレスバー終了
		if (progressTask != null) {
			progressTask.cancel();
		}
		progressTask = null;

		if (bufferingTimer != null) {
			bufferingTimer.cancel();
		}
		bufferingTimer = null;
		View pb2 = rootView.findViewById(R.id.main_buffering_progress);
		if (pb2 != null) {
			pb2.setVisibility(View.INVISIBLE);
		}

		if (!returningFromSettings) {
			RemoteController rc = RemoteController.getInstance();
			if (rc != null) {
				rc.stopAll();
			}
			stopStreaming(thumbnailMode);
		}

		// Pairs with the registrations in onResume. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(batteryReceiver);        // バッテリー状態受信レシーバ
		unregisterReceiver(mediaEjectReceiver);

		// 画面の常時点灯を解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// This snapshot is what the next onResume compares against after settings.
		savedThumbnailMode = thumbnailMode;
		savedBufferingSize = bufferingSize;

		if ((errorDialog != null) && (errorDialog.isShowing())) {
			errorDialog.dismiss();
			errorDialog = null;
		}
		if ((disconnectDialog != null) && (disconnectDialog.isShowing())) {
			disconnectDialog.dismiss();
			disconnectDialog = null;
		}
		if ((infoDialog != null) && (infoDialog.isShowing())) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		LiveStreamingRemoteControl.getInstance().removePlayerInfoObserver(playerInfoListener);

		BatteryStatusHolder.getInstance().removeListener(powerListener);

		// Sound operation is stopped without a UI refresh (create false), except when going to
		// settings.
		if (!returningFromSettings && soundOperationActive) {
			// サウンド動作を中止する
			toggleSoundOperation(false);
		}

		if (selfTimerPopup != null && selfTimerPopup.isShowing()) {
			selfTimerPopup.dismiss();
		}
		selfTimerPopup = null;

		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Settings stay disabled while the self-timer runs.
		RemoteController rc = RemoteController.getInstance();
		boolean enabled = (rc == null) || (!rc.isTimerRunning());

		int idx, sz = menu.size();

		for (idx = 0; idx < sz; idx++) {
			MenuItem mi = menu.getItem(idx);

			if (mi.getItemId() == R.id.MENU_SETTINGS)
				mi.setEnabled(enabled);
		}

		return true;
	}

	@Override
	protected void onResume() {
		// Decides among three paths: open the device list, start streaming after a list result, or
		// finish a return from settings.
		super.onResume();

		Intent i;
		if (!returningFromSettings) {
			// Without a list result, a first launch opens the list. Otherwise the background error
			// is shown.
			if (!deviceListResultReceived) {
				if (firstLaunch) {
					i = new Intent(getApplicationContext(), DeviceListActivity.class);
					startActivityForResult(i, requestCodeDeviceList);
				} else {
					showErrorDialog(R.string.MSG_BACKGROUND_ROCK);
				}
			} else {
				// The flag is consumed, the stream starts in the saved mode and the phone
				// recording controls go back to idle.
				deviceListResultReceived = false;
				startStreaming(thumbnailMode);
				updateRemainingTime();
				// スマホ内録画ボタンを停止状態にする
				ImageView iv = rootView.findViewById(R.id.device_rec_icon);
				TextView tv = rootView.findViewById(R.id.rec_time);
				ImageView iv2 = rootView.findViewById(R.id.device_rec_indicate_icon);
				ImageButton ib1 = rootView.findViewById(R.id.rec_device_btn);
				ImageButton ib2 = rootView.findViewById(R.id.rec_device_pause_btn);
				if (ib1 != null) ib1.setVisibility(View.VISIBLE);
				if (ib2 != null) ib2.setVisibility(View.INVISIBLE);
				if (iv != null) iv.setVisibility(View.INVISIBLE);
				if (tv != null) tv.setVisibility(View.INVISIBLE);
				if (iv2 != null) iv2.setVisibility(View.INVISIBLE);
			}
		} else {
			// Back from settings but no preference result yet, so settings are opened again with
			// EXTRAS_FROM_BACKGROUND set.
			if (!preferenceResultReceived) {
				i = new Intent(getApplicationContext(), PreferenceActivity.class);
				i.putExtra("EXTRAS_ISONLY_THUMBNAILPLAYER", (!LiveStreamingRemoteControl.getInstance().isProxyEnabled()));
				i.putExtra("EXTRAS_FROM_BACKGROUND", true);
				ImageButton ib = rootView.findViewById(R.id.rec_cam_btn);
				i.putExtra("EXTRAS_CURRENT_REC_STATE_ON_CAM", (ib.getVisibility() == View.INVISIBLE) ? "Rec" : (!ib.isEnabled()) ? "off" : "Stby");
				i.putExtra("EXTRAS_STARTING_TIME", startingTime);
				i.putExtra("EXTRAS_CAMERA_MODEL", cameraModel);

				Uri uri = Uri.parse("preference://mainpreference");
				i.setData(uri);

				settingsOpening = true;
				startActivityForResult(i, requestCodePreference);

				returningFromSettings = true;
			} else {
				// A mode change stops the old mode's stream and starts the new one. A buffering
				// change alone restarts in the same mode.
				if (savedThumbnailMode != thumbnailMode) {
					RemoteController rc = RemoteController.getInstance();
					if (rc != null) {
						rc.stopAll();
					}
					startingTime = -1;
					stopStreaming(savedThumbnailMode);
					startStreaming(thumbnailMode);
					updateRemainingTime();
				} else if (savedBufferingSize != bufferingSize) {
					RemoteController rc = RemoteController.getInstance();
					if (rc != null) {
						rc.stopAll();
					}
					stopStreaming(thumbnailMode);
					startStreaming(thumbnailMode);
				}
				returningFromSettings = false;
			}
		}

		// These receivers are registered on every onResume and unregistered in onPause.
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryFilter);

		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addDataScheme("file");
		registerReceiver(mediaEjectReceiver, mediaFilter);

		// 画面を常時点灯にする
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// フラグをクリア
		errorDialog = null;
		disconnectDialog = null;
		infoDialog = null;
		finishing = false;
		preferenceResultReceived = false;

		BatteryStatusHolder.getInstance().addListener(powerListener);

		//再生時間制限のためのObserver
		LiveStreamingRemoteControl.getInstance().addPlayerInfoObserver(playerInfoListener);

		// After the first resume, a missing list result is treated as a return from the
		// background.
		if (firstLaunch)
			firstLaunch = false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	//映像表示領域のサイズが決まっていなければレイアウトを計算する
	@Override
	public void onWindowFocusChanged(boolean focus) {

		// The video area is measured only while its size is unknown, so this runs once per layout.
		windowFocused = focus;

		if ((videoWidth == 0) || (videoHeight == 0)) {
			View vf = rootView.findViewById(R.id.videoframe);
			Rect rcPlayer = new Rect();
			Rect rcBase = new Rect();

			View v = rootView.findViewById(R.id.playerbk_linearlayout);
			v.invalidate();
			v.getLocalVisibleRect(rcBase);
			int paddingY = v.getPaddingBottom();

			int baseWidth = rcBase.width();
			int baseHeight;

			vf.getLocalVisibleRect(rcPlayer);

			videoWidth = rcPlayer.width();
			videoHeight = rcPlayer.height();
			// The height is derived as 16:9 from the width. Width 1080 gives 1080 * 9 / 16 + 0.5 =
			// 608, and the minimum is 1.
			videoHeight = (int) (((videoWidth * 9.0f) / 16.0f) + 0.5);
			if (videoHeight <= 0) videoHeight = 1;

			// The container grows by the video height to hold the frame.
			baseHeight = rcBase.height() + videoHeight;

			FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(baseWidth, baseHeight);
			v.setLayoutParams(cl);

			if (videoView != null) {
				FrameLayout.LayoutParams cl2 = new FrameLayout.LayoutParams(videoWidth, videoHeight);
				videoView.setLayoutParams(cl2);
			}

			if (snapshotView != null) {
				FrameLayout.LayoutParams cl3 = new FrameLayout.LayoutParams(videoWidth, videoHeight, Gravity.TOP);
				snapshotView.setLayoutParams(cl3);
			}

			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(videoWidth, videoHeight);
			vf.setLayoutParams(fl);

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(videoWidth, videoHeight);
			rootView.findViewById(R.id.baseView).setLayoutParams(ll);

			// ズームボタンを残りの領域に収まる大きさにする
			Rect rcOpt = new Rect();
			LinearLayout rcInfo = rootView.findViewById(R.id.informationLinearLayout);
			LinearLayout dummyInfo = rootView.findViewById(R.id.zoom_w_btn_area);
			ImageButton dummyButton = rootView.findViewById(R.id.zoom_w3_btn);
			if (dummyButton != null) {
				dummyButton.getLocalVisibleRect(rcOpt);

				LinearLayout.LayoutParams dummyParam = (LinearLayout.LayoutParams) dummyButton.getLayoutParams();
				LinearLayout.LayoutParams dummyInfoParam = (LinearLayout.LayoutParams) dummyInfo.getLayoutParams();
				int rs = dummyInfoParam.rightMargin;
				// Each zoom group gets half the width minus four margins, and the height left
				// under the video. For example, width 1080 and margin 10 give 520.
				int scw = (videoWidth - (rs * 4)) / 2;
				int sch = baseHeight - (rcInfo.getHeight() + videoHeight + (rs * 2) + v.getPaddingBottom());

				// The size is fitted to the aspect of three buttons. Buttons 60x80 give bw 2.25,
				// and with 520x200 the ratio 2.6 is wider, so width becomes 450. Each button is
				// then 150x200.
				float bw = (rcOpt.width() * 3.0f) / rcOpt.height();
				if (((float) scw / sch) > bw)
					scw = (int) ((sch * bw) + 0.5);
				else
					sch = (int) ((scw / bw) + 0.5);

				dummyParam.width = scw / 3;
				dummyParam.height = sch;
				dummyButton.setLayoutParams(dummyParam);
				rootView.findViewById(R.id.zoom_w2_btn).setLayoutParams(dummyParam);
				rootView.findViewById(R.id.zoom_w1_btn).setLayoutParams(dummyParam);
				rootView.findViewById(R.id.zoom_t1_btn).setLayoutParams(dummyParam);
				rootView.findViewById(R.id.zoom_t2_btn).setLayoutParams(dummyParam);
				rootView.findViewById(R.id.zoom_t3_btn).setLayoutParams(dummyParam);
				dummyInfoParam.width = scw;
				dummyInfoParam.height = sch;
				dummyInfo.setLayoutParams(dummyInfoParam);
				rootView.findViewById(R.id.zoom_t_btn_area).setLayoutParams(dummyInfoParam);
			}

			View dummyLayout = rootView.findViewById(R.id.dummy_framelayout);
			// The dummy layout covers the container's height minus its bottom padding.
			LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(baseWidth, baseHeight - paddingY);
			dummyLayout.setLayoutParams(ll2);
		}
	}
}
