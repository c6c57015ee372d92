/*
 * Handler that refreshes audio output on each message by making a new AudioOutputSwitch, disabling
 * audio and then enabling it again.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

import jp.quavirel.cameraaccess.AudioOutputSwitch;

/**
 * リフレッシュのためのハンドラー.
 */
final class MainHeadsetDisconnectedHandler extends Handler
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainHeadsetDisconnectedHandler(final MainActivity activity)
    {
        // super() binds this handler to the creating thread's looper, where handleMessage then
        // runs.
        super();
        this.activity = activity;
    }

    /**
     * ハンドリング実処理.
     * {@inheritDoc}
     */
    @Override
    public final void handleMessage(final Message msg)
    {
        final AudioOutputSwitch o = new AudioOutputSwitch();
        // The off-then-on order matches MainHeadsetConnectedHandler, so audio ends enabled. The
        // message itself is never read.
        o.setAudioEnabled(false);
        o.setAudioEnabled(true);
    }

}
