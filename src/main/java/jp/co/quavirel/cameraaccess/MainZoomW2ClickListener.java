package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * ZOOM W2リスナー.
 */
final class MainZoomW2ClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainZoomW2ClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        // This passes the W2 button id to handleZoomButton. The six zoom listeners differ only in this
        // id.
        MainActivity.handleZoomButton(this.activity, R.id.zoom_w2_btn);
    }
}
