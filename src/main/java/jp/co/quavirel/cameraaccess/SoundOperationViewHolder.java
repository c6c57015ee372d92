/*
 * Caches the icon, text and radio views of one sound-operation row, so getView need not look them
 * up again.
 */
package jp.co.quavirel.cameraaccess;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class SoundOperationViewHolder{
	
	SoundOperationViewHolder(SoundOperationListAdapter listadapter) {
		super();
		this.soundoperationlistadapter = listadapter;
	}
	
	ImageView icon;
	TextView text;
	RadioButton radio;
	final SoundOperationListAdapter soundoperationlistadapter;
}
