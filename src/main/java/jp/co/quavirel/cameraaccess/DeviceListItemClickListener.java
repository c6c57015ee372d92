/*
 * Handles a tap in the device list. It looks up the LiveStreamInfo at the tapped position and
 * copies four of its fields into a result Intent under fixed extra keys. It then returns that
 * Intent with RESULT_OK and closes the list screen.
 */
package jp.co.quavirel.cameraaccess;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import jp.quavirel.libupnp.LiveStreamInfo;

final class DeviceListItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceListActivity activity;

    DeviceListItemClickListener(DeviceListActivity deviceListActivity) {
        super();
        activity = deviceListActivity;
    }

    /**
     * Returns the chosen device to the caller with RESULT_OK (-1) and closes the list. The
     * position indexes devices directly.
     */
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        LiveStreamInfo info = (LiveStreamInfo)activity.devices.get(position);
        Intent intent = new Intent();
        intent.putExtra("FRIENDLY_NAME", info.url);
        intent.putExtra("PLAYLIST_URL", info.description);
        intent.putExtra("WEBAPI_URL", info.imageUrl);
        intent.putExtra("CAMERA_MODEL", info.deviceType);
        // setResult must come before finish for the caller to receive this result.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
