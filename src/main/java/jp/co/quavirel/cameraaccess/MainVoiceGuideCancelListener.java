/*
 * Dialog cancel listener for the voice guide that passes the held activity to
 * MainActivity.clearSettingsOpening.
 */
package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

/**
 * メイン画面の「ダイアログキャンセルリスナー」.
 */
final class MainVoiceGuideCancelListener implements DialogInterface.OnCancelListener
{
    /** メイン画面. */
    final MainActivity activity;
    
    /**
     * コンストラクタ.
     */
    MainVoiceGuideCancelListener(final MainActivity activity)
    {
        // The activity is fixed at construction, and the cancelled dialog itself is never read.
        this.activity = activity;
    }
    
    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Cancelling, such as with back or an outside touch, has the same effect as OK:
        // clearSettingsOpening is called.
        MainActivity.clearSettingsOpening(this.activity);
    }
}
