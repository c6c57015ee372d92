/*
 * Handler for PreferenceActivity, bound by super() to the creating thread's looper, that relays
 * messages to a static error method.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards every message to PreferenceActivity.handleRemoteError on this handler's thread.
 */
final class PreferenceRemoteErrorHandler extends Handler{
	
	PreferenceRemoteErrorHandler(PreferenceActivity preferenceActivity) {
		super();
		this.activity = preferenceActivity;
	}
	
    final PreferenceActivity activity;

    public void handleMessage(Message msg){
        // The static method is given the held activity explicitly.
        PreferenceActivity.handleRemoteError(activity, msg);
    }
}
