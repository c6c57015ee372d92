/*
 * Dialog button listener that finishes DeviceListActivity with RESULT_OK whichever button is
 * pressed, since which is not checked.
 */
package jp.co.quavirel.cameraaccess;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * ダイアログのボタン押下でアクティビティを終了するリスナ
 *
 */
final class DeviceListOkListener implements DialogInterface.OnClickListener {
	final DeviceListActivity activity;

	DeviceListOkListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// With null data, the caller gets only the result code.
		this.activity.setResult(Activity.RESULT_OK, null);
		this.activity.finish();
	}
}
