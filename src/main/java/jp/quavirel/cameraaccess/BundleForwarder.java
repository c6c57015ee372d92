/*
 * Forwards each Observable notification to the Handler as a new Message. A non-null payload must
 * be a Bundle, or the cast throws.
 */
package jp.quavirel.cameraaccess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public final class BundleForwarder implements Observer {

	private Handler handler;
	
	
	public BundleForwarder(Handler h) {
		
		handler = h;
	}


	@Override
	public final void update(Observable observable, Object data) {
		
		Message msg = Message.obtain();
		
		if (data != null)
		{
			// The Bundle is copied, so later changes by the notifier do not reach the queued
			// message.
			msg.setData(new Bundle((Bundle)data));
		}
		
		msg.setTarget(handler);
		msg.sendToTarget();
	}
}
