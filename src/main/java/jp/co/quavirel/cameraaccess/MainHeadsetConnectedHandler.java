/*
 * Handler that resets audio output when a message arrives, using a new AudioOutputSwitch for each
 * message.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

import jp.quavirel.cameraaccess.AudioOutputSwitch;

/**
 * メッセージ受信時に再設定を行うハンドラー.
 */
final class MainHeadsetConnectedHandler extends Handler
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainHeadsetConnectedHandler(final MainActivity activity)
    {
        // super() binds this handler to the looper of the creating thread, which is where
        // handleMessage then runs.
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg)
    {
        // No switch is kept from one message to the next.
        final AudioOutputSwitch o = new AudioOutputSwitch();
        // Every message, whatever its contents, turns audio off and then back on. The order leaves
        // audio enabled at the end.
        o.setAudioEnabled(false);
        o.setAudioEnabled(true);
    }
}
