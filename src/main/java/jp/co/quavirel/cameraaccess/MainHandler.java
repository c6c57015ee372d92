package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
	final MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		// Every message, whatever its what, goes to handleExceptionMessage.
		this.activity.handleExceptionMessage(msg);
	}
}
