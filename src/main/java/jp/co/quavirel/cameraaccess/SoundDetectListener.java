/*
 * Turns each volume sample into burst detection: a burst starts when the volume reaches
 * soundOperationState.level and ends when it drops below. A burst longer than minDurationMs adds
 * one to detectCount, or jumps it past count if it is longer than maxDurationMs. Each counted
 * burst restarts a timer that runs SoundOperationEndTask after windowMs, or at once once the limit
 * is passed.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Message;
import android.util.Log;

import java.util.Timer;

/**
 * 音リスナ
 *
 */
final class SoundDetectListener implements VolumeListener {
	final MainActivity activity;

	SoundDetectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onVolumeChanged(float volume) {
		// 設定画面表示時は無音
		if (this.activity.settingsOpening) {
			// Pins the volume to -soundLevelMax, which SoundLevelCallback displays as an empty
			// bar.
			volume = -MainActivity.soundLevelMax;
		}
		if (this.activity.recHandler != null) {
			// S/Nメッセージの送信
			Message msg = Message.obtain();
			msg.what = 0;
			// The float is truncated toward zero, so -4.7 is sent as -4.
			msg.arg1 = (int)volume;
			this.activity.recHandler.sendMessage(msg);
		}
		// 音量をログ出力
		Log.i("SoundSwitch", "volume="+volume+"; max="+this.activity.soundOperationState.level);
		boolean valueUpdated = false;
		if (!this.activity.soundOperationState.detected && volume >= this.activity.soundOperationState.level) {
			// 連続稼働開始
			this.activity.soundOperationState.detected = true;
			this.activity.soundOperationState.startTime = System.currentTimeMillis();
		} else if (this.activity.soundOperationState.detected && volume < this.activity.soundOperationState.level) {
			// 連続稼働終了
			long now = System.currentTimeMillis();
			long duration = this.activity.soundOperationState.windowMs;
			long diff = now - this.activity.soundOperationState.startTime;
			// 連続稼働判定
			this.activity.soundOperationState.detected = false;
			synchronized (this.activity.soundOperationState) {
				// Example with count 3 and minDurationMs 150: four 300 ms bursts take detectCount
				// to 1, 2, 3, 4, and the fourth makes duration 0. A single 1200 ms burst jumps
				// straight to 4.
				if ((diff > this.activity.soundOperationState.minDurationMs) && this.activity.soundOperationState.count >= this.activity.soundOperationState.detectCount) {
					// カウンタ更新
					valueUpdated = true;
					if (diff > this.activity.soundOperationState.maxDurationMs) {
						this.activity.soundOperationState.detectCount = this.activity.soundOperationState.count + 1;
					} else {
						this.activity.soundOperationState.detectCount++;
					}
				}
				if (this.activity.soundOperationState.count < this.activity.soundOperationState.detectCount) {
					// 収集期間をクリア
					duration = 0;
				}
			}
			if (valueUpdated) {
				// Once detectCount passes count, no counter message is sent, but the timer still
				// restarts.
				if (this.activity.recHandler != null && this.activity.soundOperationState.count >= this.activity.soundOperationState.detectCount) {
					// カウンタ更新を通知
					Message msg = Message.obtain();
					msg.what = 1;
					msg.arg1 = this.activity.soundOperationState.detectCount;
					this.activity.recHandler.sendMessage(msg);
				}
				// タイマーをリセット
				if (this.activity.soundCounterTask != null) {
					this.activity.soundCounterTask.cancel();
				}
				if (this.activity.soundCounterTimer != null) {
					this.activity.soundCounterTimer.cancel();
				}
				// Restarting here makes the windowMs window run from the latest counted burst.
				this.activity.soundCounterTimer = new Timer();
				this.activity.soundCounterTask = new SoundOperationEndTask(this);
				this.activity.soundCounterTimer.schedule(this.activity.soundCounterTask, duration);
			}
		}
	}
}
