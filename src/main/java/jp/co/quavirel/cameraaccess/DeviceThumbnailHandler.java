/*
 * Receives a thumbnail result as a two-element array of title and Bitmap, and attaches the Bitmap
 * to the first device entry with that title. The list is refreshed only when that entry's row is
 * on screen. A result whose title is no longer in the list is recycled instead.
 */
package jp.co.quavirel.cameraaccess;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import jp.quavirel.libupnp.LiveStreamInfo;

final class DeviceThumbnailHandler implements Handler.Callback
{
	final DeviceListMessageHandler callback;

    DeviceThumbnailHandler(final DeviceListMessageHandler handler)
    {
        this.callback = handler;
    }

    @Override
    public final boolean handleMessage(final Message msg)
    {
        int firstPosition;
        Object[] pair = (Object[])msg.obj;
        String title = (String)pair[0];
        Bitmap thumbnail = (Bitmap)pair[1];

        ListView listView = this.callback.activity.findViewById(R.id.devicelist);
        firstPosition = listView.getFirstVisiblePosition();
        int visibleCount = listView.getChildCount();
        int count = 0;

        if(this.callback.activity.devices != null)
        {
            count = this.callback.activity.devices.size();
   		}
   		int streamIndex = 0;
   		boolean isVisible = false;

   		// A null Bitmap is ignored entirely.
   		if(thumbnail != null)
   		{
   			// サムネ画像受信
   			for(streamIndex=0; streamIndex<count; streamIndex++)
   			{
       			LiveStreamInfo findInfo = (LiveStreamInfo)this.callback.activity.devices.get(streamIndex);
		       	if(findInfo.title.compareTo(title) == 0)
       			{
       				findInfo.thumbnail = thumbnail;
                    // Rows firstPosition through firstPosition + visibleCount - 1 are on screen.
                    // With firstPosition 3 and 4 children, indexes 3 to 6 trigger a refresh.
                    if ((firstPosition <= streamIndex) &&
                        (streamIndex < firstPosition + visibleCount))
                    {
                    	// 表示されているアイテムのみの対応
            			isVisible = true;
            		}
       				break;
       			}
       		}
       		// streamIndex equals count only when the loop ended without a match, meaning the entry
       		// was removed while its thumbnail was loading.
       		if(streamIndex == count)
       		{
       			// 削除処理後のデータに対する処理は行わない
       			thumbnail.recycle();
       		}
       		if (isVisible)
       		{
       			this.callback.activity.adapter.notifyDataSetChanged();
       		}
   		}
        return false;
    }
}
