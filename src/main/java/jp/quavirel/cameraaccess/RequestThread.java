/*
 * Sends one recording command on its own thread and reports the outcome to the controller's
 * eventObservers as a message with what 20 and arg1 the result code.
 */
package jp.quavirel.cameraaccess;

import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final class RequestThread extends Thread {
	
	final RemoteController controller;
	
	int requestCode = 0;
	

	public RequestThread(RemoteController controller, int code)
	{
		super();
		
		this.controller = controller;
		requestCode  = code;
	}


	@Override
	public final void run()
	{
		int resultCode = 0;  // 0:ok -1:no valid response -2:JSONException -3:response not ok
		
        byte [] body = null;
        int ret = 0;
        JSONObject json = null;
        
        body = this.controller.sendRecCommand(requestCode);
        // A null body gives -1. A body that does not parse as UTF-8 JSON leaves json null and also
        // gives -1.
        ret = body == null ? -1 : 0;
        if (ret == 0)
        {
	        try
	        {
	        	json = new JSONObject(new String(body,"UTF-8"));
	        }
			catch (UnsupportedEncodingException e){}
			catch (JSONException e){}
	        
	        ret = json == null ? -1 : 0;
	    }

        // A reply without "res" stays 0 (ok). A "res" other than "ok", in any letter case, gives
        // -3, and a JSONException while reading it gives -2.
        if (ret == 0 && json.has("res"))
        {
	        try
	        {
				String resStr = json.getString("res");
				Log.v("RemoteController", resStr);
				if (!resStr.equalsIgnoreCase("ok"))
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
        
		Message msg = new Message();
		msg.what = 20;
		msg.arg1 = resultCode;
		this.controller.eventObservers.notifyObservers(msg);
	}
}
