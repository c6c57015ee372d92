/*
 * Copies the toggle button's checked state into the preference's checked field after each click.
 */
package jp.co.quavirel.cameraaccess;

import android.view.View;

/**
 * トグルボタンのリスナ
 *
 */
final class ToggleClickListener implements View.OnClickListener {
	final ToggleButtonPreference preference;

	ToggleClickListener(ToggleButtonPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(View v) {
		this.preference.checked = this.preference.toggleButton.isChecked();
	}
}
