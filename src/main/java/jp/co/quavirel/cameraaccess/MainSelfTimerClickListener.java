/*
 * Handles the self-timer button: a tap while a RemoteController timer runs stops timed recording,
 * and any other tap opens the self-timer popup, which is passed the tapped view.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

import jp.quavirel.cameraaccess.RemoteController;

final class MainSelfTimerClickListener implements View.OnClickListener
{
    final MainActivity activity;

    MainSelfTimerClickListener(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v)
    {
        RemoteController controller = RemoteController.getInstance();
        // A running timer takes priority, so this tap stops timed recording. A null controller
        // falls through to showSelfTimerPopup.
        if ((controller != null) && (controller.isTimerRunning()))
        {
            controller.stopTimedRecording();
        }
        else
        {
            // This branch also runs when the controller exists but is not initialized, since
            // isInitialized is not checked here.
            MainActivity.showSelfTimerPopup(this.activity, v);
        }
    }
}
