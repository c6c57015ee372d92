/*
 * Click listener that switches MainActivity's sound operation through the static
 * switchSoundOperation on every tap. The tapped view is not read.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * 再読込リスナー.
 */
final class MainVoiceControlClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainVoiceControlClickListener(final MainActivity activity)
    {
        // The activity is fixed at construction, so each tap acts on that instance.
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View v)
    {
        // Both voice control buttons share this call, so changes to their behavior belong in
        // switchSoundOperation.
        MainActivity.switchSoundOperation(this.activity);
    }
}
