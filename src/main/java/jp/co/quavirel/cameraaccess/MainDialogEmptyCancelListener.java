package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

/**
 * ダイアログキャンセルリスナー(処理なし).
 */
final class MainDialogEmptyCancelListener implements DialogInterface.OnCancelListener
{
    /** メイン画面. */
    final MainActivity activity;
    
    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainDialogEmptyCancelListener(final MainActivity activity)
    {
        // For cancels with no side effect. Compare MainVoiceGuideCancelListener, which calls
        // clearSettingsOpening.
        this.activity = activity;
    }
    
    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Nothing to do.
    }
}
