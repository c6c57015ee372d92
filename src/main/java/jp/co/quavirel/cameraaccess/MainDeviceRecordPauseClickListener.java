/*
 * Click listener for the phone record pause button: each tap calls
 * MainActivity.toggleDeviceRecording and ignores the tapped view.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * メイン画面のボタンが押下された後の処理.
 */
final class MainDeviceRecordPauseClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;
    
    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainDeviceRecordPauseClickListener(final MainActivity activity)
    {
        // The activity is fixed at construction, so all taps act on that one MainActivity
        // instance.
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(View v)
    {
        // This shares toggleDeviceRecording with MainDeviceRecordClickListener, so both buttons act
        // identically on every tap.
        this.activity.toggleDeviceRecording();
    }
}
