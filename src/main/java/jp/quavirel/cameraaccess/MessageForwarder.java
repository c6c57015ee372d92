/*
 * Forwards each observed Message to the Handler by copying it with Message.obtain, so the
 * notifier's own message is not queued. The data must be a Message.
 */
package jp.quavirel.cameraaccess;

import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public final class MessageForwarder implements Observer {

	private Handler handler;
	
	
	public MessageForwarder(Handler h) {
		
		handler = h;
	}


	@Override
	public final void update(Observable observable, Object data) {
		
		Message msg = Message.obtain((Message)data);
		
		msg.setTarget(handler);
		msg.sendToTarget();
	}
}
