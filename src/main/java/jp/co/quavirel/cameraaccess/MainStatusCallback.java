/*
 * Handler callback that passes each message, with the held activity, to
 * MainActivity.handleStatusMessage.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

final class MainStatusCallback implements Handler.Callback {
	final MainActivity activity;

	 /**
	  * The activity is given at construction, and every status message is handled against it.
	  */
	 MainStatusCallback(MainActivity activity) {
		this.activity = activity;
	}

	 @Override
	public final boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run afterwards as well.
		MainActivity.handleStatusMessage(this.activity, msg);
		return false;
	}
}
