/*
 * Handles a tap on the camera record button by sending a record request to the RemoteController
 * singleton and updating MainActivity's buttons. When cameraModel is 86, the request goes through
 * startRecordingTimer with selfTimerSetting. The button state then depends on whether that delay
 * is positive.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;
import android.widget.ImageButton;

import jp.quavirel.cameraaccess.RemoteController;

/**
 * セルフタイマー撮影リスナー.
 */
final class MainCameraRecordClickListener implements View.OnClickListener
{
    /** メイン画面. */
    final MainActivity activity;

    /**
     * コンストラクタ.
     * @param activity メイン画面.
     */
    MainCameraRecordClickListener(final MainActivity activity)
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
        // Nothing happens, recStatus included, unless the controller exists and is initialized.
        if (controller != null && controller.isInitialized())
        {
            // recStatus is set before the model check, so it reads 2 after either path, including
            // the triggerRecording one.
            this.activity.recStatus = 2;

            // Only model 86 takes the timer path. Other models trigger recording at once and
            // ignore selfTimerSetting.
            if (this.activity.cameraModel == 86)
            {
                controller.startRecordingTimer(this.activity.selfTimerSetting);
                // セルフタイマー開始時、ボタン無効化
                if (this.activity.selfTimerSetting > 0)
                {
                    // With a positive delay, the tapped button and photo_btn are both disabled
                    // here.
                    view.setEnabled(false);
                    ImageButton imageButton = this.activity.rootView.findViewById(R.id.photo_btn);
                    if (imageButton != null)
                    {
                        imageButton.setEnabled(false);
                    }
                    this.activity.setTimerButtonIcon(R.drawable.timer_btn_cancel);
                    MainActivity.disableControlsForSelfTimer(this.activity);
                }
                else
                {
                    // A delay of 0 or less skips the cancel icon and the per-button steps, and
                    // leaves all disabling to disableRecordingButtons.
                    this.activity.disableRecordingButtons();
                }
            }
            else
            {
                controller.triggerRecording();
            }
        }
    }
}
