package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

/**
 * メイン画面の「ダイアログOKボタンリスナー」.
 */
final class MainDialogOkListener implements DialogInterface.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;
    
    /**
     * コンストラクタ.
     */
    MainDialogOkListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Both ways of closing the dialog call clearSettingsOpening: OK here, and cancel in
        // MainDialogCancelListener.
        MainActivity.clearSettingsOpening(this.activity);
    }

}
