/*
 * Stand-in for the native player libraries (streaming, thumbnailplayer, pxproxy, pxplayer,
 * mp4merge, px_MP4Seeker) behind jp.quavirel.cameraaccess.LiveStreamingRemoteControl. A
 * Robolectric shadow of its native methods. The stream is really fetched: a background loop reads
 * the HLS playlist and its new segments and reports them through the app's callbacks. A renderer
 * is not rebuilt, so the video output calls only keep what they are given and answer success;
 * the audio output prints its state, `player: audio on` or `player: audio off`, as the user hears it.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "jp.quavirel.cameraaccess.LiveStreamingRemoteControl")
public class ShadowLiveStreamingRemoteControl {
	/** Player states passed to notifyPlayerStateUpdate. */
	static final int BUFFERING = 0, PLAYING = 2, STOPPED = 3;
	/** notifyStreamingError's code for a camera that stops answering. */
	static final int DISCONNECTED = 5;
	static final int POLL_MILLIS = 500, FAILURES_BEFORE_DISCONNECT = 3;

	static volatile Thread stream;

	@RealObject Object real;
	String tmpDirectory;
	int bufferingNum, thumbnailBufferingNum, playerMode;
	/** Every audio output state the app set, in order. */
	public final List<Integer> audioStates = new CopyOnWriteArrayList<>();

	/** Whether a stream is being fetched. */
	public static boolean streaming() {
		return stream != null;
	}

	@Implementation protected int Init() { return 0; }
	@Implementation protected int Fin() { return 0; }
	@Implementation protected int Start() { return 0; }
	@Implementation protected int Stop() { return 0; }
	@Implementation protected int IniThumbnailPlayer() { return 0; }
	@Implementation protected int FinishThumbnailPlayer() { return 0; }
	@Implementation protected int SetAudioDeviceCapabilities(int sampleRate, int bufSize) { return 0; }
	@Implementation protected int GetAudioOutputStreamType() { return 3; }
	@Implementation
	protected int EnableAudio(int state) {
		audioStates.add(state);
		System.out.println("player: audio " + (state == 0 ? "off" : "on"));
		return 0;
	}
	@Implementation protected boolean IsOMXCodecMode() { return false; }
	@Implementation protected int EnableVideo(int state) { return 0; }
	@Implementation protected int EnableVideoWithSurface(int state) { return 0; }
	@Implementation protected int VideoViewSurfaceInit(int width, int height, boolean flg) { return 0; }
	@Implementation protected int VideoViewSurfaceTerm() { return 0; }
	@Implementation protected int VideoViewSurfaceResize(int x, int y, int width, int height) { return 0; }
	@Implementation protected void SetPlayerMode(int mode) { playerMode = mode; }
	@Implementation protected void SetLiveStreamingBufferingNum(int n) { bufferingNum = n; }
	@Implementation protected void SetThumbnailPlayerBufferingNum(int n) { thumbnailBufferingNum = n; }

	@Implementation
	protected int SetThumbnailPlayerTmpDirectory(String dir) {
		tmpDirectory = dir;
		return 0;
	}

	@Implementation
	protected int StartPlayStreaming(String url) {
		return startStream(url, false);
	}

	@Implementation
	protected int StartThumbnailPlayStreaming(String url) {
		return startStream(url, true);
	}

	@Implementation
	protected int StopPlayStreaming() {
		stopStream();
		return 0;
	}

	@Implementation
	protected int StopThumbnailPlayStreaming() {
		stopStream();
		return 0;
	}

	int startStream(String url, boolean thumbnails) {
		stopStream();
		Thread t = new Thread(() -> play(url, thumbnails), "hls-" + (thumbnails ? "thumbnail" : "live"));
		t.setDaemon(true);
		stream = t;
		t.start();
		return 0;
	}

	static void stopStream() {
		Thread t = stream;
		stream = null;
		if (t != null) {
			t.interrupt();
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	void play(String url, boolean thumbnails) {
		Thread self = Thread.currentThread();
		long lastSegment = -1;
		int failures = 0;
		boolean first = true;
		long playedMillis = 0;
		state(BUFFERING);
		while (stream == self) {
			String playlist;
			try {
				playlist = ShadowLibUpnpWapper.get(url);
				failures = 0;
			} catch (IOException e) {
				if (++failures >= FAILURES_BEFORE_DISCONNECT) {
					state(STOPPED);
					ShadowRemoteController.notifyController("notifyStreamingError", ClassParameter.from(int.class, DISCONNECTED));
					return;
				}
				if (!pause()) return;
				continue;
			}
			if (first) {
				ShadowRemoteController.notifyController("notifyFirstPlaylist");
				first = false;
			}
			ShadowRemoteController.notifyController("notifyPlaylistDownload");
			long sequence = 0;
			String duration = "0";
			for (String line : playlist.split("\n")) {
				line = line.trim();
				if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) sequence = Long.parseLong(line.substring(22));
				else if (line.startsWith("#EXTINF:")) duration = line.substring(8).replace(",", "");
				else if (!line.isEmpty() && !line.startsWith("#")) {
					if (sequence > lastSegment) {
						try {
							byte[] segment = ShadowLibUpnpWapper.fetch(new URL(new URL(url), line).toString());
							lastSegment = sequence;
							segment(segment, sequence, thumbnails);
							playedMillis += (long) (Double.parseDouble(duration) * 1000);
							if (!thumbnails) {
								ReflectionHelpers.callStaticMethod(real.getClass(), "notifyPlayerInfoUpdate",
										ClassParameter.from(int.class, 10), ClassParameter.from(Object.class, playedMillis),
										ClassParameter.from(Object.class, null));
							}
						} catch (IOException e) {
							break;
						}
					}
					sequence++;
				}
			}
			if (lastSegment >= 0 && !thumbnails) state(PLAYING);
			if (!pause()) return;
		}
	}

	void segment(byte[] segment, long sequence, boolean thumbnails) throws IOException {
		ShadowRemoteController recorder = ShadowRemoteController.notifyShadow;
		if (recorder != null) recorder.append(segment);
		if (thumbnails && tmpDirectory != null) {
			File file = new File(tmpDirectory, "thumb" + sequence + ".ts");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(segment);
			}
			ReflectionHelpers.callInstanceMethod(real, "notifyThumbnailPlayerFilePath",
					ClassParameter.from(String.class, file.getPath()), ClassParameter.from(int.class, 0));
		}
	}

	void state(int state) {
		ReflectionHelpers.callStaticMethod(real.getClass(), "notifyPlayerStateUpdate", ClassParameter.from(int.class, state));
	}

	static boolean pause() {
		try {
			Thread.sleep(POLL_MILLIS);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}
}
