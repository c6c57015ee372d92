package jp.quavirel.cameraaccess;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the touch position and aeValue through sendExposure and classifies the reply with the same
 * codes as the other request tasks.
 */
final class PositionRequestTask implements Runnable {
	
	final RemoteController controller;

	
	PositionRequestTask(RemoteController controller)
	{
		super();
		this.controller = controller;
	}


	@Override
	public final void run()
	{
		int resultCode = 0;  // 0:ok -1:no valid response -2:JSONException -3:response not ok
	    
        byte [] body = null;
        int ret = 0;
        JSONObject json = null;

        int x = 0, y = 0, aeValue = 0; 
		
		// Reads all three values under the touchPosition lock, so a writer holding that lock cannot
		// leave them half-updated.
		synchronized (this.controller.touchPosition)
		{
			x = this.controller.touchPosition.x;
			y = this.controller.touchPosition.y;
			aeValue = this.controller.aeValue;
		}
		
		body = this.controller.sendExposure(x, y, aeValue);
		ret = (body == null ? -1 : 0);
		
        if (ret == 0)
        {
	        try
	        {
	        	json = new JSONObject(new String(body,"UTF-8"));
	        }
	        catch (UnsupportedEncodingException e){}
	        catch (JSONException e){}
	        ret = (json != null ? 0 : -1);
        }

        if (ret == 0 && json.has("res"))
        {
	        try
	        {
				String result = json.getString("res");
				if (!result.equalsIgnoreCase("ok"))
				{
					ret = -3;
				}
				else
				{
					ret = 0;
				}
			}
	        catch (JSONException e)
	        {
				e.printStackTrace();
				ret = -2;
			}
        }
        if (ret != 0)
        {
			resultCode = ret;
        }
	}
}
