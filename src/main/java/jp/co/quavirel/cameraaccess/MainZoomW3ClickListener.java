package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * ZOOM W3リスナー.
 */
final class MainZoomW3ClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainZoomW3ClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        // Each zoom listener sends only its own id. handleZoomButton decides what W3 means for the
        // camera.
        MainActivity.handleZoomButton(this.activity, R.id.zoom_w3_btn);
    }
}
