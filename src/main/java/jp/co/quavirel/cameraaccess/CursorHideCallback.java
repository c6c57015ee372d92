/*
 * Handler callback that hides the touch cursor when the auto-hide timer's message arrives.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

/**
 * カーソル非表示コールバック
 *
 */
final class CursorHideCallback implements Handler.Callback {
	final CursorView cursorView;

	CursorHideCallback(CursorView view) {
		this.cursorView = view;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Clearing this first makes the show call inside hide return early.
		this.cursorView.visible = false;
		this.cursorView.hide();
		return false;
	}
}
