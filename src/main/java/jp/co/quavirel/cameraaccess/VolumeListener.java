/*
 * Callback for volume values, implemented by SoundDetectListener.
 */
package jp.co.quavirel.cameraaccess;

/**
 * 音量リスナ
 *
 */
public interface VolumeListener {
	public void onVolumeChanged(float volume);
}
