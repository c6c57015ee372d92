/*
 * Runs the record-trigger request once and reports the outcome to the controller's eventObservers
 * as a Message. The reply body from queryTrigger is decoded as UTF-8 and parsed as JSON. A "res"
 * value is compared with ok, ignoring case. The result code travels in arg1, and what is 15.
 */
package jp.quavirel.cameraaccess;

import android.os.Message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the record trigger and posts what=15 to eventObservers, with arg1 set to 0, -1, -2 or -3.
 */
final class TriggerRequestTask implements Runnable {
	
	final RemoteController controller;
	
	
	TriggerRequestTask(RemoteController controller)
	{
		super();
		this.controller = controller;
	}


	@Override
	public final void run()
	{
		int resultCode = 0;  // 0:ok -1:no valid response -2:JSONException -3:response not ok
        int ret = 0;
        JSONObject json = null;

        byte [] body = this.controller.queryTrigger();

        // -1 here means no body came back, so parsing is tried only on a non-null reply.
        ret = body == null ? -1 : 0;
        if (ret == 0)
        {
	        try
	        {
	        	json = new JSONObject(new String(body,"UTF-8"));
	        }
	        catch (UnsupportedEncodingException e){}
	        catch (JSONException e){}
	        
	        // Undecodable bytes or unparsable JSON leave json null and count as no valid response
	        // (-1).
	        ret = json != null ? 0 : -1;
        }

        // A reply with no "res" key counts as success.
        if (ret == 0 && json.has("res"))
        {
	        try
	        {
				String result = json.getString("res");
				// For example, "res":"OK" counts as success and "res":"ng" gives -3.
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
        // ret and resultCode both start at 0, so copying only non-zero values leaves resultCode 0
        // on success.
        if (ret != 0)
        {
			resultCode = ret;
        }
        
		// A freshly made Message goes to the observers as notify data; it is not sent through a
		// Handler.
		Message msg = new Message();
		msg.what = 15;
		msg.arg1 = resultCode;
		this.controller.eventObservers.notifyObservers(msg);
	}
}
