/*
 * Click listener for the phone record button that hands every tap to
 * MainActivity.toggleDeviceRecording. The tapped view is not read.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * メイン画面のボタンが押下された後の処理.
 */
final class MainDeviceRecordClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;
    
    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainDeviceRecordClickListener(final MainActivity activity)
    {
        // The activity is fixed at construction, so each tap acts on the same MainActivity
        // instance.
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(View v)
    {
        // This is the same call as MainDeviceRecordPauseClickListener, so changes to the button's
        // behavior belong in toggleDeviceRecording.
        this.activity.toggleDeviceRecording();
    }
}
