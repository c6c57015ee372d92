/*
 * Runs on the Timer thread and only posts an empty message, so the cursor is hidden on the
 * handler's thread.
 */
package jp.co.quavirel.cameraaccess;

import java.util.TimerTask;

/**
 * カーソル画像クリアタスク<br>
 * 
 */
final class HideCursorTask extends TimerTask {
	final CursorView cursorView;
	
	HideCursorTask(CursorView view) {
		this.cursorView = view;
	}
	
	@Override
	public final void run() {
		this.cursorView.handler.sendEmptyMessage(0);
	}
}
