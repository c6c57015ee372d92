/*
 * Handler owned by PreferenceActivity, bound by super() to the looper of the thread that
 * constructs it.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

/**
 * Forwards every message to the activity's handleExceptionMessage.
 */
final class PreferenceExceptionHandler extends Handler{
	
	PreferenceExceptionHandler(PreferenceActivity activity) {
		super();
		this.activity = activity;
	}
	
	final PreferenceActivity activity;

    public void handleMessage(Message msg){
        // handleExceptionMessage therefore runs on that looper's thread.
        activity.handleExceptionMessage(msg);
    }
}
