package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * ZOOM T1リスナー.
 */
final class MainZoomT1ClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainZoomT1ClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        // handleZoomButton receives this button's id. Copying the listener without changing the id
        // would zoom the wrong step.
        MainActivity.handleZoomButton(this.activity, R.id.zoom_t1_btn);
    }
}
