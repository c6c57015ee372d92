/*
 * Robolectric tests of the app's first screens: the main activity starting the device list for a
 * result, the licence dialog that the list shows until it is agreed to, and the entries on the
 * settings screen. Each test builds the activities and then reads Robolectric's shadows for
 * started intents, the latest dialog and set results. The main looper is idled after each dialog
 * action, so that the work it posted runs before the checks.
 */
package jp.co.quavirel.cameraaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void mainActivityShowsItsLayoutAndAsksForTheDeviceList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(main.findViewById(R.id.main_layout));
		// Taking the recorded start removes it, so this checks the first start-for-result made
		// during setup.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(101, request.requestCode);
	}

	@Test
	public void notAgreeingToTheLicenceEndsTheApp() {
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

		// The list is built with the very intent that main sent, so it sees the same component and
		// extras.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs what the click posted to the main looper; without it, isFinishing could
		// still be false here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		// Declining finishes the list with RESULT_OK and no data, so main has to end on the result
		// code alone.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(null, shadowOf(list).getResultIntent());

		// Separately built activities pass no results to each other, so the list's code and data
		// are handed to main here.
		shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void agreementIsRememberedAndLaterRunsSkipTheDialog() {
		// Each test starts with empty shared preferences, so this first build shows the dialog.
		Robolectric.buildActivity(DeviceListActivity.class).setup();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Clicking the positive button stores true under license_agreement; the false given here
		// is only the default for a missing key.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("license_agreement", false));

		// Resetting clears the record of the latest dialog, so the null below means the second
		// build made no dialog, not just that the old one was forgotten.
		ShadowDialog.reset();
		DeviceListActivity later = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertFalse(later.isFinishing());
	}

	@Test
	public void cancellingTheLicenceClosesTheList() {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		// Cancelling is the path taken by Back or a touch outside the dialog, not by a button, and
		// it too must finish the list without a result intent.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
		assertEquals(null, shadowOf(list).getResultIntent());
	}

	@Test
	public void settingsOpenWithTheBufferingAndPlayerEntries() {
		// With model 56 in EXTRAS_CAMERA_MODEL, the buffering and player entries must exist and
		// the sound-operation entry must not.
		PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class,
				new Intent().putExtra("EXTRAS_CAMERA_MODEL", 56)).setup().get();
		assertNotNull(settings.findPreference("LC_PREFERENCE_BUFFERING_SIZESETTING"));
		assertNotNull(settings.findPreference("LC_PREFERENCE_IS_THUMBNAILPLAYER"));
		assertEquals(null, settings.findPreference("LC_PREFERENCE_SOUND_OPERATION"));
	}
}
