/*
 * Dialog OK listener that stops phone recording through toggleDeviceRecording and then starts
 * finishing MainActivity.
 */
package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

/**
 * メイン画面の「ダイアログOKボタン(終了)リスナー」.
 */
final class MainSaveDisconnectOkListener implements DialogInterface.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;
    
    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainSaveDisconnectOkListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // The phone recording is stopped before finishing begins. Keep this order when adding steps to the
        // exit path.
        this.activity.toggleDeviceRecording();
        // beginFinish runs whatever toggleDeviceRecording did, since nothing is checked between
        // the two calls. which is not read, so any button using this listener runs both steps.
        this.activity.beginFinish();
    }

}
