/*
 * Observer that turns each battery status notification into a Message sent to a given Handler,
 * moving the update onto that handler's thread.
 */
package jp.quavirel.cameraaccess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public class BatteryStatusRelay implements Observer {

	private static final String TAG = BatteryStatusRelay.class.getSimpleName();
	
	private Handler handler;
	
	
	public BatteryStatusRelay(Handler h) {
		
		handler = h;
	}


	/**
	 * Copies a Bundle payload into a pooled Message for the handler. Null data sends an empty
	 * message, and any other data must be a Bundle or the cast throws.
	 */
	@Override
	public void update(Observable observable, Object data) {
		
		Message msg = Message.obtain();
		
		if(data != null)
			msg.setData(new Bundle((Bundle)data));
		
		msg.setTarget(handler);

		msg.sendToTarget();
	}
}
