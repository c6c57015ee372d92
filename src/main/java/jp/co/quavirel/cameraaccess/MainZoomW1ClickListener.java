package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * ZOOM W1リスナー.
 */
final class MainZoomW1ClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainZoomW1ClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        // handleZoomButton gets the W1 id. Keep this id in step with the button the listener is
        // attached to.
        MainActivity.handleZoomButton(this.activity, R.id.zoom_w1_btn);
    }
}
