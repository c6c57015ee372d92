/*
 * Stops all remote operations and streaming under MainActivity.syncLock, so this cannot overlap
 * other code holding that lock.
 */
package jp.co.quavirel.cameraaccess;

import jp.quavirel.cameraaccess.RemoteController;

/**
 * 再生停止・撮影停止の実行
 *
 */
final class RemoteControllerStopRunnable implements Runnable {
	final MainActivity activity;

	RemoteControllerStopRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		synchronized (MainActivity.syncLock) {
			RemoteController controller = RemoteController.getInstance();
			if (controller != null) {
				if (controller.isInitialized()) {
					// stopAll runs only when the controller is initialized, while stopStreaming
					// runs regardless.
					controller.stopAll();
				}
				controller.stopStreaming();
			}
		}
	}
}
