/*
 * Handles the crop button by asking MainActivity to toggle its crop state, then disabling the
 * record, pause and photo buttons and the self-timer. Nothing in this listener enables them again.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * 録音・録画開始リスナー.
 */
final class MainCropClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainCropClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View v)
    {
        // The toggle always runs first, with no RemoteController check, before any button is
        // touched.
        this.activity.toggleCropState();
        // After the crop request, the record, pause and photo buttons and the self-timer are
        // disabled. A missing view is skipped, so layouts without one still work.
        View v1 = this.activity.rootView.findViewById(R.id.rec_cam_btn);
        if (v1 != null)
        {
            v1.setEnabled(false);
        }
        v1 = this.activity.rootView.findViewById(R.id.rec_cam_pause_btn);
        if (v1 != null)
        {
            v1.setEnabled(false);
        }
        v1 = this.activity.rootView.findViewById(R.id.photo_btn);
        if (v1 != null)
        {
            v1.setEnabled(false);
        }
        // The self-timer is disabled through setSelfTimerEnabled rather than a view lookup, so it
        // is turned off even when the layout lacks the other buttons.
        this.activity.setSelfTimerEnabled(false);
    }

}
