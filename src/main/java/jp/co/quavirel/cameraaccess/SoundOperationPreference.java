/*
 * A list preference that stores a command as an int under a key given by setPreferenceKey, rather
 * than through ListPreference's own string value. getView and onPrepareDialogBuilder read that int
 * from the default shared preferences. getView uses it to choose the row's icon and text, and
 * onPrepareDialogBuilder uses it to choose the dialog's preselected entry. Both format a title
 * with operationType. A pick recorded by selectIndex is written back in onDialogClosed, which also
 * updates the summary. setPreferenceKey must be called before the view or dialog is built, as
 * PreferenceActivity does.
 */
package jp.co.quavirel.cameraaccess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class SoundOperationPreference extends ListPreference
{
	SoundOperationListAdapter adapter;
	SharedPreferences	prefs;
	int selectedIndex = -1;
	private String prefKey = null;
	public int operationType = 0;

	public SoundOperationPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.prefs = this.getSharedPreferences();

		// Replaces the value read just above; every read and write in this class goes to the
		// default shared preferences.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
	}

	public static int iconForSoundType(int iconId)
	{
		// Types 0 to 3 map to icon drawables; any other value returns -1.
		int id = -1;
		switch(iconId)
		{
		case 0:
			id = R.drawable.sound_record_cam_icon_set;
			break;
		case 1:
			id = R.drawable.sound_photo_cam_icon_set;
			break;
		case 2:
			id = R.drawable.sound_record_device_icon_set;
			break;
		case 3:
			id = R.drawable.sound_crop_icon_set;
			break;
		}

		return id;
	}

    public final void setPreferenceKey(String k)
    {
    	this.prefKey = k;
    }

    public final void setOperationType(int type)
    {
    	this.operationType = type;
    }

    public final void selectIndex(int newIndex)
    {
    	this.selectedIndex = newIndex;
    	// Dismissing the dialog makes DialogPreference call onDialogClosed, which saves the index
    	// stored just above.
    	this.getDialog().dismiss();
    }

	@Override
	public View getView(View convertView, ViewGroup parent)
	{
		int defaultIcon;
		int sourceStringId;
		// Type 3 falls back to value 2 and the STR_3_TIMES2 title; any other type uses value 0 and
		// STR_2_TIMES2.
		if(this.operationType == 3)
		{
			defaultIcon = 2;
			sourceStringId = R.string.STR_3_TIMES2;
		}
		else
		{
			defaultIcon = 0;
			sourceStringId = R.string.STR_2_TIMES2;
		}
		int value = this.prefs.getInt(this.prefKey, defaultIcon);

	    View v = super.getView(convertView, parent);
	    int icon = SoundOperationPreference.iconForSoundType(value);
	    int stringId = MainActivity.getCommandStringRes(value);


		ImageView image = v.findViewById(R.id.imageView1);
		if(null != image)
		{
			image.setImageResource(icon);
		}

	    TextView textv = v.findViewById(R.id.textView2);
	    if(null != textv)
	    {
	    	textv.setText(stringId);
	    }

	    String titleString = this.getContext().getResources().getString(sourceStringId);
	    textv = v.findViewById(R.id.textView1);
	    if(null != textv)
	    {
	    	// The title pattern receives operationType, so type 2 fills in 2 and type 3 fills in
	    	// 3.
	    	textv.setText(String.format((Locale)null, titleString, this.operationType));
	    }

	    return v;
	}


	/**
	 * onDialogClosed
	 *
	 * @see android.preference.DialogPreference#onDialogClosed(boolean)
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// positiveResult is not checked. A value is saved whenever selectedIndex lies inside the
		// adapter's range; the initial -1 saves nothing.
		if (0 <= this.selectedIndex && this.selectedIndex < this.adapter.getCount())
		{
			CharSequence val  = (CharSequence)this.adapter.getItem(this.selectedIndex);
			// Adapter items are entry-value strings, parsed back into the int command that getView
			// and onPrepareDialogBuilder read.
			int value = Integer.parseInt(val.toString());
			SharedPreferences.Editor e = this.prefs.edit();
			e.putInt(this.prefKey, value);
			e.commit();
			this.setSummary(MainActivity.getCommandStringRes(value));
		}
	}

	/**
	 * onPrepareDialogBuilder
	 *
	 * @see android.preference.ListPreference#onPrepareDialogBuilder(AlertDialog.Builder)
	 */
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
	    int selected = 0;
	    int i = 0;
	    int count ;
	    int defaultValue = 0;
	    CharSequence[] entries;
	    int sourceStringId;
	    int command = this.prefs.getInt(this.prefKey, defaultValue);

	    entries = this.getEntryValues();
	    count = entries.length;
	    // Finds the stored command among the entry values. With values "0", "1", "2" and a stored
	    // 2, selected becomes 2. A missing key reads as 0, and no match leaves i equal to count,
	    // which resets selected to 0.
	    for(CharSequence entry:entries)
	    {
	    	int param = Integer.parseInt(entry.toString());
	    	if(command == param)
	    	{
	    		selected = i;
	    		break;
	    	}
	    	i++;
	    }
	    if(i >= count)
	    {
	    	selected = 0;
	    }
	    this.adapter = new SoundOperationListAdapter(this.getContext(), entries, selected, this);

		if(this.operationType == 3)
		{
			sourceStringId = R.string.STR_3_TIMES2;
		}
		else
		{
			sourceStringId = R.string.STR_2_TIMES2;
		}
	    Resources res = this.getContext().getResources();
	    String titleString = res.getString(sourceStringId);

	    builder.setTitle(String.format((Locale)null, titleString, this.operationType));

	    String okString = res.getString(R.string.STR_CANCEL);
	    // The negative button uses the STR_CANCEL text with no listener. Item clicks go to this
	    // preference, acting as the dialog's click listener.
	    builder.setNegativeButton(okString, null);
	    builder.setAdapter(this.adapter, this);

	    super.onPrepareDialogBuilder(builder);
	}
}
