/*
 * Handler that passes each received message to MainActivity.handleExceptionMessage on the
 * handler's thread.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

final class MainExceptionHandler extends Handler {
	final MainActivity activity;

	/**
	 * The implicit Handler() constructor binds this handler to the looper of the thread that
	 * creates it.
	 */
	MainExceptionHandler(MainActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		// Every message, whatever its what, goes to handleExceptionMessage.
		this.activity.handleExceptionMessage(msg);
	}
}
