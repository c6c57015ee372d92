/*
 * Robolectric tests of recording on the phone and of sound-triggered commands while a Camcorder
 * streams. The recording tests check RemoteController state, the REC file in its save directory
 * and the row that Host's mediaStore receives. The sound tests store commands for items 2 and 3
 * before open() and install a Microphone pattern. They then wait for the camera to take a photo or
 * change its crop mode.
 */
package jp.co.quavirel.cameraaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import java.io.File;

import jp.quavirel.cameraaccess.RemoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import org.robolectric.shadow.api.Shadow;

import standin.Host;
import standin.Microphone;
import standin.ShadowRemoteController;

/** Jobs 11 and 12: recording on the phone and sound operation, with the camera stand-in streaming. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest extends CameraSession {

	/**
	 * Returns the single file whose name starts with REC, or null when there are none or several.
	 */
	File recordingFile() {
		String dir = RemoteController.getInstance().getSaveDirectory();
		File[] files = new File(dir).listFiles(f -> f.getName().startsWith("REC"));
		return files.length == 1 ? files[0] : null;
	}

	@Test
	public void phoneRecordsTheStreamShowsItsTimeAndAddsTheFileToTheMediaStore() throws Exception {
		open();
		click(R.id.rec_device_btn);
		assertTrue(RemoteController.getInstance().isRecording());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rec_device_pause_btn).getVisibility());
		assertTrue(RemoteController.getInstance().getSaveDirectory().endsWith("/CameraAccess"));
		// A recording time of 0:00:02 and a non-empty REC file show the stream is being written.
		// The phone's remaining time reads as hours and two-digit minutes.
		await(() -> text(R.id.rec_time).equals("0:00:02"));
		await(() -> recordingFile() != null && recordingFile().length() > 0);
		assertTrue(text(R.id.deviceinfo_time).matches(" ?\\d+h\\d\\dm"));

		File file = recordingFile();
		// The file is captured before stopping. Stopping must add a media store row with its path,
		// size and video/mp4 type.
		click(R.id.rec_device_pause_btn);
		assertFalse(RemoteController.getInstance().isRecording());
		await(() -> !host.mediaStore.rows.isEmpty());
		assertEquals(file.getPath(), host.mediaStore.rows.get(0).getAsString("_data"));
		assertEquals(Long.valueOf(file.length()), host.mediaStore.rows.get(0).getAsLong("_size"));
		assertEquals("video/mp4", host.mediaStore.rows.get(0).getAsString("mime_type"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rec_device_btn).getVisibility());
	}

	@Test
	public void tooLittleSpaceRefusesToRecord() throws Exception {
		open();
		// External storage gets only 1000 free blocks, so recording must be refused with the
		// capacity error.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
		click(R.id.rec_device_btn);
		assertFalse(RemoteController.getInstance().isRecording());
		assertEquals(main.getString(R.string.MSG_MOBLE_CAPA_ERR), shadowOf(Host.dialog()).getMessage().toString());
	}

	@Test
	public void ejectingTheCardThatHoldsTheRecordingStopsItWithSaveError() throws Exception {
		open();
		click(R.id.rec_device_btn);
		assertTrue(RemoteController.getInstance().isRecording());
		// Ejecting external storage while recording stops the recording with the save error and
		// brings back the record button.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(Environment.getExternalStorageDirectory())));
		await(() -> Host.dialog() != null);
		assertEquals(main.getString(R.string.MSG_MOBLE_SAVE_ERR), shadowOf(Host.dialog()).getMessage().toString());
		assertFalse(RemoteController.getInstance().isRecording());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rec_device_btn).getVisibility());
	}

	@Test
	public void recordingThatReachesItsLimitStopsWithSaveLimit() throws Exception {
		open();
		click(R.id.rec_device_btn);
		ShadowRemoteController recorder = Shadow.extract(RemoteController.getInstance());
		// Jumps the recorder's half-second count to 3598 while holding the shadow's monitor. The
		// save-limit message then shows, recording stops, and the file still reaches the media
		// store.
		synchronized (recorder) {
			recorder.halfSeconds = 3598;
		}
		await(() -> Host.dialog() != null);
		assertEquals(main.getString(R.string.MSG_MOBLE_SAVE_LIMIT), shadowOf(Host.dialog()).getMessage().toString());
		assertFalse(RemoteController.getInstance().isRecording());
		await(() -> !host.mediaStore.rows.isEmpty());
	}

	/**
	 * Must run before open() so the main screen reads these values. In these tests command 1 takes
	 * a photo and command 3 switches crop to middle.
	 */
	void assignSoundCommands(int item2, int item3) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("LC_PREFERENCE_SOUND_OPERATION_2", item2).putInt("LC_PREFERENCE_SOUND_OPERATION_3", item3).commit();
	}

	@Test
	public void twoClapsRunTheCommandOfItemTwo() throws Exception {
		assignSoundCommands(1, 3);
		open();
		// This loud pattern must count as two sounds (counter 2). Item 2's command 1 then takes
		// one photo, and crop stays wide.
		new Microphone((short) 30000, 400, 250, 250).install();
		click(R.id.voice_control_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.controlPannelItem_Sound).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.controlPannelItem_Cam).getVisibility());
		ProgressBar level = main.findViewById(R.id.sound_level_bar);
		await(() -> level.getSecondaryProgress() > 40);
		await(() -> text(R.id.sound_detecting_counter).equals("2"));
		await(() -> camera.photos() == 1);
		assertEquals(2, main.soundOperationTarget);
		assertTrue(camera.state().contains("\"cropmode\":\"wide\""));

		// Turning sound operation off brings back the camera panel.
		click(R.id.voice_control_on_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.controlPannelItem_Cam).getVisibility());
	}

	@Test
	public void threeClapsRunTheCommandOfItemThree() throws Exception {
		assignSoundCommands(1, 3);
		open();
		// The extra 250 entry makes three sounds, so item 3's command 3 switches crop to middle
		// and no photo is taken.
		new Microphone((short) 30000, 400, 250, 250, 250).install();
		click(R.id.voice_control_btn);
		await(() -> camera.state().contains("\"cropmode\":\"middle\""));
		assertEquals(0, camera.photos());
	}

	@Test
	public void soundsUnderTheLevelAreNotCountedAndTheSliderLevelIsKept() throws Exception {
		assignSoundCommands(1, 3);
		open();
		// Peaks of 3000 stay under the detection level, so after 2500 of pumping no counter shows
		// and no photo is taken.
		new Microphone((short) 3000, 400, 250, 250).install();
		click(R.id.voice_control_btn);
		host.pumpFor(2500);
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.sound_detecting_counter).getVisibility());
		assertEquals(0, camera.photos());
		((SeekBar) main.findViewById(R.id.sound_level_thumb)).setProgress(MainActivity.soundLevelMax - 30);
		assertEquals(-30, main.soundOperationState.level);
		click(R.id.voice_control_on_btn);
		assertEquals(-30, PreferenceManager.getDefaultSharedPreferences(main).getInt("LC_PREFERENCE_SOUND_OPERATION_MAX", 0));
	}

	@Test
	public void touchingASoundItemShowsTheVoiceGuide() throws Exception {
		open();
		click(R.id.voice_control_btn);
		long now = SystemClock.uptimeMillis();
		// Touching item 3 shows the voice guide and sets settingsOpening; the dialog's positive
		// button clears it again.
		main.findViewById(R.id.sound_operation_linearlayout_3).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(main.getString(R.string.MSG_VOICE_SET_GUIDE), shadowOf(Host.dialog()).getMessage().toString());
		assertTrue(main.settingsOpening);
		Host.dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		assertFalse(main.settingsOpening);
	}
}
