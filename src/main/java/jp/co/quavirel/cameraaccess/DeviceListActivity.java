/*
 * Lists devices found by a search that runs through LibUpnpWapper, and opens the settings screen.
 * onCreate first requires the license flag stored in the default shared preferences. Once that
 * flag is set, it takes the Wi-Fi IPv4 address from findLocalAddress and starts a search that
 * reports to handler. The static MainActivity.startupDone flag links this screen to
 * PreferenceActivity: openSettings sets it, a RESULT_OK return clears it, and onCreate reopens
 * settings while it is still set. The update menu and onDestroy both release the thumbnail and
 * timer of each LiveStreamInfo in devices before clearing the list.
 */
package jp.co.quavirel.cameraaccess;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;
import jp.quavirel.libupnp.LibUpnpWapper;
import jp.quavirel.libupnp.LiveStreamInfo;

public class DeviceListActivity
	extends	Activity
{
	ListView deviceList = null;
	DeviceListAdapter adapter;

	//設定画面復帰の場合のみ設定画面に復帰する
	boolean resumeSettings = false;

	/**
	 * Created in onCreate around DeviceListMessageHandler and passed to each startSearch call;
	 * onDestroy nulls it after the wrapper is finished.
	 */
	Handler	handler;

	/**
	 * Raw list of LiveStreamInfo entries, handed to the adapter when it is created.
	 */
	ArrayList	devices;

	private void openSettings()
	{
		// Set before launching, so that if this activity is created again while the flag is still
		// set, onCreate reopens settings. onActivityResult clears it on a RESULT_OK return.
		MainActivity.startupDone = true;

		Intent intent = new Intent(getApplicationContext(), PreferenceActivity.class);
		LiveStreamingRemoteControl streamingController = LiveStreamingRemoteControl.getInstance();
		// When the proxy is disabled, PreferenceActivity loads its layout without player mode. The
		// "mainpreference" URI never selects its sound-only layout.
		intent.putExtra("EXTRAS_ISONLY_THUMBNAILPLAYER", !LiveStreamingRemoteControl.isProxyEnabled());
		intent.setData(Uri.parse("preference://mainpreference"));
		startActivityForResult(intent, 1);
	}

	/**
	 * ローカルのIPアドレスを取得する
	 */
	final byte[] findLocalAddress()
	{
		// Any failure, such as a missing Wi-Fi service or a MAC string in an unexpected form, ends
		// in the empty catch and yields null. Callers then start no search.
		try
		{
			// ＮＩＣ一覧を取得する
			Enumeration list       = NetworkInterface.getNetworkInterfaces();
			WifiManager manager    = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info          = manager.getConnectionInfo();
			String  macAddress     = info.getMacAddress();
			ByteArrayOutputStream  out = new ByteArrayOutputStream();
			// Reads the colon-separated MAC text two hex digits at a time, stepping by 3 to skip
			// each colon. For "a0:1b:..." the first byte is 10*16+0 = 160, stored as the signed
			// byte -96.
			for (int i = 0; i < macAddress.length(); i += 3)
			{
				byte value = (byte)(Integer.parseInt(macAddress.substring(i, i + 1), 16) * 16 + Integer.parseInt(macAddress.substring(i + 1, i + 2), 16));
				out.write(value);
			}
			byte[] address = out.toByteArray();
			while (list.hasMoreElements())
			{
				// 各ＮＩＣ毎、全アドレスについて調べる
				NetworkInterface nic = (NetworkInterface)list.nextElement();
				Enumeration enumAddr = nic.getInetAddresses();
				while (enumAddr.hasMoreElements())
				{
					byte[] addr  = ((InetAddress)enumAddr.nextElement()).getAddress();
					if (addr.length == 4)
					{
						// Skips loopback addresses by matching only the 127.0.0 prefix.
						if ((((addr[0] & 0xFF) == 127) && ((addr[1] & 0xFF) == 0) && ((addr[2] & 0xFF)== 0)))
						{
							continue;
						}

						//Some built-in devices have more than one network interface such as the Virtual Driver etc.
						//If you use such device, you may get a wrong IP address.
						//If you get a wrong address even if you use MVC-R0 for WiFi (Client mode :Infra structure mode).
						//Please try to get the interface which matches the MAC address of the WiFi adapter in your device.
						if (!nic.isUp()) continue;
						// Interfaces that report no hardware address are passed over; otherwise
						// each byte of the Wi-Fi MAC must equal the interface's byte.
						byte[] macAddr = nic.getHardwareAddress();
						if (macAddr != null)
						{
							boolean match = true;
							for (int i =0;i < address.length;i++)
							{
								if (macAddr[i] != address[i])
								{
									match = false;
								}
							}
							if (match)
							{
								return addr;
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{}
		// Reached when no IPv4 address on an up interface carries the Wi-Fi MAC, or after an
		// exception.
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		switch (event.getAction())
		{

		case KeyEvent.ACTION_DOWN:

			switch (event.getKeyCode())
			{

			case KeyEvent.KEYCODE_BACK:
					// The result is set on key down, before the default back handling finishes the
					// activity.
					setResult(Activity.RESULT_OK ,null);
					break;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a RESULT_OK return clears startupDone, and PreferenceActivity sets that result on
		// back and home; any other result leaves the flag set.
		if (resultCode == Activity.RESULT_OK)
		{
			MainActivity.startupDone = false;
		}
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.devicelist_view);

		// Read before openSettings sets the flag again. When it is true and the license was
		// agreed, settings is reopened below.
		resumeSettings = MainActivity.startupDone;

		if( LiveStreamingRemoteControl.sdkVersion >= 11){
			ActionBar bar = getActionBar();
			bar.setDisplayShowHomeEnabled(false);
		}

		this.deviceList = this.findViewById(R.id.devicelist);
		this.devices = new ArrayList();
		this.adapter = new DeviceListAdapter(this.getApplicationContext(), this.devices);
		this.deviceList.setAdapter(this.adapter);
		this.handler = new Handler(new DeviceListMessageHandler(this));

		ListView listview = this.findViewById(R.id.devicelist);
		if (listview != null)
		{
			listview.setOnItemClickListener(new DeviceListItemClickListener(this));
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// A missing key or null preferences counts as not agreed. In that case only the dialog is
		// shown, no search starts, and settings is not reopened.
		boolean licensed = (pref != null) ? pref.getBoolean("license_agreement", false) : false;
		if (!licensed)
		{
			// ライセンスの確認を表示し、agreeになるまで先へ進めないようにする
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.MSG_LICENSE_AGREEMENT);
			builder.setPositiveButton(R.string.STR_AGREE, new LicenseAgreeListener(this));
			builder.setNegativeButton(R.string.STR_NOT_AGREE, new DeviceListOkListener(this));
			builder.setOnCancelListener(new DeviceListCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else
		{
	        if (resumeSettings)
	        {
	        	this.openSettings();
	        }
	        // Cleared so that the flag affects only this creation.
	        this.resumeSettings = false;

			LibUpnpWapper wrapper = LibUpnpWapper.getInstance();
			if (wrapper != null)
			{
				// ＮＩＣを選択する
				byte[] address = this.findLocalAddress();

				// The four address bytes go to init in network order, index 0 first. If no
				// matching Wi-Fi address is found, no search starts and the list stays empty.
				if (address != null && address.length>=4)
				{
					// デバイスサーチを開始する
					wrapper.init(address[0], address[1], address[2], address[3]);
					wrapper.startSearch(this.handler);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater	inflater;

		inflater = this.getMenuInflater();

		if (11 > Build.VERSION.SDK_INT)
		{
			inflater.inflate(R.menu.devicelist_menu, menu);
		}else{
			inflater.inflate(R.menu.devicelist_menu_honeycomb, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		LiveStreamInfo	info;
		LibUpnpWapper	wrapper;

		super.onDestroy();
		wrapper = LibUpnpWapper.getInstance();
		this.handler = null;
		if (wrapper != null)
		{
			// Stops the search; releaseInstance runs next even when getInstance returned null.
			wrapper.finish();
		}
		LibUpnpWapper.releaseInstance();
		if (this.devices != null)
		{
			int size = this.devices.size();

			// Each entry's bitmap is recycled and its timer task and timer are cancelled, so no
			// bitmap memory or timer outlives the cleared list.
			for (int i = 0;i < size;i++)
			{
				info = (LiveStreamInfo)this.devices.get(i);
				if (info.thumbnail != null)
				{
					info.thumbnail.recycle();
				}
				if (info.timer != null)
				{
					info.timerTask.cancel();
					info.timer.cancel();
				}
			}
			this.devices.clear();
		}
		this.devices = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case	R.id.MENU_UPDATE:
			// デバイスリストを更新
			{
				LiveStreamInfo	info;

				LibUpnpWapper wrapper = LibUpnpWapper.getInstance();
				if (wrapper != null)
				{
					// Refresh starts over: it releases and clears the entries, shows the
					// empty-list message, finishes the old search, and looks up the address again
					// before init and startSearch.
					if (this.devices != null)
					{
						int size = this.devices.size();

						for (int i = 0;i < size;i++)
						{
							info = (LiveStreamInfo)this.devices.get(i);
							if (info.thumbnail != null)
							{
								info.thumbnail.recycle();
							}
							if (info.timer != null)
							{
								info.timerTask.cancel();
								info.timer.cancel();
							}
						}
						this.devices.clear();
					}
					this.adapter.notifyDataSetChanged();
					this.findViewById(R.id.msg_no_camcorder).setVisibility(View.VISIBLE);
					wrapper.finish();
					byte[] address = this.findLocalAddress();

					if (address != null && address.length >= 4)
					{
						// デバイスサーチを開始する
						wrapper.init(address[0], address[1], address[2], address[3]);
						wrapper.startSearch(this.handler);
					}
				}
			}
			break;

		case	R.id.MENU_SETTINGS:
			{
				this.openSettings();
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
