/*
 * Robolectric tests of the main screen's camera controls. Each test opens a Camcorder with chosen
 * status options through CameraSession.open. It then clicks buttons and waits until the views or
 * Camcorder.state(), checked as JSON text, show the change. Icons are compared by the drawable
 * resource they were created from, through icon and resId.
 */
package jp.co.quavirel.cameraaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import jp.quavirel.cameraaccess.RemoteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 to 10: the camera's status and the main screen's camera buttons, through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends CameraSession {

	@Test
	public void statusShowsBatteryTimeStorageZoomAndCrop() throws Exception {
		// batt 2 gives the battery_2_4 icon. artime 135 minutes shows as " 2h15m" (135 = 2×60 +
		// 15) with a leading space. Zoom starts at 0, and only the wide crop button shows.
		open("name", "Garden", "batt", "2", "artime", "135");
		assertEquals("Garden", main.getTitle().toString());
		assertEquals(R.drawable.battery_2_4, icon(R.id.buttery_icon));
		assertEquals(" 2h15m", text(R.id.camerainfo_time));
		assertEquals(R.drawable.mem_icon, icon(R.id.sdcard_icon));
		assertEquals(0, ((SeekBar) main.findViewById(R.id.seekBar1)).getProgress());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rec_cam_btn).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.crop_btn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.crop_middle_btn).getVisibility());
	}

	@Test
	public void statusOfModel86ShowsThreeStepBatteryAndSdCardTime() throws Exception {
		// Model 86 reads its battery from batt-s, where 1 gives battery_1_3, and uses its own
		// SD-card icon; 75 minutes shows as " 1h15m".
		open("model", "86", "batt-s", "1", "artime", "75");
		assertNotNull(main.findViewById(R.id.main_layout));
		assertEquals(R.drawable.battery_1_3, icon(R.id.buttery_icon));
		assertEquals(" 1h15m", text(R.id.camerainfo_time));
		assertEquals(R.drawable.sdcard_icon_86, icon(R.id.sdcard_icon));
	}

	@Test
	public void unknownBatteryLevelShowsTheQuestionIcon() throws Exception {
		// 7 matches no battery icon, so the question icon shows.
		open("batt", "7");
		assertEquals(R.drawable.battery_question, icon(R.id.buttery_icon));
	}

	@Test
	public void recordButtonStartsAndPauseButtonStopsCameraRecording() throws Exception {
		open();
		// The camera's rec field becomes Rec after the record button and Stby after pause, and the
		// two buttons swap visibility.
		click(R.id.rec_cam_btn);
		await(() -> main.findViewById(R.id.rec_cam_pause_btn).getVisibility() == View.VISIBLE);
		assertTrue(camera.state().contains("\"rec\":\"Rec\""));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cam_rec_icon).getVisibility());
		click(R.id.rec_cam_pause_btn);
		await(() -> main.findViewById(R.id.rec_cam_btn).getVisibility() == View.VISIBLE);
		assertTrue(camera.state().contains("\"rec\":\"Stby\""));
	}

	@Test
	public void model86RecordsThroughTheSelfTimer() throws Exception {
		open("model", "86");
		// With the 2 timer, record starts a countdown showing 2. Only after the countdown ends is
		// the camera in Rec and the timer stopped.
		chooseSelfTimer(R.id.self_timer_2);
		click(R.id.rec_cam_btn);
		assertTrue(RemoteController.getInstance().isTimerRunning());
		assertEquals("2", text(R.id.self_timer_count));
		await(() -> camera.state().contains("\"rec\":\"Rec\""));
		await(() -> main.findViewById(R.id.rec_cam_pause_btn).getVisibility() == View.VISIBLE);
		assertFalse(RemoteController.getInstance().isTimerRunning());
	}

	/**
	 * The popup must be showing before the entry is clicked; pump lets the choice take effect.
	 */
	void chooseSelfTimer(int button) {
		click(R.id.timer_btn);
		assertTrue(main.selfTimerPopup.isShowing());
		assertTrue(main.selfTimerPopup.getContentView().findViewById(button).performClick());
		host.pump();
	}

	@Test
	public void photoButtonShootsAtOnceWithoutSelfTimer() throws Exception {
		open();
		click(R.id.photo_btn);
		// Without a timer the photo is taken at once, so the camera is never left armed.
		await(() -> camera.photos() == 1);
		assertFalse(camera.photoArmed());
	}

	@Test
	public void photoWithSelfTimerArmsCountsDownAndShoots() throws Exception {
		open();
		chooseSelfTimer(R.id.self_timer_2);
		click(R.id.photo_btn);
		// With a timer the camera is armed first. During the countdown, the state drawable at
		// index 1 of the timer button's background is the cancel image.
		await(camera::photoArmed);
		assertEquals("2", text(R.id.self_timer_count));
		assertEquals(R.drawable.timer_btn_cancel, resId(((android.graphics.drawable.StateListDrawable)
				main.findViewById(R.id.timer_btn).getBackground()).getStateDrawable(1)));
		await(() -> camera.photos() == 1);
		await(() -> !RemoteController.getInstance().isTimerRunning());
		await(() -> main.findViewById(R.id.self_timer_count).getVisibility() != View.VISIBLE);
		// The self-timer can be chosen and run again afterwards.
		chooseSelfTimer(R.id.self_timer_2);
		click(R.id.photo_btn);
		assertTrue(RemoteController.getInstance().isTimerRunning());
	}

	@Test
	public void timerButtonCancelsTheCountdownAndBackWorksAgain() throws Exception {
		open();
		chooseSelfTimer(R.id.self_timer_10);
		click(R.id.photo_btn);
		await(camera::photoArmed);
		// During a countdown, Back is consumed without finishing the screen. The timer button
		// cancels the countdown, disarming the camera with no photo taken, and only then does Back
		// finish the screen.
		assertTrue(back());
		assertFalse(main.finishing);
		click(R.id.timer_btn);
		await(() -> !camera.photoArmed());
		assertEquals(0, camera.photos());
		assertFalse(RemoteController.getInstance().isTimerRunning());
		back();
		assertTrue(main.finishing);
	}

	@Test
	public void selfTimerPopupSetsDelayAndIcon() throws Exception {
		open();
		// Choosing 5 sets selfTimerSetting 5, shows the 5 icon and closes the popup; choosing off
		// sets 0.
		chooseSelfTimer(R.id.self_timer_5);
		assertEquals(5, main.selfTimerSetting);
		assertEquals(R.drawable.timer_icon_5, icon(R.id.self_timer_icon));
		assertFalse(main.selfTimerPopup.isShowing());
		chooseSelfTimer(R.id.self_timer_off);
		assertEquals(0, main.selfTimerSetting);
	}

	@Test
	public void zoomButtonsDriveTheLensAndShowTheirBarForASecond() throws Exception {
		open();
		// The T bar replaces seekBar1 until the lens reaches zoompos 4. Then seekBar1 returns
		// showing progress 3.
		click(R.id.zoom_t3_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.seekBar_T).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.seekBar1).getVisibility());
		await(() -> camera.state().contains("\"zoompos\":4"));
		await(() -> ((SeekBar) main.findViewById(R.id.seekBar1)).getProgress() == 3);
		await(() -> main.findViewById(R.id.seekBar1).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.seekBar_T).getVisibility());
		click(R.id.zoom_w1_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.seekBar_W).getVisibility());
		await(() -> camera.state().contains("\"zoompos\":3"));
		// The other four steps, each moving the lens by its own amount.
		int[][] steps = { { R.id.zoom_t2_btn, 5 }, { R.id.zoom_t1_btn, 6 }, { R.id.zoom_w2_btn, 4 }, { R.id.zoom_w3_btn, 1 } };
		for (int[] step : steps) {
			click(step[0]);
			// The trailing comma stops a target such as 1 from matching a longer number such as
			// 10.
			await(() -> camera.state().contains("\"zoompos\":" + step[1] + ","));
		}
	}

	@Test
	public void cropButtonSwitchesTheCameraAndComesBackEnabled() throws Exception {
		open();
		// The crop button is disabled while the switch runs. The camera goes to middle and the
		// middle button appears enabled, and the reverse click brings back wide.
		click(R.id.crop_btn);
		assertFalse(main.findViewById(R.id.crop_btn).isEnabled());
		await(() -> camera.state().contains("\"cropmode\":\"middle\""));
		await(() -> main.findViewById(R.id.crop_middle_btn).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.crop_middle_btn).isEnabled());
		click(R.id.crop_middle_btn);
		await(() -> camera.state().contains("\"cropmode\":\"wide\""));
		await(() -> main.findViewById(R.id.crop_btn).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.crop_btn).isEnabled());
	}

	@Test
	public void touchAeSendsThePointStepsTheValueAndHidesTheCursor() throws Exception {
		open("model", "86");
		// The camera first holds -1,-1 as the point with value 0.
		click(R.id.touch_ae_off_btn);
		await(() -> camera.state().contains("\"tae\":[-1,-1,0,-8,8]"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.touch_ae_on_btn).getVisibility());

		View video = MainActivity.videoView;
		assertTrue(main.videoWidth > 0);
		float x = main.videoWidth / 4f, y = main.videoHeight / 2f;
		long now = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Maps the touch from view pixels to a 1920×1080 frame and rounds to the nearest pixel. A
		// quarter of the width and half the height give cx 480 (480.5 truncated) and cy 540.
		int cx = (int) (x * 1920f / main.videoWidth + 0.5f), cy = (int) (y * 1080f / main.videoHeight + 0.5f);
		await(() -> camera.state().contains("\"tae\":[" + cx + "," + cy + ",0,"));
		CursorView cursor = main.touchFocusView;
		assertNotNull(ReflectionHelpers.getField(cursor, "cursorBitmap"));

		while (main.findViewById(R.id.touch_ae_up_btn).isEnabled()) click(R.id.touch_ae_up_btn);
		assertEquals("+2.0", text(R.id.touch_ae_param));
		await(() -> camera.state().contains("\"tae\":[" + cx + "," + cy + ",8,"));
		host.pumpFor(1200);
		assertEquals("+2.0", text(R.id.touch_ae_param));
		click(R.id.touch_ae_down_btn);
		await(() -> camera.state().contains("\"tae\":[" + cx + "," + cy + ",7,"));
		await(() -> ReflectionHelpers.getField(cursor, "cursorBitmap") == null);

		// Turning touch AE off sends -1,-1 with -100 as the value.
		click(R.id.touch_ae_on_btn);
		await(() -> camera.state().contains("\"tae\":[-1,-1,-100,"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.touch_ae_off_btn).getVisibility());
	}
}
