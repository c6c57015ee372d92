/*
 * Stand-in for the native curl and streaming libraries behind
 * jp.quavirel.cameraaccess.RemoteController. A Robolectric shadow of its native methods: handles,
 * HTTP GET of the camera's web API, and recording the stream on the phone (the stream's segments,
 * fetched by ShadowLiveStreamingRemoteControl, are appended to a new file in the recording
 * directory while recording runs, until the controller reports the length limit).
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "jp.quavirel.cameraaccess.RemoteController")
public class ShadowRemoteController {
	/** The controller that the stream calls back, set by SetFirstPlaylistNotifyJNI. */
	static volatile Object notifyTarget;
	static volatile ShadowRemoteController notifyShadow;
	/** notifyStreamingError's code for a recording that reached its limit. */
	static final int SAVE_LIMIT = 1;
	static int lastHandle = 0;
	static final Set<Integer> handles = new HashSet<>();

	@RealObject Object real;
	String directory;
	FileOutputStream recording;
	String recordingPath;
	Timer recordTimer;
	/** Half seconds recorded so far. */
	public int halfSeconds;

	@Implementation
	protected int InitLibCurlJNI() {
		return 0;
	}

	@Implementation
	protected void UninitLibCurlJNI() {
	}

	@Implementation
	protected int RemotecontrollerInitJNI() {
		synchronized (handles) {
			handles.add(++lastHandle);
			return lastHandle;
		}
	}

	@Implementation
	protected void RemotecontrollerUnInitJNI(int handle) {
		synchronized (handles) {
			handles.remove(handle);
		}
	}

	@Implementation
	protected byte[] RemotecontrollerCommandJNI(int handle, String url) {
		synchronized (handles) {
			if (!handles.contains(handle)) return null;
		}
		try {
			// A status of 400 or more makes HttpURLConnection.getInputStream throw, so such an
			// answer gives null here. libcurl, by default, hands back the body of an error answer
			// as it would any other.
			return ShadowLibUpnpWapper.fetch(url);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	@Implementation
	protected int SetFirstPlaylistNotifyJNI() {
		notifyTarget = real;
		notifyShadow = this;
		return 0;
	}

	@Implementation
	protected void UnsetFirstPlaylistNotifyJNI() {
		if (notifyTarget == real) {
			notifyTarget = null;
			notifyShadow = null;
		}
	}

	@Implementation
	protected void SetRecordingDirectoryJNI(String dir) {
		directory = dir;
	}

	@Implementation
	protected synchronized void StartRecordingJNI() {
		if (recording != null || directory == null) return;
		File file = new File(directory, new SimpleDateFormat("'REC'yyyyMMdd_HHmmss'.ts'", Locale.US).format(new Date()));
		try {
			recording = new FileOutputStream(file);
		} catch (IOException e) {
			return;
		}
		recordingPath = file.getPath();
		halfSeconds = 0;
		recordTimer = new Timer("phone-recording", true);
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				int count;
				synchronized (ShadowRemoteController.this) {
					if (recording == null) return;
					count = ++halfSeconds;
				}
				// The controller answers 1 once the recording has reached its length limit: the
				// recording then ends with the save-limit error.
				int limit = (Integer) ReflectionHelpers.callInstanceMethod(real, "notifyRecorded", ClassParameter.from(int.class, count));
				if (limit == 1) {
					StopRecordingJNI();
					call("notifyStreamingError", ClassParameter.from(int.class, SAVE_LIMIT));
				}
			}
		}, 500, 500);
	}

	@Implementation
	protected void StopRecordingJNI() {
		String path;
		synchronized (this) {
			if (recording == null) return;
			recordTimer.cancel();
			try {
				recording.close();
			} catch (IOException ignored) {
			}
			recording = null;
			path = recordingPath;
		}
		// The host's part: Robolectric's media player learns of the finished file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(halfSeconds * 500, 0));
		call("notifyFinalizeRecording", ClassParameter.from(String.class, path));
	}

	@Implementation
	protected synchronized boolean IsRecordingJNI() {
		return recording != null;
	}

	@Implementation
	protected void StopStreamingJNI() {
		ShadowLiveStreamingRemoteControl.stopStream();
		StopRecordingJNI();
	}

	/** The stream's new segment; appended while the phone records. */
	synchronized void append(byte[] segment) {
		if (recording == null) return;
		try {
			recording.write(segment);
			recording.flush();
		} catch (IOException e) {
			// the stream goes on; the file keeps what it has
		}
	}

	void call(String method, ClassParameter<?>... args) {
		ReflectionHelpers.callInstanceMethod(real, method, args);
	}

	/** Calls a callback of the controller that the stream notifies, if one is registered. */
	static void notifyController(String method, ClassParameter<?>... args) {
		Object target = notifyTarget;
		if (target != null) ReflectionHelpers.callInstanceMethod(target, method, args);
	}
}
