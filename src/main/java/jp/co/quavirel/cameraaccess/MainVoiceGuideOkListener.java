/*
 * Dialog OK listener for the voice guide that passes the held activity to
 * MainActivity.clearSettingsOpening.
 */
package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

/**
 * メイン画面の「ダイアログOKボタンリスナー」.
 */
final class MainVoiceGuideOkListener implements DialogInterface.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;
    
    /**
     * コンストラクタ.
     */
    MainVoiceGuideOkListener(final MainActivity activity)
    {
        // The activity is held for the listener's lifetime. The clicked dialog and button index
        // are never read, so every button behaves alike.
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Both ways of closing the dialog call clearSettingsOpening: OK here, and cancel in
        // MainVoiceGuideCancelListener.
        MainActivity.clearSettingsOpening(this.activity);
    }

}
