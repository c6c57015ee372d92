/*
 * Shuts down the remote controller from a worker. If the controller was initialised, it cancels
 * property polling and uninitialises it. It stops streaming in either case and clears the
 * activity's workerThread reference.
 */
package jp.co.quavirel.cameraaccess;

import jp.quavirel.cameraaccess.RemoteController;

final class PreferenceStopRemoteRunnable implements Runnable {
	
	PreferenceStopRemoteRunnable(PreferenceActivity activity) {
		super();
		this.activity = activity;
	}
	
    final PreferenceActivity activity;

    public void run() {
        RemoteController ctrl = null;
        ctrl = RemoteController.getInstance();
        // Holding syncLock serialises this teardown with other code that locks the same object.
        synchronized(MainActivity.syncLock){
            if(ctrl != null){
                if(ctrl.isInitialized()){
                    ctrl.cancelPropPolling();
                    ctrl.uninit();
                }
                ctrl.stopStreaming();
                activity.workerThread = null;
            }
        }
        return;
    }
}
