/*
 * Dialog cancel listener that starts finishing MainActivity through beginFinish on the activity
 * given at construction.
 */
package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;

final class MainErrorDialogCancelListener implements DialogInterface.OnCancelListener {
	/**
	 * Set once by the constructor and used on every cancel.
	 */
	final MainActivity activity;

	MainErrorDialogCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	/** 
	 * 「戻る」キー押下時の処理
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling leads to the same beginFinish as the OK button.
		this.activity.beginFinish();
	}
}
