/*
 * Handler that reads the player state on each message and shows or hides MainActivity's buffering
 * progress bar. When isStopped is true, the bar appears at once, or after 1500 ms if the state
 * saved from the previous message was 2. Otherwise any pending delay is cancelled and the bar is
 * hidden. It shares bufferingTimer, progressTask and pendingTimer with the activity.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Timer;

import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;

final class RemoteStatusHandler extends Handler {
	final MainActivity activity;

	RemoteStatusHandler(MainActivity activity) {
		this.activity = activity;	
	}
	
	public final void handleMessage(Message msg) {
		int state = LiveStreamingRemoteControl.getInstance().getPlayerState();
		if (LiveStreamingRemoteControl.getInstance().isStopped()) {
			if (!this.activity.finishing) {
				if (this.activity.pendingTimer == 2) {
					// プログレスバーを遅延表示
					if (this.activity.bufferingTimer == null) {
						this.activity.bufferingTimer = new Timer();
						this.activity.progressTask = new DelayedMessageTask(this.activity, new Handler(new BufferingProgressCallback(this)));
						this.activity.bufferingTimer.schedule(this.activity.progressTask, 1500);
					}
				} else {
					// プログレスバーを即時表示
					if (this.activity.progressTask != null) {
						this.activity.progressTask.cancel();
					}
					this.activity.progressTask = null;
					if (this.activity.bufferingTimer != null) {
						this.activity.bufferingTimer.cancel();
					}
					this.activity.bufferingTimer = null;
					View view = this.activity.rootView.findViewById(R.id.main_buffering_progress);
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// プログレスバー非表示
			if (this.activity.progressTask != null) {
				this.activity.progressTask.cancel();
			}
			this.activity.progressTask = null;
			if (this.activity.bufferingTimer != null) {
				this.activity.bufferingTimer.cancel();
			}
			this.activity.bufferingTimer = null;
			View view = this.activity.rootView.findViewById(R.id.main_buffering_progress);
			if (view != null) {					
				view.setVisibility(View.INVISIBLE);
			}
		}
		// Saved last so the next message compares against this one's state.
		this.activity.pendingTimer = state;
	}
}
