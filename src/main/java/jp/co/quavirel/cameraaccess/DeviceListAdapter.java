/*
 * List adapter that binds LiveStreamInfo items to device rows. Each row shows the item's title and
 * either its downloaded thumbnail or a fallback camera icon chosen by device type. Rows are
 * recycled through a DeviceViewHolder kept in the view tag.
 */
package jp.co.quavirel.cameraaccess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.quavirel.libupnp.LiveStreamInfo;

/**
 * デバイスリスト・アダプタ<br>
 * 
 */
public final class DeviceListAdapter extends ArrayAdapter {
	/** アイテムレイアウトID */
	public static int itemLayoutId = R.layout.devicelist_item;
	/** インフレータ */
	private LayoutInflater inflater;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param streamInfoList バインドデータリスト
	 */
	public DeviceListAdapter(Context context, List streamInfoList) {
		super(context, R.layout.devicelist_item, streamInfoList);
		// The inflater is fetched once here and reused for every new row.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * ビュー取得
	 *
	 * @param position インデックス
	 * @param convertView コンバートビュー
	 * @param parent 親コンテナ
	 * @return ビュー
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LiveStreamInfo streamInfo = (LiveStreamInfo)getItem(position);
		View view;
		DeviceViewHolder viewHolder;
		if (convertView == null) {
			// Uses the static itemLayoutId, which may differ from the layout id given to super.
			view = this.inflater.inflate(itemLayoutId, null);

			viewHolder = new DeviceViewHolder();
			viewHolder.nameText = view.findViewById(R.id.devicename);
			viewHolder.iconView = view.findViewById(R.id.cam_icon);
			// The holder is stored in the tag so a recycled row skips the findViewById lookups.
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (DeviceViewHolder) view.getTag();
		}

		viewHolder.nameText.setText(streamInfo.title);
		// A loaded thumbnail wins over the stock icons, and deviceType 86 gets its own icon.
		if (null != streamInfo.thumbnail) {
			viewHolder.iconView.setImageBitmap(streamInfo.thumbnail);
		} else {
			if (streamInfo.deviceType == 86) {
				viewHolder.iconView.setImageResource(R.drawable.cam_icon_86);
			} else {
				viewHolder.iconView.setImageResource(R.drawable.cam_icon);
			}
		}

		return view;
	}
}
