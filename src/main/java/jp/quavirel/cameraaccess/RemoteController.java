/*
 * Singleton that sends request URLs built on baseUrl through a native handle and reports results
 * to event and error observers as Message objects. Zoom and crop requests go into queues, each
 * guarded by its own lock, that timer tasks drain every 500 ms. Property polling starts on the
 * first-playlist notification and also runs every 500 ms. Photo and recording countdowns tick once
 * a second and share one timer slot, so only one runs at a time. stopAll cancels every timer and
 * releases the handle; release also tears down the playlist hook and libcurl and drops the
 * singleton.
 */
package jp.quavirel.cameraaccess;

import android.graphics.Point;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Observer;
import java.util.Timer;

public class RemoteController {
    static {
        /* libcurl */
		System.loadLibrary("curl");

        /* libstreaming */
        System.loadLibrary("streaming");
    }

	native void RemotecontrollerUnInitJNI(int handle);

	/**
	 * Sends one request URL over the given handle and returns the raw response bytes.
	 */
	native byte[] RemotecontrollerCommandJNI(int handle,
			String positionRequestUrl);

	native int RemotecontrollerInitJNI();

	native int InitLibCurlJNI();

	native void StartRecordingJNI();

	native void StopRecordingJNI();

	native boolean IsRecordingJNI();

	native void SetRecordingDirectoryJNI(String dir_path);

	native void StopStreamingJNI();

    native int SetFirstPlaylistNotifyJNI();

    native void UnsetFirstPlaylistNotifyJNI();

    native void UninitLibCurlJNI();

    /**
     * 0 means uninitialized; isInitialized tests this and uninit resets it.
     */
    int nativeHandle = 0;
    /**
     * Embedded in the getcurprop URL; uninit resets it to 0 without rebuilding propUrl.
     */
    int sequence = 0;
    PlainObservable eventObservers = new PlainObservable();

    String saveDirectory = null;

    private PlainObservable errorObservers = new PlainObservable();

    /**
     * (-1, -1) until the first touch; its monitor also guards aeValue.
     */
    public Point touchPosition = new Point(-1, -1);
    int aeValue = 0;

    /**
     * Reset to -1 by stopAll and read through getCropState.
     */
    int cropState = -1;

    String baseUrl;
    String propUrl;
    String zoomUrl;
    String cropUrl;
    String triggerUrl;
    StatusPollTask propTask;
    Timer propTimer;

    /**
     * cropInProgress lasts from a cropView request until notifyCropModeChanged or stopAll;
     * timerRunning marks a live photo or recording countdown.
     */
    boolean cropInProgress = false, timerRunning = false;

	ArrayList<String> cropQueue = new ArrayList<String>();
    /**
     * cropLock guards the crop queue and timer, zoomLock the zoom queue and timer, timerLock the
     * countdown in stopTimedRecording and stopAll, and playlistLock the property poller.
     */
    Object cropLock = new Object(), timerLock = new Object(), zoomLock = new Object(),
            playlistLock = new Object();
	CropQueueDrainTask cropTask;
	Timer cropTimer;

	Timer timer = null;
	CountdownTask timerTask = null;

	ArrayList<String> zoomQueue = new ArrayList<String>();
	ZoomQueueDrainTask zoomTask;
	Timer zoomTimer;
	/**
	 * Indexed 0 to 5 by driveLens: level 0 sends wide3 and level 5 sends tele3.
	 */
	private final static String[] zoomLevels = new String[] { "wide3",
			"wide2", "wide1", "tele1", "tele2", "tele3" };
	/**
	 * Indexed by sendRecCommand, so only 0, 1 and 2 are valid there.
	 */
	private final static String[] presetNames = new String[] { "ps0",
			"ps1", "ps2" };

	static RemoteController instance = null;

