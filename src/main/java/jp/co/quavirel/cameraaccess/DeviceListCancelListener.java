/*
 * Cancelling the dialog finishes DeviceListActivity with RESULT_OK and no data.
 */
package jp.co.quavirel.cameraaccess;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * デバイスキャンセルリスナ
 *
 */
final class DeviceListCancelListener implements DialogInterface.OnCancelListener {
	final DeviceListActivity activity;

	DeviceListCancelListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// No intent is attached, so the caller receives null data.
		this.activity.setResult(Activity.RESULT_OK, null);
		this.activity.finish();
	}
}
