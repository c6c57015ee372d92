/*
 * Supplies a dialog's OK button with a click listener that does nothing, so pressing the button
 * only has the dialog's default dismissal effect.
 */
package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

/**
 * ダイアログOKボタンリスナー(処理なし).
 */
final class MainDialogEmptyOkListener implements DialogInterface.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;
    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainDialogEmptyOkListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Nothing to do.
    }

}
