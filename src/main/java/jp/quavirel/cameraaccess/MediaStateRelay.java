/*
 * Moves Observable notifications onto an Android Handler. Each update becomes a Message sent to
 * the handler given at construction, so the handling code runs on that handler's thread rather
 * than on the notifier's thread.
 */
package jp.quavirel.cameraaccess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

public class MediaStateRelay implements Observer {

	private static final String TAG = MediaStateRelay.class.getSimpleName();
	
	private Handler handler;
	

	public MediaStateRelay(Handler h) {
		
		handler = h;
	}


	/**
	 * Wraps a copied Bundle in a pooled Message. Null data still sends an empty message.
	 */
	@Override
	public void update(Observable observable, Object data) {
		
		Message msg = Message.obtain();
		
		// Non-null data is cast to Bundle, so any other type throws ClassCastException here before
		// a message is sent.
		if(data != null)
			msg.setData(new Bundle((Bundle)data));

		msg.setTarget(handler);
		msg.sendToTarget();
	}
}
