/*
 * Timer task that, when run, posts its payload string to DeviceListActivity's handler as a what 3
 * message, and does nothing if that handler is null.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Message;

import java.util.TimerTask;

/**
 * デバイスリスト・タスク処理
 *
 */
final class DeviceMessageTask extends TimerTask {
	String payload = null;
	final DeviceListActivity activity;

	public DeviceMessageTask(DeviceListActivity activity, String payload) {
		this.activity = activity;
		this.payload = payload;
	}

	/**
	 * 処理実行
	 */
	@Override
	public void run() {
		if (this.activity.handler != null) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = this.payload;
			this.activity.handler.sendMessage(msg);
		}
	}
}
