/*
 * TimerTask whose every run posts empty message 0 to the Handler passed in with the activity.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;

import java.util.TimerTask;

/**
 * メインタスク
 *
 */
final class ZoomBarResetTask extends TimerTask {
	private final Handler handler;
	final MainActivity activity;

	ZoomBarResetTask(MainActivity activity, Handler handler) {
		this.activity = activity;
		// The handler is fixed at construction, and run reads it on the timer thread.
		this.handler = handler;
	}

	/** 処理実行 */
	@Override
	public final void run() {
		// Runs on the timer thread; message 0 moves the work to the handler's thread. A null
		// handler makes the tick do nothing.
		if (this.handler != null) {
			this.handler.sendEmptyMessage(0);
		}
	}
}
