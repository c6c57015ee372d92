/*
 * Shows the buffering progress bar when a delayed message arrives, and skips this once the
 * activity is finishing.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * プログレスバー制御の遅延処理
 *
 */
final class BufferingProgressCallback implements Handler.Callback {
	final RemoteStatusHandler owner;

	BufferingProgressCallback(RemoteStatusHandler owner) {
		this.owner = owner;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		if (!this.owner.activity.finishing) {
			View view = this.owner.activity.rootView.findViewById(R.id.main_buffering_progress);
			if (view != null) {					
				view.setVisibility(View.VISIBLE);
			}
		}
		// Returning false leaves the message unconsumed, so the Handler's own handleMessage also
		// runs.
		return false;
	}
}
