/*
 * Works on RemoteController's crop state, reading and changing cropQueue, cropUrl, cropTimer and
 * cropTask under cropLock. Each run moves the queue head into cropUrl under the lock. It then
 * calls sendCropCommand and parses a non-null reply as UTF-8 JSON.
 */
package jp.quavirel.cameraaccess;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timer task that sends one queued crop URL per run. On an empty queue it cancels and nulls
 * cropTimer and cropTask itself.
 */
final class CropQueueDrainTask extends TimerTask {
	
	final RemoteController controller;
	
	
	CropQueueDrainTask(RemoteController controller)
	{
		super();
		this.controller = controller;
	}


	@Override
	public final void run()
	{
		synchronized (this.controller.cropLock) 
		{
			if (this.controller.cropQueue.isEmpty())
			{
				// cropUrl ends null once the queue has been drained.
				this.controller.cropUrl = null;
				//タイマと実行タスクの停止
				this.controller.cropTimer.cancel();
				this.controller.cropTask.cancel();
				// Both fields are nulled after being cancelled, so anything reading them under
				// cropLock finds them null.
				this.controller.cropTimer = null;
				this.controller.cropTask = null;
				return;
			}
			// Taking the head under cropLock means each URL is sent at most once.
			this.controller.cropUrl = this.controller.cropQueue.get(0);
			this.controller.cropQueue.remove(0);
		}
			
		byte [] body= null;
        if (this.controller.cropUrl != null)
        {
        	// The request runs outside cropLock, so other threads can queue URLs while it waits.
        	body = this.controller.sendCropCommand();
    		// リクエストが実行できた場合のみレスポンスをみます	
    		if (body != null)
    		{
    			JSONObject json = null;
    			try
    			{
    				try
    				{
    					// A decoding or parse failure is caught and leaves json null, so the res
    					// lookup is skipped.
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