	private RemoteController() {
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Event 17, with the parameter string in obj.
     */
    private void notifyFinalizeRecording(String param) {
        Message msg = new Message();
        msg.what = 17;
        msg.obj = param;
        eventObservers.notifyObservers(msg);
    }

    /**
     * Re-creates the native handle on every call but starts the poller only when none exists; it
     * polls at once, then every 500 ms, with the current sequence in the URL.
     */
    private void notifyFirstPlaylist() {
        initNativeHandle();

        synchronized (playlistLock) {
            if (null == propTimer) {
                propUrl = baseUrl + "/getcurprop?seq=" + sequence;
                propTimer = new Timer();
                propTask = new StatusPollTask(this);
                propTimer.schedule(propTask, 0, 500);
            }
        }
    }

    /**
     * Event 18, with no payload.
     */
    private void notifyPlaylistDownload() {
    	Message msg = new Message();
        msg.what = 18;
        eventObservers.notifyObservers(msg);
    }

    /**********************************************************************
	 * Method : notifyRecorded Parameters: elapsedSeconds Return: 1 ... 1 時間以上
	 * 0 ... 1 時間未満
	 **********************************************************************/
    private int notifyRecorded(int elapsedSeconds) {
        Message msg = new Message();
        msg.what = 16;
        msg.arg1 = elapsedSeconds;
        eventObservers.notifyObservers(msg);

        if (3600 <= elapsedSeconds) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Error codes 1 and 4 to 8 map to what values 1 to 6; any other code, such as 2, is still
     * published, with the what of a freshly obtained Message, which is 0.
     */
    private void notifyStreamingError(int error) {
        Message msg = Message.obtain();
        switch (error) {
            case 1:
                msg.what = 1;
                break;

            case 4:
                msg.what = 2;
                break;

            case 5:
                msg.what = 3;
                break;

            case 6:
                msg.what = 4;
                break;

            case 7:
                msg.what = 5;
                break;

            case 8:
                msg.what = 6;
                break;

            default:

                break;
        }

        errorObservers.notifyObservers(msg);
    }

    /**********************************************************************
	 * Method : initNativeHandle Description: C言語のHandle値をセット.
	 **********************************************************************/
    synchronized private void initNativeHandle() {
        nativeHandle = RemotecontrollerInitJNI();
    }

    /**
     * Command senders share this object's monitor with initNativeHandle and uninit, so requests go
     * out one at a time and never overlap a handle change.
     */
    final synchronized byte[] sendZoomCommand() {
        return RemotecontrollerCommandJNI(nativeHandle, zoomUrl);
    }

    final synchronized byte[] queryTrigger() {
        return RemotecontrollerCommandJNI(nativeHandle, triggerUrl);
    }

    final synchronized byte[] queryProp() {
        return RemotecontrollerCommandJNI(nativeHandle, propUrl);
    }

    /**
     * Rebuilds propUrl so the next queryProp carries the new sequence; baseUrl must already be
     * set.
     */
    final void setPropSequence(int value) {
        sequence = value;
        propUrl = baseUrl + "/getcurprop?seq=" + sequence;
    }

    public final synchronized void resetPropSequence() {
        setPropSequence(0);
    }

    final synchronized byte[] sendCropCommand() {
        return RemotecontrollerCommandJNI(nativeHandle, cropUrl);
    }

    /**********************************************************************
	 * Method : sendExposure Parameters: x, y, adjustment Return: 応答結果
	 * Description: 露出指定コマンドを送信
	 **********************************************************************/
	final synchronized byte[] sendExposure(int x, int y, int adjustment) {
		// A null locale means the digits are not localized: x 120, y 80 and adjustment 2 give
		// baseUrl + /ae?xtgt=120&ytgt=80&s025=2.
		String exposureUrl = String.format(null, baseUrl + "/ae?xtgt=%d&ytgt=%d&s025=%d",
				new Object[] { x, y, adjustment });

		return RemotecontrollerCommandJNI(nativeHandle, exposureUrl);
    }

	final synchronized byte[] sendRecCommand(int i) {
		// An i outside 0 to 2 throws ArrayIndexOutOfBoundsException; 0 gives /rec?cmd=ps0.
		String recUrl = baseUrl + "/rec?cmd=" + presetNames[i];
		Log.v("RemoteController", recUrl);

		return RemotecontrollerCommandJNI(nativeHandle, recUrl);
	}

    /**
     * Unregisters the first-playlist notification, releases the handle and then shuts libcurl
     * down; the next getInstance builds and registers a fresh instance.
     */
    public static void release() {
        if (null != instance) {
            instance.UnsetFirstPlaylistNotifyJNI();

            instance.uninit();
            instance.UninitLibCurlJNI();

            instance = null;
        }
    }

    /**
     * Only the call that creates the instance registers the first-playlist notification and
     * initializes libcurl.
     */
    public static RemoteController getInstance() {
        if (null == instance) {
            instance = new RemoteController();

            instance.SetFirstPlaylistNotifyJNI();
            instance.InitLibCurlJNI();
        }

        return instance;
    }

    /**********************************************************************
	 * Method : triggerRecording Description: 録画トリガコマンドの送信
	 **********************************************************************/
    public final void triggerRecording() {
    	// The URL is written before the thread starts; queryTrigger sends whatever triggerUrl
    	// holds when it runs.
    	triggerUrl = baseUrl + "/rec?cmd=trig";
        new Thread(new TriggerRequestTask(this)).start();
    }

    /**
     * Does nothing unless a countdown is live. Otherwise it cancels the countdown, clears the
     * timer slot and publishes event 30 with arg1 -1 and arg2 1 for mode 1, or arg2 0 for any
     * other mode.
     */
    public final void stopTimedRecording() {
        synchronized (timerLock) {
            if (timerRunning && null != timer && null != timerTask) {
                timerTask.cancel();
                timer.cancel();

                // Mode 0 is the photo countdown and mode 1 the recording countdown; cancelling mode
                // 0 also sends command 0.
                int start = timerTask.getMode();

                if (0 == start) {
                    new RequestThread(this, 0).start();
                }

                timerTask = null;
                timer = null;
                timerRunning = false;

                Message message = Message.obtain();
                message.what = 30;
                message.arg1 = -1;
                message.arg2 = (1 == start) ? 1 : 0;
                eventObservers.notifyObservers(message);
            }
        }
    }

    public final void takePhoto() {
        new RequestThread(this, 2).start();
    }

    public final boolean isTimerRunning() {
        return timerRunning;
    }

    /**********************************************************************
	 * Method : cropView Parameters: mode Return: 0 ... 成功 -2 ... 不正なモード
	 * Description: 切り抜き＆動画切り替えコマンドの送信
	 **********************************************************************/
	public final int cropView(int mode) {
		int result;
        if (mode == 1 || mode == 0) {
		    String uri;
		    if (mode == 1) {
		        uri = baseUrl + "/crop?set=middle";
		    } else {
		        uri = baseUrl + "/crop?set=wide";
		    }

		    synchronized (cropLock) {
		        cropInProgress = true;
		        cropQueue.add(uri);

                if (cropTimer == null) {
                    if (cropQueue.size() > 1) {
                        cropQueue.clear();
                        cropQueue.add(uri);
                    }

                    cropTimer = new Timer();
                    cropTask = new CropQueueDrainTask(this);
                    cropTimer.schedule(cropTask, 0, 500);
                }
            }
            result = 0;
        } else {
            result = -2;
        }

        return result;
    }

    public final boolean isCropInProgress() {
        return cropInProgress;
    }

    /**
     * StatusPollTask calls this when the camera reports a new crop mode: the requested crop has
     * taken effect.
     */
    final void notifyCropModeChanged() {
        synchronized (cropLock) {
            cropInProgress = false;
        }
    }

    /**
     * CountdownTask calls this, holding timerLock, after its last tick.
     */
    final void onCountdownFinished() {
        // Clears the countdown slot so that startPhotoTimer or startRecordingTimer can start
        // again.
        if (null != timer) {
            timer.cancel();
        }
        timer = null;
        timerTask = null;
        timerRunning = false;
    }

    /**********************************************************************
	 * Method : driveLens Parameters: int level レベル Return: 0 ... 成功 -2 ... 範囲外
	 * Description: ズーム処理コマンドの送信
	 **********************************************************************/
	public final int driveLens(int level) {
        int result;
		if (!((level < 0) || (level > 5))) {
			String uri = baseUrl + "/drivelens?zoom=" + zoomLevels[level];
			synchronized (zoomLock) {
				zoomQueue.add(uri);

				if (null == zoomTimer) {
					if (zoomQueue.size() > 1) {
						zoomQueue.clear();
						zoomQueue.add(uri);
					}

					zoomTimer = new Timer();
					zoomTask = new ZoomQueueDrainTask(this);
					zoomTimer.schedule(zoomTask, 0, 500);
				}
			}

			result = 0;
		} else {
			result = -2;
		}

		return result;
	}

    /**
     * Afterwards isInitialized is false and the poll sequence restarts at 0.
     */
    public final synchronized void uninit() {
        RemotecontrollerUnInitJNI(nativeHandle);

        nativeHandle = 0;
        sequence = 0;
    }

    /**
     * Clearing both references lets a later notifyFirstPlaylist start polling again.
     */
    public final void cancelPropPolling() {
        synchronized (playlistLock) {
            if (null != propTimer) {
                propTask.cancel();
                propTimer.cancel();

                propTask = null;
                propTimer = null;
            }
        }
    }

    public final boolean isInitialized() {
        return nativeHandle != 0;
    }

    /**
     * Cancels the countdown, zoom, crop and property timers in that order and releases the native
     * handle only after them. A mode 0 countdown cancelled here sends rec preset ps0 synchronously
     * on the caller's thread and logs the reply as UTF-8; no event 30 is published.
     */
    public final void stopAll() {
        byte[] buf = null;
        // キャプチャリング用タイマー停止
        synchronized (timerLock) {
            if (timerRunning && null != timer && null != timerTask) {
                timerTask.cancel();
                timer.cancel();

                int start = timerTask.getMode();
                if (0 == start) {
                    buf = sendRecCommand(0);
                }

                timerTask = null;
                timer = null;
                timerRunning = false;

                if (null != buf) {
                    try {
                        Log.v("RemoteController", new String(buf, "UTF-8"));
                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        synchronized (zoomLock) {
            // ズーム停止
            if (null != zoomTimer) {
                zoomTask.cancel();
                zoomTimer.cancel();

                zoomTask = null;
                zoomTimer = null;

                zoomQueue.clear();
            }
        }

        synchronized (cropLock) {
            // Cleared even when no crop timer is running.
            cropInProgress = false;

            if (null != cropTimer) {
                cropTask.cancel();
                cropTimer.cancel();

                cropTask = null;
                cropTimer = null;

                cropQueue.clear();
            }
        }

        cancelPropPolling();
        uninit();

        cropState = -1;
    }

	/**
	 * Starts a mode 0 countdown task that ticks at once and then every 1000 ms.
	 */
	public final void startPhotoTimer(int total) {
		// Ignored while either countdown is running; 0 takes the photo at once without starting a
		// timer.
		if (timerRunning) {
			return;
		}

		// 0 秒の場合は即座に停止コマンドを送信する
		if (total == 0) {
			takePhoto();
		} else {
			timerRunning = true;

			timer = new Timer();
			timerTask = new CountdownTask(this, 0, total);
			timer.schedule(timerTask, 0, 1000);
		}
    }

	/**
	 * Same gate as startPhotoTimer, but with mode 1; zero seconds triggers recording at once.
	 */
	public final void startRecordingTimer(int total) {
		if (timerRunning) {
			return;
		}

		// 0 秒の場合は即座にトリガを送信する
		if (total == 0) {
			triggerRecording();
		} else {
			timerRunning = true;

			timer = new Timer();
			timerTask = new CountdownTask(this, 1, total);
			timer.schedule(timerTask, 0, 1000);
		}
    }

    public final void addEventObserver(Observer proxyEventObserver) {
        eventObservers.addObserver(proxyEventObserver);
    }

    /**
     * Kept for getSaveDirectory before the native recorder is told.
     */
    public final void setRecordingDirectory(String dir_path) {
        saveDirectory = dir_path;

        SetRecordingDirectoryJNI(dir_path);
    }

	public final void removeEventObserver(Observer proxyEventObserver) {
        eventObservers.deleteObserver(proxyEventObserver);
    }

	public final void stopStreaming() {
		StopStreamingJNI();
    }

	public final void beginRecording() {
		StartRecordingJNI();
    }

    public final void endRecording() {
        StopRecordingJNI();
    }

    public final boolean isRecording() {
        return IsRecordingJNI();
    }

	public final String getSaveDirectory() {
        return saveDirectory;
    }

	/**
	 * Reports streaming error code 4, which notifyStreamingError publishes as what 2.
	 */
	public final void reportStreamError() {
		notifyStreamingError(4);
    }

    public final void addErrorObserver(Observer proxyErrorObserver) {
        errorObservers.addObserver(proxyErrorObserver);
    }

	public final int getCropState() {
        return cropState;
    }

	public final void removeErrorObserver(Observer proxyErrorObserver) {
        errorObservers.deleteObserver(proxyErrorObserver);
    }

    public final void setTouchPosition(int x, int y) {
    	// touchPosition also guards aeValue, and the point is written before the request thread
    	// starts.
    	synchronized (touchPosition) {
			touchPosition.x = x;
			touchPosition.y = y;
		}

        (new Thread(new PositionRequestTask(this))).start();
    }

	public final void setAeValue(int value) {
    	synchronized (touchPosition) {
    		aeValue = value;
    	}
    }

	/**
	 * Reads under touchPosition's monitor, the same one setAeValue writes under.
	 */
	public final int getAeValue() {
		int result = 0;

		synchronized (touchPosition) {
			result = aeValue;
		}

		return result;
    }
}
