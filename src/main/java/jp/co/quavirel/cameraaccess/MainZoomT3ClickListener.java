package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * ZOOM T3リスナー.
 */
final class MainZoomT3ClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainZoomT3ClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        // Passing its own button id lets handleZoomButton tell the six zoom buttons apart. Keep ids
        // and listeners paired.
        MainActivity.handleZoomButton(this.activity, R.id.zoom_t3_btn);
    }
}
