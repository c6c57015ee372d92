/*
 * Handler callback that updates MainActivity's sound-operation widgets and ignores every message
 * while soundOperationActive is false. what 0 draws the volume on the level bar, and what 1 shows
 * the animated detection counter. what 2 runs the sound operation for the final count and hides
 * the counter. These messages come from SoundDetectListener and SoundOperationEndTask.
 */
package jp.co.quavirel.cameraaccess;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class SoundLevelCallback implements Handler.Callback {
	final MainActivity activity;

	SoundLevelCallback(MainActivity activity) {
		this.activity = activity;
	}

	public final boolean handleMessage(Message msg) {
		if (this.activity.soundOperationActive) {
			if (msg.what == 0) {
				// Shifts the signed volume into 0..soundLevelMax: if soundLevelMax were 100, -30
				// would become 70 and -120 would clamp to 0.
				int value = msg.arg1 + MainActivity.soundLevelMax;
				if (value < 0) {
					value = 0;
				}
				if (value > MainActivity.soundLevelMax) {
					value = MainActivity.soundLevelMax;
				}
				// S/N値の表示更新
				ProgressBar progressBar = this.activity.rootView.findViewById(R.id.sound_level_bar);
				progressBar.setSecondaryProgress(value);
			} else if (msg.what == 1) {
				// 検知カウンタ更新
				int count = msg.arg1;
				ImageView progressView = this.activity.rootView.findViewById(R.id.sound_detecting_counter_anm);
				TextView counterView = this.activity.rootView.findViewById(R.id.sound_detecting_counter);
				if (progressView != null) {
					progressView.setBackgroundResource(R.drawable.sound_counter_progress_1);
					progressView.setVisibility(View.VISIBLE);
					progressView.setBackgroundResource(R.drawable.sound_operation_counter_anm);
					AnimationDrawable ad = (AnimationDrawable)progressView.getBackground();
					// Calling stop before start restarts the animation from its first frame even
					// when it was already running.
					ad.stop();
					ad.start();
				}
				if (counterView != null) {
					counterView.setVisibility(View.VISIBLE);
					counterView.setText(String.valueOf(count));
				}
				View v = this.activity.rootView.findViewById(R.id.sound_operation_linearlayout_2);
				// Both option rows stop taking clicks while a count is shown.
				if (v != null)
					v.setClickable(false);
				v = this.activity.rootView.findViewById(R.id.sound_operation_linearlayout_3);
				if (v != null)
					v.setClickable(false);
			} else if (msg.what == 2) {
				int count = msg.arg1;
				// The count is passed on as collected, so it may be one more than the detection
				// limit.
				MainActivity.executeSoundOperation(this.activity, count);
				// 終了してカウンタ表示をもとに戻す
				this.activity.hideSoundCounter();
				View v = this.activity.rootView.findViewById(R.id.sound_operation_linearlayout_2);
				if (v != null)
					v.setClickable(false);
				v = this.activity.rootView.findViewById(R.id.sound_operation_linearlayout_3);
				if (v != null)
					v.setClickable(false);
			}
		}
		return false;
	}
}
