/*
 * Keeps the activity's list of discovered camera streams in step with incoming handler messages,
 * matching entries by exact title and acting on the first match only. Message 1 with a non-live
 * entry appends it, starts a ThumbnailLoader whose result returns through DeviceThumbnailHandler,
 * and arms a per-entry Timer with a DeviceMessageTask. Message 1 with a live entry removes the
 * match instead. Message 2 copies a newer receipt time and timeout onto the match. Message 3
 * carries a title and either re-arms that entry's timer or drops the entry for good.
 */
package jp.co.quavirel.cameraaccess;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Timer;

import jp.quavirel.libupnp.LibUpnpWapper;
import jp.quavirel.libupnp.LiveStreamInfo;

final class DeviceListMessageHandler implements Handler.Callback
{
	final DeviceListActivity activity;

    DeviceListMessageHandler(final DeviceListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean handleMessage(final Message msg)
    {
        // Messages that arrive after the activity starts finishing, or before its device list
        // exists, are dropped. Returning false lets the Handler also run its own handleMessage.
        if (this.activity.isFinishing() ||
            (this.activity.devices == null))
        {
            return false;
        }
        if (msg.what == 1)
        {
            this.activity.findViewById(R.id.devicelist);
            LiveStreamInfo streamInfo = (LiveStreamInfo)msg.obj;
            if (streamInfo.live)
            {
                // 廃止
                int index;
                int count = this.activity.devices.size();
                for(index = 0; index < count; index++)
                {
                    LiveStreamInfo streamInfo2 = (LiveStreamInfo)this.activity.devices.get(index);
                    if (streamInfo2.title.compareTo(streamInfo.title) == 0)
                    {
                        if (streamInfo2.thumbnail != null)
                        {
                            streamInfo2.thumbnail.recycle();
                        }
                        this.activity.devices.remove(index);
                        // Both the task and the timer are cancelled, so no timeout check runs for
                        // the removed entry.
                        if(streamInfo2.timer != null)
                        {
                            streamInfo2.timerTask.cancel();
                            streamInfo2.timer.cancel();
                        }
                        break;
                    }
                }
            }
            else
            {
                streamInfo = (LiveStreamInfo)msg.obj;
                if(streamInfo.streamId != null && streamInfo.streamId.contains("://"))
                {
                    // URLをスキーム・オーソリティ・パスに分解してサムネイルを取得
                    final Uri.Builder uriBuilder = new Uri.Builder();
                    final int schemeEnd = streamInfo.streamId.indexOf("://");
                    final int pathStart = streamInfo.streamId.indexOf("/", schemeEnd + 3);
                    final int authorityEnd = (pathStart < 0) ? streamInfo.streamId.length() : pathStart;
                    uriBuilder.scheme(streamInfo.streamId.substring(0, schemeEnd));
                    // encodedAuthority takes the text as already encoded, while path() encodes any
                    // character other than '/'.
                    uriBuilder.encodedAuthority(streamInfo.streamId.substring(schemeEnd + 3, authorityEnd));
                    uriBuilder.path(streamInfo.streamId.substring(authorityEnd));
                    final Uri uri = uriBuilder.build();
                    // The Handler binds to the current thread's Looper, so the loader's result is
                    // handled on the thread that runs this callback.
                    Handler handler = new Handler(new DeviceThumbnailHandler(this));
                    (new ThumbnailLoader(this.activity, handler, uri, streamInfo.title)).start();
                }
                // Entries are added even without a stream id (or one with no scheme), and then have no
                // thumbnail.
                // Duplicate titles are not merged.
                this.activity.devices.add(streamInfo);
                // The first check comes timeoutMillis after the add. Message 3 then measures the
                // entry's real age from receivedAt, which message 2 may have moved forward.
                streamInfo.timer = new Timer();
                streamInfo.timerTask = new DeviceMessageTask(this.activity, streamInfo.title);
                streamInfo.timer.schedule(
                    streamInfo.timerTask,
                    streamInfo.timeoutMillis);
            }
            this.activity.adapter.notifyDataSetChanged();
            // device_count is only 0 for an empty list and 1 otherwise. An empty list shows
            // msg_no_camcorder and hides the footer; a non-empty list does the reverse.
            int device_count = ((this.activity.devices == null) ||
                                this.activity.devices.isEmpty()) ? 0 : 1;
            this.activity.findViewById(R.id.msg_no_camcorder).setVisibility(
                (device_count == 0) ?
                    View.VISIBLE :
                    View.INVISIBLE);
            this.activity.findViewById(R.id.list_footer).setVisibility(
                (device_count == 1) ? View.VISIBLE :
                View.INVISIBLE);
        }
        else if (msg.what == 2)
        {
            int count = (this.activity.devices != null) ?
                this.activity.devices.size() :
                0;
            LiveStreamInfo streamInfo = (LiveStreamInfo)msg.obj;
            for(int index = 0; index < count; index++)
            {
                LiveStreamInfo streamInfo3 = (LiveStreamInfo)this.activity.devices.get(index);
                if (streamInfo3.title.compareTo(streamInfo.title) == 0)
                {
                    streamInfo3.receivedAt = streamInfo.receivedAt;
                    streamInfo3.timeoutMillis = streamInfo.timeoutMillis;
                    break;
                }
            }
        }
        else if (msg.what == 3)
        {
            int count = (this.activity.devices != null) ?
                this.activity.devices.size() :
                0;
            String title = (String)msg.obj;
            long time = System.currentTimeMillis();
            for(int index = 0; index < count; index++)
            {
                LiveStreamInfo streamInfo4 = (LiveStreamInfo)this.activity.devices.get(index);
                if (streamInfo4.title.compareTo(title) == 0)
                {
                    // タイムアウトの設定をチェック.
                    if ((time - streamInfo4.receivedAt) <= streamInfo4.timeoutMillis)
                    {
                        // 残り時間で再スケジュール.
                        streamInfo4.timerTask = new DeviceMessageTask(this.activity, streamInfo4.title);
                        // With timeoutMillis 30000, receivedAt refreshed to 10000 and the check at
                        // 30000, elapsed is 20000, so the entry stays and is checked again after
                        // 10000 ms.
                        long millis = streamInfo4.timeoutMillis - (time - streamInfo4.receivedAt);
                        // A new task is made because a TimerTask cannot be scheduled twice; the
                        // entry's existing Timer is reused.
                        streamInfo4.timer.schedule(
                            streamInfo4.timerTask,
                            millis);
                    } else
                    {
                        if (streamInfo4.thumbnail != null)
                        {
                            streamInfo4.thumbnail.recycle();
                        }
                        // タイムアウトのため削除.
                        this.activity.devices.remove(index);
                        // Cancelling the Timer ends its thread. Removing by index is harmless here
                        // because the loop breaks right after.
                        streamInfo4.timer.cancel();
                        // デバイス削除
                        LibUpnpWapper wrapper = LibUpnpWapper.getInstance();
                        if (wrapper != null)
                        {
                            wrapper.removeDevice(streamInfo4.title);
                        }
                        this.activity.adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            int device_count = ((this.activity.devices == null) ||
                                this.activity.devices.isEmpty()) ? 0 : 1;
            this.activity.findViewById(R.id.msg_no_camcorder).setVisibility(
                (device_count == 0) ?
                    View.VISIBLE :
                    View.INVISIBLE);
            this.activity.findViewById(R.id.list_footer).setVisibility(
                (device_count == 1) ? View.VISIBLE :
                View.INVISIBLE);
        }
        return false;
    }
}
