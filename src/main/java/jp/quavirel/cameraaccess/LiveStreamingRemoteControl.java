/*
 * Singleton front for the native thumbnail player and, when its libraries load, the native proxy
 * player. The static initializer loads the libraries and sets useProxy, which decides whether
 * start() and stop() also drive the proxy's Init, Start, Stop and Fin. Static notify methods act
 * on the singleton: they cache state, position and video size for the getters and publish to the
 * observer lists. initVideoView and terminateVideoView wait on lock until
 * notifyEnableVideoCompletion reports the enable result.
 */
package jp.quavirel.cameraaccess;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.Surface;

import java.io.File;
import java.util.Observer;

/**
 * 【クラス概要】
 * ProxyPlayer，もしくは，ThumbnailPlayerを管理するクラス．
 * JNI関数の呼び出しと，そのコールバックの受付を行う．
 */
public class LiveStreamingRemoteControl {

	/**
	 * Volatile, so the double-checked locking in getInstance never hands out a half-built
	 * instance; the notify methods read it directly and never create it.
	 */
	static volatile LiveStreamingRemoteControl instance = null;
	private boolean started = false;
	/**
	 * Static init flag: 0 after a successful initialization in start(), -1 otherwise;
	 * isInitialized tests for 0.
	 */
	private static int state = -1;
	private static boolean useProxy = false;

	/**
	 * 10 MiB (10,485,760 bytes), the smallest amount of free space accepted for the thumbnail
	 * player's temporary directory.
	 */
	private final static int THUMBNAIL_PLAYER_TMP_SIZE_MIN = 1024 * 1024 * 10;

	public static int sdkVersion = -1;
	private static int playMode = 0;

	public static String thumbnailRotationKey = "UPDATE_TUMB_PLAYER_ROTATION";

	static {
		// This local copy shadows the static field, which is set only at the end of the block.
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		// The proxy is only tried on ICE_CREAM_SANDWICH and later.
		if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			useProxy = false;
		} else {
			useProxy = true;
		}

		// Load MP4 Merge library(libmp4merge.so).
		System.loadLibrary("mp4merge");

		// Load the library(libpx_MP4Seeker.so).
		System.loadLibrary("px_MP4Seeker");

        // Load the library(libcurl.so).
        System.loadLibrary("curl");

		// Load the library(libstreaming.so).
		System.loadLibrary("streaming");

		// Load the library(libthumbnailplayer.so).
		System.loadLibrary("thumbnailplayer");

