/*
 * Settings screen that picks one of three preference layouts from the launching intent. While it
 * is shown, it watches the remote controller, the live stream and the battery. onCreate builds
 * listeners around handler objects, onResume registers them along with the battery receiver, and
 * onPause removes them, so each add must keep its matching remove. Alerts go through showMessage,
 * which keeps one dialog in the field at a time. showStatusDialog is limited by the static
 * alertShown flag and also starts PreferenceStopRemoteRunnable on a worker thread. Leaving by back
 * or home sets RESULT_OK and exitRequested. Other pauses while streaming is initialized stop the
 * remote, unless suppressDialog is set or the worker thread is alive, and they flag fromBackground
 * for onResume.
 */
package jp.co.quavirel.cameraaccess;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import jp.quavirel.cameraaccess.BatteryInfoReceiver;
import jp.quavirel.cameraaccess.BundleForwarder;
import jp.quavirel.cameraaccess.BatteryStatusRelay;
import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;
import jp.quavirel.cameraaccess.MessageForwarder;
import jp.quavirel.cameraaccess.RemoteController;
import jp.quavirel.cameraaccess.BatteryStatusHolder;

public class PreferenceActivity
	extends		android.preference.PreferenceActivity
	implements	SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Static, so every instance shares it; once it is true, showStatusDialog does nothing.
	 * onCreate resets it or takes EXTRAS_ERROR_STREAMING, and onResume sets it after a return from
	 * background.
	 */
	public static boolean alertShown = false;
	/**
	 * Forwards to a handler built on PreferencePlayTimeLimitCallback. It is added as the
	 * player-info observer in onResume and removed in onPause.
	 */
	BundleForwarder streamingListener;
	private MessageForwarder remoteCallback;
	private MessageForwarder remoteStatusCallback;
	private BundleForwarder streamingCallback;
	private boolean onlyThumbnailPlayer = false;
	/**
	 * Makes the disconnect and streaming-error dialogs one-shot: both handleRemoteError codes 3 to
	 * 6 and exception type 1000 check this flag and set it.
	 */
	boolean disconnectNotified = false;
	private BatteryInfoReceiver batteryReceiver = null;
	private BatteryStatusRelay  batteryListener = null;

	/**
	 * The previous recording state string; handleStatusMessage compares each new state with it.
	 */
	String currentRecState = "";
	private AlertDialog dialog = null;
	/**
	 * Set in onPause when streaming was initialized and the pause was not an exit; onResume then
	 * treats the return as coming from background.
	 */
	private boolean fromBackground = false;
	/**
	 * Set by back and home so that the following onPause skips stopping the remote; onResume
	 * clears it.
	 */
	private boolean exitRequested = false;

	long startingTime = -1;

	/**
	 * Runs PreferenceStopRemoteRunnable. While it is alive, showStatusDialog starts no second
	 * thread and onPause skips its own remote stop.
	 */
	Thread workerThread = null;
	/**
	 * Default used when the extra is absent; with this value onCreate removes the
	 * LC_PREFERENCE_SOUND_OPERATION entry.
	 */
	int cameraModel = 56;
	private boolean soundPreferenceMode = false;
	/**
	 * Set through setSuppressDialog so that the next onPause skips stopping the remote; onResume
	 * clears it.
	 */
	boolean suppressDialog = false;
	/**
	 * Holds remote.isInitialized() from the last background pause; onResume shows
	 * MSG_BACKGROUND_ROCK only when it is true.
	 */
	private boolean wasRecording = false;

	static void setSuppressDialog(PreferenceActivity activity)
	{
		activity.suppressDialog = true;
	}

	/**
	 * 録画状態の変化と保存先の空き容量を確認する
	 *
	 * @param activity
	 * @param msg
	 */
	static void handleStatusMessage(PreferenceActivity activity, Message msg)
	{
		switch (msg.what)
		{
		case 0:
			{
				String state = (String)msg.obj;
				// True only when the new state is "off" and the previous one was "Rec", both
				// compared ignoring case. "Rec" followed by "OFF" gives true; "Stby" followed by
				// "off" gives false.
				boolean recStopped = !state.equalsIgnoreCase("Stby") && !state.equalsIgnoreCase("Rec")
						&& state.equalsIgnoreCase("off") && "Rec".equalsIgnoreCase(activity.currentRecState);
				// Stored before the message is shown, so the next status is compared against this
				// one.
				activity.currentRecState = state;
				if (recStopped)
				{
					activity.showMessage(R.string.MSG_REC_STOP);
				}
			}
			break;

		case 16:
			{
				// Code 16 checks free space in the remote's save directory; no remote or no
				// directory means no check.
				RemoteController remote = RemoteController.getInstance();
				String path;
				if (remote != null)
				{
					path = remote.getSaveDirectory();
				}
				else
				{
					path = null;
				}
				if (path != null)
				{
					long available = 0;
					StatFs fs;
					try
					{
						fs = new StatFs(path);
						// The long cast on the first factor keeps the product from overflowing
						// int. For example, 4096-byte blocks times 1,000,000 free blocks is
						// 4,096,000,000 bytes, which is above Integer.MAX_VALUE.
						available = (long)fs.getBlockSize() * fs.getAvailableBlocks();
					}
					catch (Exception e)
					{
						// When StatFs cannot read the path, fs stays null and no warning is shown;
						// the threshold below is 100*1024*1024 bytes.
						fs = null;
					}
					// 空き容量が100MB未満の場合
					if (fs != null && available < 104857600L)
					{
						activity.showMessage(R.string.MSG_MOBLE_CAPA_ERR);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	final void showMessage(int id)
	{
		// Only a dialog that is still on screen is dismissed. The field is overwritten by the new
		// dialog in every case.
		if (this.dialog != null &&
			this.dialog.isShowing())
		{
			this.dialog.dismiss();
			this.dialog = null;
		}
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(id);
	    // The OK button has no listener, so tapping it only closes the dialog.
	    builder.setPositiveButton(R.string.STR_OK, null);
        this.dialog = builder.create();
        this.dialog.show();
	}

	static void handleRemoteError(PreferenceActivity activity, Message msg)
	{
		int what = msg.what;
		switch (what)
		{
		case 1:
		case 2:
			// Code 1 chooses the save-limit text and code 2 the save-error text.
			activity.showMessage(what == 1 ? R.string.MSG_MOBLE_SAVE_LIMIT : R.string.MSG_MOBLE_SAVE_ERR);
			break;

		case 3:
		case 4:
		case 5:
		case 6:
			// Codes 3 to 6 share one disconnect dialog, shown once until onCreate resets
			// disconnectNotified.
			if (!activity.disconnectNotified)
			{
				activity.disconnectNotified = true;
				activity.showStatusDialog(R.string.MSG_DISCONNECT);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Marks the disconnect as already reported, which silences later disconnect and exception-1000
	 * dialogs.
	 */
	static void setDisconnectNotified(PreferenceActivity activity)
	{
		activity.disconnectNotified = true;
	}

	/**
	 * ポップアップ画面を表示する
	 * @param id	テキストＩＤ
	 */
	 final void showStatusDialog(int id)
	{
		// Runs once until alertShown is cleared. It starts PreferenceStopRemoteRunnable on a
		// worker thread, unless the previous one is still running, then shows the message.
		if (!alertShown)
		{
			if (this.workerThread == null || !this.workerThread.isAlive())
			{
				this.workerThread= new Thread(new PreferenceStopRemoteRunnable(this));
				this.workerThread.start();
			}
			this.showMessage(id);
			alertShown = true;
		}
	}

	/**
	 * 例外を処理する
	 *
	 * @param msg
	 */
	protected final void	handleExceptionMessage(Message msg)
	{
		// Missing keys read as 0, which matches no case here.
		Bundle bundle = msg.getData();
		int type = bundle.getInt("ExceptionType");
		int value = bundle.getInt("ExceptionValue");

		switch (type)
		{
		case 1000:
			{
				if (!this.disconnectNotified)
				{
					int messageId = -1;
					this.disconnectNotified = true;
					// Value 1 selects the capacity text and value 2 the temporary-error text.
					if (value == 1)
					{
						messageId = R.string.MSG_MOBLE_STREAMING_CAPA_ERR;
					}
					else if (value == 2)
					{
						messageId = R.string.MSG_MOBLE_STREAMING_TMP_ERR;
					}
					this.showStatusDialog(messageId);
				}
			}
			break;

		default:
			break;
		}
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// exitRequested makes the onPause that follows skip stopping the remote. RESULT_OK lets
		// DeviceListActivity clear startupDone.
		this.exitRequested = true;
		setResult(RESULT_OK, null);
		super.onBackPressed();
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reset on each creation, then possibly replaced from EXTRAS_ERROR_STREAMING below.
		alertShown = false;
		this.disconnectNotified = false;
		this.fromBackground = false;
		this.exitRequested = false;

		Intent intent = getIntent();
		if(intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				this.onlyThumbnailPlayer = bundle.getBoolean("EXTRAS_ISONLY_THUMBNAILPLAYER");
				// getString yields null when the extra is absent. handleStatusMessage calls
				// equalsIgnoreCase on the literal "Rec", so a null previous state just compares
				// false.
				this.currentRecState = bundle.getString("EXTRAS_CURRENT_REC_STATE_ON_CAM");
				this.fromBackground = bundle.getBoolean("EXTRAS_FROM_BACKGROUND");
				this.startingTime = bundle.getLong("EXTRAS_STARTING_TIME", -1);
				PreferenceActivity.alertShown = bundle.getBoolean("EXTRAS_ERROR_STREAMING", false);
				this.cameraModel = bundle.getInt("EXTRAS_CAMERA_MODEL", 56);
			}
			Uri uri = intent.getData();
			if(null != uri)
			{
				if(true == uri.toString().equals("preference://soundpreference"))
				{
					this.soundPreferenceMode = true;
				}
			}
		}


		// ＡＰＩレベル１１以上の場合、ＨＯＭＥアイコンを表示しない
		if( LiveStreamingRemoteControl.sdkVersion >= 11){
			ActionBar bar = getActionBar();
			bar.setDisplayShowHomeEnabled(false);
		}

		// Sound mode takes priority over onlyThumbnailPlayer; settings_preference loads only when
		// neither applies.
		if(this.soundPreferenceMode)
		{
			this.addPreferencesFromResource(R.xml.settings_preference_sound);
		}
		else if(this.onlyThumbnailPlayer)
		{
			this.addPreferencesFromResource(R.xml.settings_preference_no_playermode);
		}
		else
		{
			this.addPreferencesFromResource(R.xml.settings_preference);
		}

		// findPreference returns null for a key that the loaded layout lacks, so each lookup below
		// is checked.
		Preference localPref = (Preference)this.findPreference("LC_PREFERENCE_SOUND_OPERATION");
		if(null != localPref)
		{
			if(this.cameraModel == 56)
			{
				this.getPreferenceScreen().removePreference(localPref);
			}
			else
			{
				localPref.setOnPreferenceClickListener(new SoundPreferenceClickListener(this));
			}
		}

	    ToggleButtonPreference btnPref = (ToggleButtonPreference)this.findPreference("LC_PREFERENCE_IS_THUMBNAILPLAYER");
	    if(null != btnPref)
	    {
	    	// The thumbnail-player toggle is locked while the remote reports recording.
	    	btnPref.setEnabled(!RemoteController.getInstance().isRecording());
	    }

	    SoundOperationPreference p = (SoundOperationPreference)this.findPreference("LC_PREFERENCE_SOUND_OPERATION_2");
	    if(null != p)
	    {
	    	// The summary shows the command text for the stored int, read as -1 if it was never
	    	// saved. The key and type are set here because the preference reads them when it
	    	// builds its view and dialog.
	    	p.setSummary(MainActivity.getCommandStringRes(this.getPreferenceScreen().getSharedPreferences().getInt("LC_PREFERENCE_SOUND_OPERATION_2", -1)));
	    	p.setPreferenceKey("LC_PREFERENCE_SOUND_OPERATION_2");
	    	p.setOperationType(2);
	    }
	    p = (SoundOperationPreference)this.findPreference("LC_PREFERENCE_SOUND_OPERATION_3");
	    if(null != p)
	    {
	    	p.setSummary(MainActivity.getCommandStringRes(this.getPreferenceScreen().getSharedPreferences().getInt("LC_PREFERENCE_SOUND_OPERATION_3", -1)));
	    	p.setPreferenceKey("LC_PREFERENCE_SOUND_OPERATION_3");
	    	p.setOperationType(3);
	    }

	    try
	    {
	     	Method method;
	    	Object o;
	     	// Both calls go through reflection, so a missing method ends in the empty catches. The
	     	// up arrow it enables is handled as android.R.id.home in onOptionsItemSelected.
	     	o = this.getClass().getMethod("getActionBar").invoke(this);
	    	method = o.getClass().getMethod("setDisplayHomeAsUpEnabled", boolean.class);
	    	method.invoke(o, new Boolean(true));
	    }
	    catch (SecurityException e)
	    {
	    }
	    catch (NoSuchMethodException e)
	    {
	    }
	    catch (IllegalArgumentException e)
	    {
	    }
	    catch (IllegalAccessException e)
	    {
	    }
	    catch (InvocationTargetException e)
	    {
	    }

	    ListPreference pref = (ListPreference)findPreference("LC_PREFERENCE_BUFFERING_SIZESETTING");
	    if(null != pref)
	    {
	    	ArrayList<String> entries = new ArrayList<String>();
	    	Resources res = getResources();

	    	// Labels format the STR_SEC pattern with a null locale, so the numbers are not
	    	// localized. For fractions, %d is swapped for %.1f; a pattern such as "%d sec" gives
	    	// "1.5 sec". The five labels, in the order 5, 3, 1.5, 1, 0.5, replace the entries and
	    	// must line up with the entry values from the XML.
	    	String unitString = res.getString(R.string.STR_SEC);
			entries.add(String.format((Locale)null, unitString, 5));
			entries.add(String.format((Locale)null, unitString, 3));
			entries.add(String.format((Locale)null, unitString.replaceAll("%d", "%.1f"), 1.5));
	    	unitString = res.getString(R.string.STR_SEC);
			entries.add(String.format((Locale)null, unitString, 1));
			entries.add(String.format((Locale)null, unitString.replaceAll("%d", "%.1f"), 0.5));

		    pref.setEntries(entries.toArray(new CharSequence[0]));
		    pref.setNegativeButtonText(R.string.STR_CANCEL);

		    // The buffering size is locked while recording.
		    pref.setEnabled(!RemoteController.getInstance().isRecording());
	    }

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Drawable d = getApplicationContext().getResources().getDrawable(R.color.device_list_divider);
        ListView lv = getListView();
        lv.setDivider(d);
        // Converts 2 dp to pixels, rounded to the nearest pixel. At density 1.5, 1.5*2+0.5 = 3.5
        // gives 3 px; at density 2.625, 5.75 gives 5 px.
        lv.setDividerHeight((int)(dm.density * 2 + 0.5f));

		// Each listener object is created once here, so onPause removes the same instance that
		// onResume added.
		Handler handler = new Handler(new PreferencePlayTimeLimitCallback(PreferenceActivity.this));
		streamingListener = new BundleForwarder(handler);

		batteryReceiver = new BatteryInfoReceiver();

		batteryListener =new BatteryStatusRelay(new PreferenceBatteryHandler(this));

		remoteCallback = new MessageForwarder(new PreferenceStatusHandler(this));
		remoteStatusCallback = new MessageForwarder(new PreferenceRemoteErrorHandler(this));
		streamingCallback= new BundleForwarder(new PreferenceExceptionHandler(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
	    // The up arrow acts like back: it sets RESULT_OK plus exitRequested, so onPause does not
	    // stop the remote.
	    case android.R.id.home:
			this.exitRequested = true;
	    	this.setResult(RESULT_OK, null);
	        finish();
	        break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		ToggleButtonPreference btnPref = (ToggleButtonPreference)this.findPreference("LC_PREFERENCE_IS_THUMBNAILPLAYER");
	    if(null != btnPref)
	    {
	    		// Saves the toggle state with commit; onResume reads it back into the toggle.
	    		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", btnPref.isChecked()).commit();
	    }

		BatteryStatusHolder.getInstance().removeListener(this.batteryListener);
		LiveStreamingRemoteControl.getInstance().removePlayerInfoObserver(this.streamingListener);
		LiveStreamingRemoteControl.getInstance().removeExceptionObserver(this.streamingCallback);
		RemoteController.getInstance().removeEventObserver(this.remoteCallback);
		RemoteController.getInstance().removeErrorObserver(this.remoteStatusCallback);

		// Must match the registerReceiver call in onResume. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(this.batteryReceiver);

		if (LiveStreamingRemoteControl.isInitialized())
		{
			// Keep-screen-on is added in onResume and cleared here under the same isInitialized
			// condition.
			this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if(!this.suppressDialog && !this.exitRequested)
			{
				// While the worker thread from showStatusDialog is alive, this stop step is
				// skipped.
				if (this.workerThread == null || !this.workerThread.isAlive())
				{
					RemoteController remote = RemoteController.getInstance();
					if (remote != null)
					{
						// cancelPropPolling and uninit run only for an initialized remote, while
						// stopStreaming runs either way. The flag is kept for the notice in
						// onResume.
						this.wasRecording = remote.isInitialized();
						if (wasRecording)
						{
							remote.cancelPropPolling();
							remote.uninit();
						}
						remote.stopStreaming();
					}
				}
				// Set even when the worker thread caused the stop to be skipped.
				this.fromBackground = true;
			}
		}
		if (this.dialog != null &&
			this.dialog.isShowing())
		{
			this.dialog.dismiss();
			this.dialog = null;
		}

		// Paired with the registration at the end of onResume.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		ToggleButtonPreference btnPref = (ToggleButtonPreference)this.findPreference("LC_PREFERENCE_IS_THUMBNAILPLAYER");
		if(null != btnPref)
	    {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// Restores the value saved in onPause, or false if it was never saved.
			boolean chk = pref.getBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", false);
			btnPref.setChecked(chk);
	    }

		//バッテリー情報の取得開始
		IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(this.batteryReceiver, intent);

		BatteryStatusHolder.getInstance().addListener(this.batteryListener);
		LiveStreamingRemoteControl.getInstance().addPlayerInfoObserver(this.streamingListener);
		LiveStreamingRemoteControl.getInstance().addExceptionObserver(this.streamingCallback);
		RemoteController.getInstance().addEventObserver(this.remoteCallback);
		RemoteController.getInstance().addErrorObserver(this.remoteStatusCallback);

		if (LiveStreamingRemoteControl.isInitialized())
		{
			//スクリーンロックしないようにする。
			this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// After a background pause, the lock notice appears only if the remote had been
			// initialized. alertShown becomes true either way, so later status dialogs are
			// skipped.
			if (this.fromBackground)
			{
				// ロック解除通知
				if (this.wasRecording)
				{
					this.showMessage(R.string.MSG_BACKGROUND_ROCK);
				}
				PreferenceActivity.alertShown = true;
			}
		}

		// Both flags are cleared on every resume, so each one affects only the pause that follows.
		this.exitRequested = false;
		this.suppressDialog = false;

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/* (非 Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key)
	{
		// 今のところ、共有プリファレンスの変更が発生しても、動作しない
	}

}
