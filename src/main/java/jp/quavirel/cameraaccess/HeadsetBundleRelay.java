/*
 * Forwards each Observable notification to the Handler as a new Message. A non-null payload must
 * be a Bundle and is copied into the message data.
 */
package jp.quavirel.cameraaccess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public final class HeadsetBundleRelay implements Observer {

	private final static String TAG = BluetoothHeadsetReceiver.class.getSimpleName();
	
	private Handler handler;


	public HeadsetBundleRelay(Handler h) {
		
		handler = h;
	}


	@Override
	public final void update(Observable observable, Object data) {
		
		Message msg = Message.obtain();
		
		if ( data != null )
		{
			msg.setData(new Bundle((Bundle)data));
		}
		
		msg.setTarget(handler);

		// The message is handled on the Handler's looper thread, not on the thread that called
		// notifyObservers.
		msg.sendToTarget();
	}
}
