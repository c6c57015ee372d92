/*
 * Click listener that calls the static MainActivity.switchSoundOperation with the held activity on
 * every tap, ignoring the tapped view.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * 再読込リスナー.
 */
final class MainVoiceControlOnClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainVoiceControlOnClickListener(final MainActivity activity)
    {
        // The activity is fixed at construction, so all taps act on that one instance.
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View v)
    {
        // This is the same call as MainVoiceControlClickListener, so either voice control button
        // switches sound operation identically.
        MainActivity.switchSoundOperation(this.activity);
    }
}
