/*
 * Handler callback that brings back the main zoom seek bar and hides the W and T bars, at most
 * once a second, using MainActivity.lastZoomTime.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

final class ZoomBarResetCallback implements Handler.Callback {
	final MainActivity activity;

	ZoomBarResetCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Acts at most once per 1000 ms. Messages arriving sooner are dropped, not deferred.
		if (System.currentTimeMillis() - this.activity.lastZoomTime >= 1000) {
			// seekBar1, seekBar_W and seekBar_T are not null-checked, so rootView must contain all
			// three.
			SeekBar seekBar = this.activity.rootView.findViewById(R.id.seekBar1);
			// lastZoomTime moves to now. After a reset at 5000 ms, a message at 5800 is dropped
			// and one at 6000 acts.
			this.activity.lastZoomTime = System.currentTimeMillis();
			// Shows seekBar1 and hides the W and T bars together.
			seekBar.setVisibility(View.VISIBLE);
			this.activity.rootView.findViewById(R.id.seekBar_W).setVisibility(View.INVISIBLE);
			this.activity.rootView.findViewById(R.id.seekBar_T).setVisibility(View.INVISIBLE);
		}
		return false;
	}
}
