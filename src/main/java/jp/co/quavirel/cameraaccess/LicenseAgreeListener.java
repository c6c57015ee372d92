/*
 * When the license is agreed to, saves the agreement flag in the default shared preferences, then
 * starts UPnP discovery from the device's local address.
 */
package jp.co.quavirel.cameraaccess;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.quavirel.libupnp.LibUpnpWapper;

/**
 * ライセンスへの同意ボタンを押した際のリスナ<br/>
 * 
 */
final class LicenseAgreeListener implements DialogInterface.OnClickListener {
	final DeviceListActivity activity;
	
	LicenseAgreeListener(DeviceListActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 同意ボタンクリック
	 */
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
		if (null != sharedPreferences) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("license_agreement", true);
			// commit writes synchronously, so the flag is stored before the search starts.
			editor.commit();
		}
		LibUpnpWapper libupnp = LibUpnpWapper.getInstance();
		if (null != libupnp) {
			byte[] address = this.activity.findLocalAddress();
			// init takes the first four address bytes, so a shorter or missing address skips the
			// search entirely.
			if (null != address && address.length >= 4) {
				libupnp.init(address[0], address[1], address[2], address[3]);
				libupnp.startSearch(this.activity.handler);
			}
		}
	}
}
