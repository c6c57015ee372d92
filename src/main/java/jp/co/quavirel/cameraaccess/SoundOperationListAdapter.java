/*
 * Shows a list of sound operations with a radio button on each row; each item's text is an integer
 * id that maps to an icon and a label string. getView reuses row views through a
 * SoundOperationViewHolder stored as the view tag. Only the row at selectedPosition is marked
 * checked. A tap on a row stores that row's position as the new selection and passes it to the
 * SoundOperationPreference.
 */
package jp.co.quavirel.cameraaccess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public final class SoundOperationListAdapter extends ArrayAdapter
    implements android.view.View.OnClickListener
{

    public SoundOperationListAdapter(Context context, CharSequence items[], int initialIndex, SoundOperationPreference soundOperationPreference)
    {
        super(context, R.layout.sound_operation_list_item, items);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedPosition = initialIndex;
        preference = soundOperationPreference;
    }

    public final View getView(int position, View reuseView,ViewGroup parent)
    {
        View view = reuseView;
        SoundOperationViewHolder holder;

        CharSequence item = (CharSequence)getItem(position);
        // A new row is inflated only when no recycled view is given; otherwise its holder is taken
        // back from the tag.
        if(view == null)
        {
            view = inflater.inflate(R.layout.sound_operation_list_item, null);
            holder = new SoundOperationViewHolder(this);
            holder.icon = view.findViewById(R.id.item_icon);
            holder.text = view.findViewById(R.id.item_text);
            holder.radio = view.findViewById(R.id.item_radio);
            view.setTag(holder);
        } else
        {
            holder = (SoundOperationViewHolder)view.getTag();
        }
        // Items must parse as integers, or Integer.parseInt throws NumberFormatException.
        int stateId = Integer.parseInt(String.valueOf(item));
        // The row's id is set to its position so onClick can recover which row was tapped.
        view.setId(position);
        view.setOnClickListener(this);
        int iconResource = SoundOperationPreference.iconForSoundType(stateId);
        int strId = MainActivity.getCommandStringRes(stateId);
        holder.text.setText(strId);
        // An icon resource of -1 means no icon, and the image is then cleared so a recycled row
        // does not keep an old icon.
        if(iconResource != -1) 
        {
            holder.icon.setImageResource(iconResource);
        } else 
        {
            holder.icon.setImageBitmap(null);
        }
        if(selectedPosition == position) 
        {
            holder.radio.setChecked(true);
        } else
        {
            holder.radio.setChecked(false);
        }
        return view;
    }

    public final void onClick(View v)
    {
        // This method does not redraw rows; the radio states are set only in getView.
        selectedPosition = v.getId();
        preference.selectIndex(selectedPosition);
    }

    int selectedPosition;
    private LayoutInflater inflater;
    SoundOperationPreference preference = null;
}
