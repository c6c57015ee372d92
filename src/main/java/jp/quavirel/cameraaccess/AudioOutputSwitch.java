/*
 * Enabling reads the native output sample rate for the player's audio stream type, sizes the
 * minimum 8-bit mono track buffer for that rate, passes both to the native player and then turns
 * audio on; disabling only turns audio off.
 */
package jp.quavirel.cameraaccess;

import android.media.AudioFormat;
import android.media.AudioTrack;

/**
 *
 * 音声出力方式切り替えクラス
 *
 *
 */
public final class AudioOutputSwitch {

    /**
     *
     * 音声出力の設定を行ってから音声を有効にする。引数でdisableを設定した場合には、音声を無効にする。
     *
     *
     * @param enable
     */
    public static void setAudioEnabled(boolean enable) {

        if (enable) {
            int nativeOutputSampleRate = AudioTrack
                    .getNativeOutputSampleRate(LiveStreamingRemoteControl
                            .getInstance().GetAudioOutputStreamType());
            int buffSize = AudioTrack.getMinBufferSize(nativeOutputSampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_8BIT);

            // The capabilities are set before enableAudio(1), so the native side already has the
            // rate and buffer size when audio starts.
            LiveStreamingRemoteControl.getInstance().SetAudioDeviceCapabilities(
                    nativeOutputSampleRate, buffSize);

            LiveStreamingRemoteControl.getInstance().enableAudio(1);
        } else {
            LiveStreamingRemoteControl.getInstance().enableAudio(0);
        }
    }
}
