/*
 * Applies the three-hour playback limit on the preferences screen. On player-info updates with
 * code 10, it shows the play-limit status dialog once startingTime is set and 10800000 ms have
 * passed, unless a disconnect was already notified.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;

final class PreferencePlayTimeLimitCallback implements Handler.Callback{
	
	PreferencePlayTimeLimitCallback(PreferenceActivity activity) {
		super();
		this.activity = activity;
	}
	
    final PreferenceActivity activity;

    @Override
	public boolean handleMessage(Message msg){
        Bundle data = msg.getData();
        if(data != null) {
            switch(data.getInt("UPDATE_PLAYER_INFO")){
            default:
                break;
            case 10:
                LiveStreamingRemoteControl.getInstance().getPlaybackPosition();
                // Playback is limited to three hours.
                if(activity.startingTime >= 0L && System.currentTimeMillis() - activity.startingTime >= 10800000L &&
                !activity.disconnectNotified) {
                    PreferenceActivity.setDisconnectNotified(activity);
                    activity.showStatusDialog(R.string.MSG_PLAY_LIMIT);
                }
                break;
            }
        }
        // Returning false lets a Handler using this callback still run its own handleMessage.
        return false;
    }
}
