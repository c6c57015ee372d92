/*
 * Enforces a playback time limit on the main screen. On each player-info update with code 10, it
 * records the first start time. Once three hours have passed, it shows the play-limit error
 * dialog.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;

final class PlayTimeLimitHandler extends Handler{
    final MainActivity activity;

    public void handleMessage(Message msg){
        Bundle data = msg.getData();
        if(data != null){
            switch(data.getInt("UPDATE_PLAYER_INFO")){
            default:
                break;
            case 10:
                LiveStreamingRemoteControl.getInstance().getPlaybackPosition();
                // A startingTime of -1 means not started; the clock is set on the first code-10
                // update while no error is shown. For example, a start at time t makes an update
                // at t + 10800000 ms show the dialog.
                if(activity.startingTime == -1L && !activity.errorShown)
                {
                    activity.startingTime = System.currentTimeMillis();
                }
                if(activity.startingTime >= 0L){
                    // Playback is limited to three hours.
                    if(System.currentTimeMillis() - activity.startingTime >= 10800000L && !activity.errorShown){
                        MainActivity.setErrorShown(activity);
                        activity.showErrorDialog(R.string.MSG_PLAY_LIMIT);
                    }
                }
                break;
            }
        }
    }

    PlayTimeLimitHandler(MainActivity mainActivity){
        this.activity = mainActivity;
    }
}
