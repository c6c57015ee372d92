/*
 * Forwards every message it receives to PreferenceActivity.handleStatusMessage, together with the
 * activity it was built for.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

final class PreferenceStatusHandler extends Handler{
	
	PreferenceStatusHandler(PreferenceActivity activity) {
		super();
		this.activity = activity;
	}
	
    final PreferenceActivity activity;

    public void handleMessage(Message msg){
        PreferenceActivity.handleStatusMessage(activity, msg);
    }
}
