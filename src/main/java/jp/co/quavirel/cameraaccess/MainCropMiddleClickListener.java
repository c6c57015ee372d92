/*
 * Handles the middle crop button: asks MainActivity to toggle its crop state and leaves the
 * recording and photo controls disabled afterwards. Nothing in this listener enables them again.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * 録音・録画開始リスナー.
 */
final class MainCropMiddleClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainCropMiddleClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View v)
    {
        // The two crop listeners share no code, so they stay identical only if they are edited
        // together.
        this.activity.toggleCropState();
        // This does the same as MainCropClickListener: request the crop, then disable
        // record, pause, photo and self-timer, skipping views the layout lacks.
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
        // setSelfTimerEnabled(false) runs unconditionally, so the self-timer ends disabled
        // whichever buttons the layout has.
        this.activity.setSelfTimerEnabled(false);
    }

}
