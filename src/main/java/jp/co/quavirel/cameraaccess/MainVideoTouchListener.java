/*
 * Touch listener on the video view that forwards a press to MainActivity.handleVideoTouch while
 * touch AE is enabled.
 */
package jp.co.quavirel.cameraaccess;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチAE用のタッチリスナ
 *
 */
final class MainVideoTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	MainVideoTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Only the initial press triggers touch AE. Returning false leaves the event unconsumed
		// for other listeners.
		if (this.activity.touchAeEnabled && event.getAction() == MotionEvent.ACTION_DOWN) {
			// The coordinates from getX and getY are relative to this view and are passed on
			// unscaled.
			MainActivity.handleVideoTouch(this.activity, event.getX(), event.getY());
		}
		return false;
	}
}
