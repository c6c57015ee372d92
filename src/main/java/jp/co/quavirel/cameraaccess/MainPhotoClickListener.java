/*
 * Handles the photo button by starting a photo timer on the RemoteController with
 * selfTimerSetting, then disabling buttons according to that delay. When the controller is missing
 * or not initialized, nothing changes, recStatus included.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;
import android.widget.ImageButton;

import jp.quavirel.cameraaccess.RemoteController;

/**
 * セルフタイマー撮影リスナー.
 */
final class MainPhotoClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     */
    MainPhotoClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    /**
     * {@inheritDoc} .
     */
    @Override
    public final void onClick(final View view)
    {
        RemoteController controller = RemoteController.getInstance();
        if (controller != null && controller.isInitialized())
        {
            // セルフタイマースタート
            this.activity.recStatus = 2;
            // The photo timer starts with the current delay. A positive delay disables both buttons
            // and shows the cancel icon; zero hands off to lockRecordingButtons.
            controller.startPhotoTimer(this.activity.selfTimerSetting);

            if (this.activity.selfTimerSetting > 0)
            {
                // Only the record button and the tapped photo button are disabled here. The
                // remaining controls are left to disableControlsForSelfTimer.
                ImageButton img = this.activity.rootView.findViewById(R.id.rec_cam_btn);
                if (img != null)
                {
                    img.setEnabled(false);
                }
                view.setEnabled(false);
                this.activity.setTimerButtonIcon(R.drawable.timer_btn_cancel);
                MainActivity.disableControlsForSelfTimer(this.activity);
            }
            else
            {
                // For a zero or negative delay the photo path calls lockRecordingButtons, where
                // the record listener calls disableRecordingButtons instead.
                MainActivity.lockRecordingButtons(this.activity);
            }
        }
    }
}
