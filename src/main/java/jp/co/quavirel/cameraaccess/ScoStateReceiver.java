/*
 * Tracks Bluetooth SCO audio state for AudioLevelMonitor. A connected state sets scoConnected and,
 * if bluetoothScoRequested is set, posts a what 3 message; a disconnected state clears the flag.
 */
package jp.co.quavirel.cameraaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ScoStateReceiver extends BroadcastReceiver {
	final AudioLevelMonitor owner;

	ScoStateReceiver(AudioLevelMonitor owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (AudioLevelMonitor.scoStateAction.equals(intent.getAction())) {
			// The -1 default means a missing extra matches neither branch, as do other states, so
			// the flag stays unchanged.
			int state = intent.getIntExtra(
					"android.media.extra.SCO_AUDIO_STATE", -1);
			if (1 == state) {
				this.owner.scoConnected = true;
				if (this.owner.bluetoothScoRequested) {
					Message msg = new Message();
					msg.what = 3;
					this.owner.handler.sendMessage(msg);
				}
			} else if (0 == state) {
				this.owner.scoConnected = false;
			}
		}
	}
}
