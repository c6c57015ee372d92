/*
 * Runs the same stop sequence as RemoteControllerStopRunnable under syncLock, then signals
 * completion with an empty message to the given handler.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;

import jp.quavirel.cameraaccess.RemoteController;

final class RemoteShutdownRunnable implements Runnable {
	private final Handler handler;
	final MainActivity activity;

	RemoteShutdownRunnable(MainActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		synchronized (MainActivity.syncLock) {
			RemoteController remoteController = RemoteController.getInstance();
			if (remoteController != null) {
				if (remoteController.isInitialized()) {
					remoteController.stopAll();
				}
				remoteController.stopStreaming();
			}
		}
		// Sent after the lock is released, whether or not a controller existed.
		this.handler.sendEmptyMessage(0);
	}
}
