/*
 * A list preference whose summary text can wrap to as many as ten lines; default-value loading is
 * left to ListPreference.
 */
package jp.co.quavirel.cameraaccess;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CustomListPreference extends ListPreference
{
	public CustomListPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        TextView summary = view.findViewById(android.R.id.summary);
        if (summary != null)
        {
        	// This runs on every bind. The null check covers a row layout that has no view with
        	// the summary id.
        	summary.setMaxLines(10);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index)
    {
        return super.onGetDefaultValue(a, index);
    }
}
