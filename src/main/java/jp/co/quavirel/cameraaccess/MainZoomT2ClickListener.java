/*
 * Forwards a click on the T2 zoom button to MainActivity.handleZoomButton with that button's id.
 * The clicked view itself is not consulted.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * ZOOM T2リスナー.
 */
final class MainZoomT2ClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainZoomT2ClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        MainActivity.handleZoomButton(this.activity, R.id.zoom_t2_btn);
    }
}
