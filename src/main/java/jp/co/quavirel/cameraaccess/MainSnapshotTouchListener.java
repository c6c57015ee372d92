/*
 * Touch listener that forwards a press, in view coordinates, to MainActivity.handleVideoTouch
 * while touch AE is enabled.
 */
package jp.co.quavirel.cameraaccess;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチAE用のタッチリスナ
 *
 */
final class MainSnapshotTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	MainSnapshotTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Fires touch AE on press only, and does not consume the event, so the view's normal
		// handling continues.
		if (this.activity.touchAeEnabled && event.getAction() == MotionEvent.ACTION_DOWN) {
			// getX and getY are relative to the touched view and are passed on without scaling.
			MainActivity.handleVideoTouch(this.activity, event.getX(), event.getY());
		}
		return false;
	}
}
