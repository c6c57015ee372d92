/*
 * Handles the camera pause button: when RemoteController exists and is initialized, it sends a
 * record trigger and disables the tapped view.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

import jp.quavirel.cameraaccess.RemoteController;

/**
 * リモート動作ボタンリスナー.
 */
final class MainCameraRecordPauseClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     */
    MainCameraRecordPauseClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        final RemoteController controller = RemoteController.getInstance();
        if (controller != null && controller.isInitialized())
        {
            // Unlike the record listener, recStatus is left alone and no model check is made, so
            // every model gets triggerRecording.
            controller.triggerRecording();
            // The button is disabled only after a trigger was actually sent, so a repeated tap
            // cannot send another trigger.
            view.setEnabled(false);
        }
    }
}
