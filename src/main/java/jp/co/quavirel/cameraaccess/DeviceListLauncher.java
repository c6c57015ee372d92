/*
 * Handler callback that, on any message, hides MainActivity's wait indicator and opens
 * DeviceListActivity for a result.
 */
package jp.co.quavirel.cameraaccess;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DeviceListLauncher implements Handler.Callback {
	final MainActivity activity;

	DeviceListLauncher(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Hides the wait indicator first. The list's result returns with requestCodeDeviceList.
		View view = this.activity.rootView.findViewById(R.id.main_wait_progress_layout);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
		// The message's content is not read, so each message delivered launches the list again.
		Intent intent = new Intent(this.activity, DeviceListActivity.class);
		this.activity.startActivityForResult(intent, this.activity.requestCodeDeviceList);
		return false;
	}
}
