/*
 * Drains the controller's zoom queue one URL per timer run. Under zoomLock it moves the head of
 * the queue into zoomUrl, then calls sendZoomCommand outside the lock. A run that finds the queue
 * empty clears zoomUrl and cancels and nulls both zoomTimer and zoomTask, so a new timer and task
 * must be created before any later URL is sent. The reply is parsed, but its content changes no
 * state.
 */
package jp.quavirel.cameraaccess;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timer task that sends one queued zoom URL per run. On an empty queue it cancels and nulls
 * zoomTimer and zoomTask itself.
 */
final class ZoomQueueDrainTask extends TimerTask {
	
	final RemoteController controller;
	
	
	ZoomQueueDrainTask(RemoteController controller)
	{
		super();
		this.controller = controller;
	}


	@Override
	public final void run()
	{
		synchronized (this.controller.zoomLock)
		{
			if (this.controller.zoomQueue.isEmpty())
			{
				// Clearing zoomUrl before the timer stops means no stale URL stays visible once
				// draining ends.
				this.controller.zoomUrl = null;
				
				//タイマと実行タスクの停止
				this.controller.zoomTimer.cancel();
				this.controller.zoomTask.cancel();
				this.controller.zoomTimer = null;
				this.controller.zoomTask = null;
				return;
			}
			// Taking the head under zoomLock means each URL is sent at most once.
			this.controller.zoomUrl = this.controller.zoomQueue.get(0);
			this.controller.zoomQueue.remove(0);
		}

		byte [] body = null;
		if (this.controller.zoomUrl != null)
        {
			// The request runs outside zoomLock, so other threads can queue URLs while it waits.
			body = this.controller.sendZoomCommand();
			
			// リクエストの実行が成功したときのみレスポンスを見る。
			if ( body != null )
			{
			    JSONObject json = null;
	        
	        	try
	        	{
	        		try
	        		{
	        			// A decoding or parse failure leaves json null, and the reply is then
	        			// ignored.
	        			json = new JSONObject(new String(body,"UTF-8"));
	        		}
	        		catch (UnsupportedEncodingException e){}
	        		catch (JSONException e){}
	        	
					if (json != null && json.has("res"))
	        	    {
						json.getString("res");
	        		}
	        	}
		        catch (JSONException e)
		        {
		        }
			}
        }
	}
}
