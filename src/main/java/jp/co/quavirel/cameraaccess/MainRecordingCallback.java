/*
 * Handler callback that passes each message, with the held activity, to
 * MainActivity.handleRecordingMessage.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

final class MainRecordingCallback implements Handler.Callback {
	final MainActivity activity;

	/**
	 * The activity is given at construction, and every message is handled against it.
	 */
	MainRecordingCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage still run after the operation.
		MainActivity.handleRecordingMessage(this.activity, msg);
		return false;
	}
}
