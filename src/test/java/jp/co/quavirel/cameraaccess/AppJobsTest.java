/*
 * Robolectric tests that drive the app through its screens. CameraSession starts Camcorder
 * instances that the device search finds and opens the app through Host. Each test clicks, sends
 * broadcasts or edits preferences, then uses await to wait until the views or the state of
 * RemoteController and LiveStreamingRemoteControl show the expected result. Dialog text is read
 * through message(), which returns null when Host.dialog() has none, so assertNull(message())
 * checks that no dialog appeared.
 */
package jp.co.quavirel.cameraaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import jp.quavirel.cameraaccess.LiveStreamingRemoteControl;
import jp.quavirel.cameraaccess.RemoteController;
import jp.quavirel.libupnp.LiveStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;

import standin.Host;
import standin.ShadowLiveStreamingRemoteControl;

/** Jobs 2, 3 and 13 to 18: the device list, choosing, settings and the app-wide events, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest extends CameraSession {

	static String message() {
		AlertDialog d = Host.dialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/**
	 * Reads the title of the LiveStreamInfo at that adapter row; the cast fails if the adapter
	 * holds any other type.
	 */
	static String title(ListView list, int row) {
		return ((LiveStreamInfo) list.getAdapter().getItem(row)).title;
	}

	@Test
	public void deviceListShowsCamerasDropsOneThatStopsAnsweringAndUpdates() throws Exception {
		camera("name", "Hall", "model", "56");
		camera("name", "Yard", "model", "86");
		DeviceListActivity list = openList();
		ListView devices = list.findViewById(R.id.devicelist);
		// Waits for both rows and then for both thumbnails before reading titles. The row order is
		// not fixed, so the titles are sorted before they are compared.
		await(() -> devices.getAdapter().getCount() == 2);
		await(() -> ((LiveStreamInfo) devices.getAdapter().getItem(0)).thumbnail != null
				&& ((LiveStreamInfo) devices.getAdapter().getItem(1)).thumbnail != null);
		assertEquals(Arrays.asList("Hall", "Yard"), Arrays.asList(title(devices, 0), title(devices, 1)).stream().sorted().toList());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.msg_no_camcorder).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_footer).getVisibility());

		// Stopping Hall must drop its row while Yard stays.
		cameras.get(0).stop();
		await(() -> devices.getAdapter().getCount() == 1);
		assertEquals("Yard", title(devices, 0));

		// MENU_UPDATE empties the list at once, with the no-camera message shown, and the search
		// then refills it with the one camera still running.
		shadowOf(list).clickMenuItem(R.id.MENU_UPDATE);
		assertEquals(0, devices.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.msg_no_camcorder).getVisibility());
		await(() -> devices.getAdapter().getCount() == 1);

		// With no camera left, the empty message shows and the footer hides, the reverse of the
		// state checked at the start.
		cameras.get(1).stop();
		await(() -> devices.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.msg_no_camcorder).getVisibility());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.list_footer).getVisibility());
	}

	@Test
	public void choosingModel86OpensItsLayoutAndStreamsLive() throws Exception {
		// Model 86 gets the layout with the touch AE button, a video view and live streaming, and
		// the buffering spinner must end invisible.
		open("name", "Yard", "model", "86");
		assertEquals("Yard", main.getTitle().toString());
		assertNotNull(main.findViewById(R.id.touch_ae_off_btn));
		assertNotNull(MainActivity.videoView);
		assertTrue(ShadowLiveStreamingRemoteControl.streaming());
		await(() -> main.findViewById(R.id.main_buffering_progress).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void model56LayoutHasNoTouchAeAndThumbnailModeStreamsSnapshots() throws Exception {
		// Committed before open() so the main screen starts in thumbnail mode (thumbnailMode 1),
		// with snapshotView in use and no videoView.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", true).commit();
		open();
		assertNull(main.findViewById(R.id.touch_ae_off_btn));
		assertEquals(1, main.thumbnailMode);
		assertNotNull(MainActivity.snapshotView);
		assertNull(MainActivity.videoView);
		assertTrue(ShadowLiveStreamingRemoteControl.streaming());
	}

	/**
	 * Opens settings from the main screen's menu; pump lets the new activity reach the front
	 * before it is cast.
	 */
	PreferenceActivity openSettings() {
		assertTrue(shadowOf(main).clickMenuItem(R.id.MENU_SETTINGS));
		host.pump();
		return (PreferenceActivity) host.front();
	}

	@Test
	public void settingsListBufferingAndPlayerAndReturnRestartsStreaming() throws Exception {
		open();
		PreferenceActivity settings = openSettings();
		ListPreference buffering = (ListPreference) settings.findPreference("LC_PREFERENCE_BUFFERING_SIZESETTING");
		assertEquals(Arrays.asList("5 s", "3 s", "1.5 s", "1 s", "0.5 s"),
				Arrays.stream(buffering.getEntries()).map(CharSequence::toString).toList());
		assertNotNull(settings.findPreference("LC_PREFERENCE_IS_THUMBNAILPLAYER"));
		assertNull(settings.findPreference("LC_PREFERENCE_SOUND_OPERATION"));
		assertTrue(ShadowLiveStreamingRemoteControl.streaming());

		// The old video view is kept so the test can prove that returning from settings built a
		// new one.
		View before = MainActivity.videoView;
		// Choosing "4" must read back as bufferingSize 1 on the main screen after Back, with
		// streaming running again.
		buffering.setValue("4");
		settings.onBackPressed();
		host.pump();
		assertEquals(main, host.front());
		assertEquals(1, main.bufferingSize);
		assertNotSame(before, MainActivity.videoView);
		assertTrue(ShadowLiveStreamingRemoteControl.streaming());
	}

	@Test
	public void settingsOfModel86OpenTheSoundOperationScreen() throws Exception {
		open("model", "86");
		PreferenceActivity settings = openSettings();
		android.preference.Preference sound = settings.findPreference("LC_PREFERENCE_SOUND_OPERATION");
		assertNotNull(sound);
		// Calls the click listener directly. The screen that opens must be a different
		// PreferenceActivity holding items 2 and 3, and item 2 must offer the values -1 to 3.
		sound.getOnPreferenceClickListener().onPreferenceClick(sound);
		host.pump();
		PreferenceActivity soundScreen = (PreferenceActivity) host.front();
		assertNotSame(settings, soundScreen);
		SoundOperationPreference item2 = (SoundOperationPreference) soundScreen.findPreference("LC_PREFERENCE_SOUND_OPERATION_2");
		assertNotNull(soundScreen.findPreference("LC_PREFERENCE_SOUND_OPERATION_3"));
		assertEquals(Arrays.asList("-1", "0", "1", "2", "3"), Arrays.stream(item2.getEntryValues()).map(CharSequence::toString).toList());
	}

	/**
	 * Scale is 100, so level is a percentage; a plugged value of 0 means the phone runs on
	 * battery.
	 */
	static Intent battery(int level, int plugged) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
	}

	@Test
	public void lowPhoneBatteryStopsStreamingWithAnError() throws Exception {
		open();
		// At 4% on USB power no dialog appears. The same level unplugged shows the low-battery
		// message and ends both streaming and the controller.
		main.sendBroadcast(battery(4, BatteryManager.BATTERY_PLUGGED_USB));
		host.pump();
		assertNull(message());
		main.sendBroadcast(battery(4, 0));
		host.pump();
		assertEquals(main.getString(R.string.MSG_MOBLE_LITTLE_BATTERY), message());
		await(() -> !ShadowLiveStreamingRemoteControl.streaming() && !RemoteController.getInstance().isInitialized());
	}

	@Test
	public void lowPhoneBatteryShowsTheErrorOnSettingsToo() throws Exception {
		open();
		PreferenceActivity settings = openSettings();
		settings.sendBroadcast(battery(3, 0));
		host.pump();
		assertEquals(settings.getString(R.string.MSG_MOBLE_LITTLE_BATTERY), message());
		await(() -> !ShadowLiveStreamingRemoteControl.streaming());
	}

	@Test
	public void headsetConnectAndDisconnectResetTheAudioOutput() throws Exception {
		open();
		ShadowLiveStreamingRemoteControl player = Shadow.extract(LiveStreamingRemoteControl.getInstance());
		// Connected (2) after connecting (1), then disconnected (0) after connected.
		for (int state : new int[] { 2, 0 }) {
			// Cleared on each pass so the last two entries come from this broadcast alone.
			player.audioStates.clear();
			main.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
					.putExtra("android.bluetooth.profile.extra.STATE", state).putExtra("android.bluetooth.profile.extra.PREVIOUS_STATE", state == 2 ? 1 : 2));
			host.pump();
			// Off, then on again.
			assertEquals(Arrays.asList(0, 1), player.audioStates.subList(player.audioStates.size() - 2, player.audioStates.size()));
		}
	}

	@Test
	public void threeHoursOfPlayStopWithThePlayLimit() throws Exception {
		open();
		await(() -> main.startingTime > 0);
		// Moves the start time back exactly three hours, so the limit message must show and
		// streaming must stop.
		main.startingTime = System.currentTimeMillis() - 3 * 3600 * 1000L;
		await(() -> message() != null);
		assertEquals(main.getString(R.string.MSG_PLAY_LIMIT), message());
		await(() -> !ShadowLiveStreamingRemoteControl.streaming());
	}

	@Test
	public void threeHoursOfPlayStopOnSettingsToo() throws Exception {
		open();
		await(() -> main.startingTime > 0);
		// Three seconds short of the limit: an update still queued for the main screen must not
		// reach it there (that dialog closes with the main screen's pause and stops the stream).
		main.startingTime = System.currentTimeMillis() - 3 * 3600 * 1000L + 3000;
		PreferenceActivity settings = openSettings();
		await(() -> message() != null);
		// The dialog must appear while settings, not the main screen, is in front.
		assertSame(settings, host.front());
		assertEquals(main.getString(R.string.MSG_PLAY_LIMIT), message());
	}

	@Test
	public void aCameraThatStopsAnsweringShowsTheDisconnectOnce() throws Exception {
		open();
		// Stopping the camera raises the disconnect message. After it is dismissed, a what-4
		// message passed to handleRecordingMessage must not show it again.
		camera.stop();
		await(() -> message() != null);
		assertEquals(main.getString(R.string.MSG_DISCONNECT), message());
		Host.dialog().dismiss();
		MainActivity.handleRecordingMessage(main, android.os.Message.obtain(null, 4));
		assertNull(message());
	}

	@Test
	public void thumbnailModeWithTooLittleTempSpaceShowsItsErrorOnce() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("LC_PREFERENCE_IS_THUMBNAILPLAYER", true).commit();
		open();
		// Gives external storage 100000 total blocks but only 100 free and available, too little
		// for thumbnail mode.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
		await(() -> message() != null);
		assertEquals(main.getString(R.string.MSG_MOBLE_STREAMING_CAPA_ERR), message());
		Host.dialog().dismiss();
		// After the first error is dismissed, 1500 more of pumping must bring no second dialog.
		host.pumpFor(1500);
		assertNull(message());
	}

	@Test
	public void backEndsTheSessionAndReopensTheDeviceList() throws Exception {
		open();
		// Back is consumed and leads to the device list, with streaming stopped and the controller
		// no longer initialised.
		assertTrue(back());
		await(() -> host.front() instanceof DeviceListActivity);
		assertFalse(ShadowLiveStreamingRemoteControl.streaming());
		assertFalse(RemoteController.getInstance().isInitialized());
	}

	@Test
	public void backWhileThePhoneRecordsAsksFirstAndOkStopsAndLeaves() throws Exception {
		open();
		// While the phone records, Back only shows a confirmation dialog and the main screen stays
		// in front. The dialog's positive button stops recording and leaves.
		click(R.id.rec_device_btn);
		assertTrue(RemoteController.getInstance().isRecording());
		back();
		assertNotNull(Host.dialog());
		assertTrue(host.front() instanceof MainActivity);
		Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> host.front() instanceof DeviceListActivity);
		assertFalse(RemoteController.getInstance().isRecording());
	}

	@Test
	public void comingBackFromTheBackgroundShowsTheLockMessage() throws Exception {
		open();
		// Sending the app to the background and back must show the background lock message.
		host.background();
		host.foreground();
		assertEquals(main.getString(R.string.MSG_BACKGROUND_ROCK), message());
	}
}