		// The proxy libraries are optional: a link failure here turns useProxy off instead of
		// failing class loading, whereas a failure in any earlier loadLibrary propagates.
		if(useProxy) {
	        // Load the library(libpxproxy.so).
	        try {
	            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                System.loadLibrary("pxproxy_42");
	            } else {
	                System.loadLibrary("pxproxy_40");
	            }

	            System.loadLibrary("pxplayer");
	        }
	        catch (UnsatisfiedLinkError ule) {
	            useProxy = false;
	        }
		}

		LiveStreamingRemoteControl.sdkVersion = sdkVersion;
	}

	private PlainObservable exceptionObservers = new PlainObservable();
	private PlainObservable stateObservers = new PlainObservable();
	private PlainObservable playerInfoObservers = new PlainObservable();
	private PlainObservable thumbnailObservers = new PlainObservable();

	public static LiveStreamingRemoteControl getInstance() {
		if (null == instance) {
			synchronized (LiveStreamingRemoteControl.class) {
				if (null == instance) {
					instance = new LiveStreamingRemoteControl();
				}
			}
		}

		return instance;
	}

	private native int IniThumbnailPlayer();

	private native int FinishThumbnailPlayer();

	private native int StartThumbnailPlayStreaming(String newURL);

	private native int StopThumbnailPlayStreaming();

	private native int SetThumbnailPlayerTmpDirectory(String tmp_dir);

	private native void SetThumbnailPlayerBufferingNum(int buffering_num);

	private native void SetLiveStreamingBufferingNum(int buffering_num);

	private native int Init();
	private native int Fin();

	private native int Start();
	private native int Stop();

	private native int StartPlayStreaming(String newURL);

	private native int StopPlayStreaming();

	public native int SetAudioDeviceCapabilities(int sample_rate, int buf_size);
	public native int GetAudioOutputStreamType();
	private native int EnableAudio(int audio_state);

	public native boolean IsOMXCodecMode();
	public native int EnableVideo(int video_state);
	public native int EnableVideoWithSurface(int video_state);

    private native int VideoViewSurfaceInit(int width, int height, boolean flg);
	private native int VideoViewSurfaceTerm();
	private native int VideoViewSurfaceResize(
			int viewPositionX, int viewPositionY, int viewSizeX, int viewSizeY);

	public static void resizeVideoView(int viewPositionX, int viewPositionY, int viewSizeX,
			int viewSizeY) {
	    getInstance().VideoViewSurfaceResize(viewPositionX,
	    		viewPositionY, viewSizeX, viewSizeY);
	}

	public static void setPlayMode(int playMode) {
		LiveStreamingRemoteControl.playMode = playMode;
	}

	public static boolean isInitialized() {
		return state == 0;
	}

	public static boolean isProxyEnabled() {
		return useProxy;
	}

	/**
	 * True only when the singleton exists, initialization succeeded, start() completed and play
	 * mode 1 was set.
	 */
	public static boolean isReady() {
		return null != instance && isInitialized() && instance.started
				&& playMode == 1;
	}

	/**
	 * Free bytes come from getAvailableBytes, which returns 0 for an unreadable path, and must
	 * reach 10 MiB; on a shortage, exception (1000, 1) is published before returning false.
	 */
	private boolean isAvailableTempDirectoryForThumbnailPlayer(String path) {
		boolean flg = THUMBNAIL_PLAYER_TMP_SIZE_MIN <= getAvailableBytes(path);
		if (!flg) {
			notifyException(1000, 1);
		}

		return flg;
	}

	/**
	 * Builds a MINI_KIND video thumbnail, publishes it together with the rotation in one Bundle,
	 * then deletes the file; the bitmap is null if the file cannot be decoded.
	 */
	private void notifyThumbnailPlayerFilePath(String file_path, int rotation) {

		// create a thumbnail from the temporary file and transfer it to Thumbnail View
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file_path,
				MediaStore.Images.Thumbnails.MINI_KIND);

		Bundle bundle = new Bundle();
		bundle.putParcelable(
				"UPDATE_TUMB_PLAYER", bitmap);

		bundle.putInt(thumbnailRotationKey, rotation);
		thumbnailObservers.notifyObservers(bundle);

		File tmp = new File(file_path);
		tmp.delete();
	}

	/**
	 * Error 3 becomes exception (1000, 2) and error 2 becomes (1000, 1), the same pair the
	 * free-space check uses; any other value publishes nothing.
	 */
	private void notifyThumbnailPlayerError(int error) {
		if (error == 3) {
			notifyException(1000, 2);
		} else if (error == 2) {
			notifyException(1000, 1);
		}
	}

	/**
	 * Publishes the pair under ExceptionType and ExceptionValue to the exception observers; the
	 * singleton must already exist.
	 */
	public static void notifyException(int type, int value) {
		final LiveStreamingRemoteControl instance = LiveStreamingRemoteControl.instance;
		Bundle bundle = new Bundle();
		bundle.putInt("ExceptionType", type);
		bundle.putInt("ExceptionValue", value);

		instance.exceptionObservers.notifyObservers(bundle);
	}

	// varibales for video settings
	private Surface mVideoViewSurface = null;
	private Object lock = new Object();
	private boolean enableVideoDone = false;
	private int videoWidth = 0;
	private int videoHeight = 0;

	/**
	 * A zero width or height keeps the stored size and, outside OMX codec mode, disables video.
	 * Otherwise observers hear only about a real change: 1280x720 reported twice updates the
	 * fields and notifies once.
	 */
	public static void notifyChangedVideoResolution(int width, int height) {
		final LiveStreamingRemoteControl instance = LiveStreamingRemoteControl.instance;
		if (0 == width || 0 == height) {
			if (!instance.IsOMXCodecMode())
				instance.EnableVideo(0);
			return;
		}

		if (width != instance.videoWidth || height != instance.videoHeight) {
			instance.videoWidth = width;
			instance.videoHeight = height;

			// notify to UI layer
			if (null != instance.videoResolutionObservers) {
				instance.videoResolutionObservers.notifyObservers();
			}
		}
	}

	private PlainObservable videoResolutionObservers = new PlainObservable();

	/**
	 * Any non-zero status marks video as enabled and zero as disabled; notifyAll under lock wakes
	 * a thread waiting in initVideoView or terminateVideoView.
	 */
	public static void notifyEnableVideoCompletion(int status) {
		final LiveStreamingRemoteControl instance = LiveStreamingRemoteControl.instance;

		synchronized (instance.lock) {
			instance.enableVideoDone = (0 != status);
			instance.lock.notifyAll();
		}
	}

	/**
	 * In OMX codec mode, video is enabled with the saved surface and the thread waits until
	 * enableVideoDone is set; lock.wait releases the monitor so the completion callback can enter,
	 * and interrupts are swallowed. The return value is the enable call's result. Other modes size
	 * the native surface from the last reported resolution, which is 0x0 before any report.
	 */
	public final int initVideoView(Surface surface) {

		int ret;

		synchronized (lock) {
			// save surface
			mVideoViewSurface = surface;

			if (this.IsOMXCodecMode()) {
				// for OMXCodec configuration
				ret = EnableVideoWithSurface(1);

				// this condition prevents error when this thread is interrupted.
				while (!enableVideoDone) {
					try {
						lock.wait();
					} catch (InterruptedException ignored) {
					}
				}
			} else {
				ret = VideoViewSurfaceInit(videoWidth, videoHeight, false);
			}
		}

		return ret;
	}

	/**
	 * Mirrors initVideoView: OMX mode drops the surface, disables video and waits until
	 * enableVideoDone turns false; other modes terminate the native surface first and only then
	 * drop the reference.
	 */
	public final int terminateVideoView() {

		int ret;

		synchronized (lock) {
			if (this.IsOMXCodecMode()) {
				mVideoViewSurface = null;

				// for OMXCodec configuration
				ret = EnableVideoWithSurface(0);

				// this condition prevents error when this thread is interrupted.
				while (enableVideoDone) {
					try {
						lock.wait();
					} catch (InterruptedException ignored) {
					}
				}
			} else {
				ret = VideoViewSurfaceTerm();

				mVideoViewSurface = null;
			}
		}

		return ret;
	}

	/**
	 * Type 10 must carry a Long status, which becomes the cached playback position; every type,
	 * including unknown ones, is then published under UPDATE_PLAYER_INFO.
	 */
	public static void notifyPlayerInfoUpdate(int updateType, Object status,
			Object desc) {
		final LiveStreamingRemoteControl instance = LiveStreamingRemoteControl.instance;
		switch (updateType) {
		// playback position update
		case 10:
			instance.playbackPosition = (Long)status;
			break;

		default:
			// do nothing
			break;
		}

		Bundle bundle = new Bundle();
		bundle.putInt("UPDATE_PLAYER_INFO", updateType);
		instance.playerInfoObservers.notifyObservers(bundle);
	}

	public static void notifyPlayerStateUpdate(int playerState) {
		final LiveStreamingRemoteControl instance = LiveStreamingRemoteControl.instance;
		// notify to UI layer
		instance.playerState = playerState;

		if (null != instance.stateObservers) {
			instance.stateObservers.notifyObservers();
		}
	}

	public static void notifyTerminateRequestReply() {
	}

	public static void setCoreThreadPriority(int tid, int priority) {
		android.os.Process.setThreadPriority(tid, priority);
	}

	public final void addExceptionObserver(Observer observer) {
		synchronized (exceptionObservers) {
			exceptionObservers.addObserver(observer);
		}
	}

	/**
	 * The path is kept for getTmpDirectory before it is passed to native code, so the getter
	 * returns it even if the native call fails.
	 */
	public final int setTmpDirectory(String tmp_dir) {
		tmpDirectory = tmp_dir;
		return SetThumbnailPlayerTmpDirectory(tmp_dir);
	}

	public final void setBufferingNum(int buffering_num) {
		SetLiveStreamingBufferingNum(buffering_num);
	}

	public final void removeExceptionObserver(Observer observer) {
		exceptionObservers.deleteObserver(observer);
	}

	public final int startThumbnailStreaming(String newURL) {
		return StartThumbnailPlayStreaming(newURL);
	}

	public final void enableAudio(int audio_state) {
		EnableAudio(audio_state);
	}

	public final void addStateObserver(Observer observer) {
		synchronized (stateObservers) {
			stateObservers.addObserver(observer);
		}
	}

	public final void setThumbnailBufferingNum(int buffering_num) {
		SetThumbnailPlayerBufferingNum(buffering_num);
	}

	public final void removeStateObserver(Observer observer) {
		stateObservers.deleteObserver(observer);
	}

	public final void setPlayerModeIfSupported(int player_mode) {
		if (useProxy) {
			SetPlayerMode(player_mode);
		}
	}

	public final void addPlayerInfoObserver(Observer observer) {
		synchronized (playerInfoObservers) {
			playerInfoObservers.addObserver(observer);
		}
	}

	/**
	 * States 3 and 0 count as stopped; 0 is also the value before any state update.
	 */
	public final boolean isStopped() {
		return playerState == 3 || playerState == 0;
	}

	public final int getPlayerState() {
		return playerState;
	}

	public final void removePlayerInfoObserver(Observer observer) {
		playerInfoObservers.deleteObserver(observer);
	}

	public final long getPlaybackPosition() {
		return playbackPosition;
	}

	public final void addThumbnailObserver(Observer observer) {
		synchronized (thumbnailObservers) {
			thumbnailObservers.addObserver(observer);
		}
	}

	/**
	 * Returns 0 at once if already started. Initialization runs only while state is not 0: with
	 * the proxy it calls native Init, without it it just sets state to 0. A non-zero Init result
	 * is returned and state stays -1. Then the proxy, if used, is started, and a Start failure is
	 * returned before the thumbnail player is touched.
	 */
	public final int start() {

		int status = 0;

		if(!started) {

			if (!isInitialized()) {
				status = -1;

				// proxyを使用する場合のみ初期化する
				if (!useProxy) {
					status = 0;
				} else {
					// Init runs only if the singleton exists; otherwise status stays -1 and start
					// returns -1.
					if (null != instance) {
						status = Init();
					}
				}

				if (status == 0) {
					state = 0;
				} else {
					return status;
				}
			}

			// start proxy service
			if (useProxy) {
				status = Start();
				if(status != 0)
					return status;

				// Set before thumbnail initialization, so a failure there lets stop() shut the
				// proxy down.
				started = true;
			}

			// initialize Thumbnail Player
			status = IniThumbnailPlayer();

			if (status == 0) {
				started = true;
			} else {
				// Without the proxy, started is still false here, so stop() has nothing to undo
				// and the thumbnail status is returned.
				stop();
			}
		}

		return status;
	}

	public final void removeThumbnailObserver(Observer observer) {
		thumbnailObservers.deleteObserver(observer);
	}

	/**
	 * Returns 0 when not started. With the proxy, a Stop failure is returned and everything stays
	 * up. On success, started is cleared, Fin runs and state goes back to -1, then the thumbnail
	 * player is finished and a non-zero finish status becomes the result. Without the proxy, the
	 * result is the thumbnail finish status.
	 */
	public final int stop() {

		int status = 0;

		if(started) {
			// stop proxy service
			if (useProxy) {
				status = Stop();
				if(status != 0)
					return status;

				// proxyが動作中かつ、pxproxy_XXの読み込みが出来た場合のみ
				// finalize関数を呼び出す
				started = false;
				if(isInitialized() && useProxy) {
					Fin();
			        state = -1;
				}

				status = 0;
			} else {
				status = -1;
			}

			// stop the thumbnail player
			int finishStatus = FinishThumbnailPlayer();

			if (finishStatus != 0 || !useProxy) {
				status = finishStatus;
			}

		    if(!useProxy) {
		        state = -1;
		    }

			if(status == 0) {
				started = false;
			}
		}

		return status;
	}

	public final int startStreaming(String newURL) {

		return StartPlayStreaming(newURL);
	}

	public final String getTmpDirectory() {
		return tmpDirectory;
	}

	public final int stopStreaming() {

		return StopPlayStreaming();
	}

	public final int stopThumbnailStreaming() {
		return StopThumbnailPlayStreaming();
	}

	// reference to current playback position.
	private long playbackPosition = -1;
	private int playerState = 0;
	String tmpDirectory = null;

    /**
     * The cast to long comes before the multiply, so large volumes do not overflow int: 3,000,000
     * blocks of 4096 bytes give 12,288,000,000. Any exception, such as a missing path, leaves the
     * result at 0.
     */
    public static long getAvailableBytes(String path) {
        long available = 0L;

        try {
        	StatFs stats = new StatFs(path);
            available = (long) stats.getAvailableBlocks()
                    * stats.getBlockSize();
        } catch (Exception ignored) {
        }

        return available;
    }

    public native void SetPlayerMode(int mode);


}
