package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * 再読込リスナー.
 */
final class MainReloadClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainReloadClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View v)
    {
        // Both reload listeners share this call, so changes to refresh behavior belong in
        // switchSoundOperation.
        MainActivity.switchSoundOperation(this.activity);
    }
}
