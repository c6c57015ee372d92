/*
 * Dialog click listener that calls beginFinish on the held MainActivity when a button is pressed.
 */
package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

final class MainErrorDialogOkListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	MainErrorDialogOkListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * which is not read, so every button wired to this listener ends the activity.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Confirming starts finishing the activity, same as cancelling.
		this.activity.beginFinish();
	}
}
