/*
 * Timer task that ends a collection window: it takes and zeroes detectCount under the settings
 * lock, then sends the count to recHandler as a what 2 message.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Message;

import java.util.TimerTask;

/**
 * 音収集のタイムアウトタスク
 *
 */
final class SoundOperationEndTask extends TimerTask {
	final SoundDetectListener owner;
	
	SoundOperationEndTask(SoundDetectListener owner) {
		this.owner = owner;
	}
	/**
	 * 音収集のタイムアウトタスク
	 */
	@Override
	public final void run() {
		int count = 0;
		// Uses the same lock SoundDetectListener holds while counting, so no increment lands
		// between the read and the reset.
		synchronized (this.owner.activity.soundOperationState) {
			count = this.owner.activity.soundOperationState.detectCount;
			this.owner.activity.soundOperationState.detectCount = 0;
		}
		// 収集完了を通知
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = count;
		this.owner.activity.recHandler.sendMessage(msg);
	}

}
