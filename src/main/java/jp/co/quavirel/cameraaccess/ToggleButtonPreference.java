/*
 * Provides a Preference whose row widget is a ToggleButton showing an in-memory checked flag. Each
 * time the row view is bound, the button is looked up again, set from the flag and given a
 * ToggleClickListener. setChecked only changes the flag, so the button shows the new state on the
 * next bind.
 */
package jp.co.quavirel.cameraaccess;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

public class ToggleButtonPreference extends Preference{
	
	/**
	 * Defaults to true. This class neither persists it nor reads it from stored values.
	 */
	boolean checked = true;
	ToggleButton toggleButton;

	public ToggleButtonPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.toggle_button_preference_view);
	}

	public final void setChecked(boolean chk) {
		this.checked = chk;
	}

	public final boolean isChecked() {
		return this.checked;
	}
	@Override
	protected void onBindView(View v)
	{
		this.toggleButton = v.findViewById(R.id.toggleButton);
		if (this.toggleButton != null) {
			this.toggleButton.setChecked(this.checked);
			this.toggleButton.setOnClickListener(new ToggleClickListener(this));
		}
		super.onBindView(v);

	}
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return super.onGetDefaultValue(a, index);
	}
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		super.onSetInitialValue(restorePersistedValue, defaultValue);
	}
}
