package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * 再読込リスナー.
 */
final class MainReloadAltClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainReloadAltClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View v)
    {
        // This is the same call as MainReloadClickListener, so either reload button refreshes the
        // settings identically.
        MainActivity.switchSoundOperation(this.activity);
    }
}
