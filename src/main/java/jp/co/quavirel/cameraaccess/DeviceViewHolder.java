package jp.co.quavirel.cameraaccess;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * デバイスリスト・ビューホルダー<br>
 * 
 */
public final class DeviceViewHolder {
	/** デバイス名テキスト */
	TextView nameText;
	/** デバイスアイコン */
	ImageView iconView;
}
