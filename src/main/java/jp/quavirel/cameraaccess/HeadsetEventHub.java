/*
 * Gives the whole process one shared pair of EventObservable lists, one for connected events and
 * one for disconnected events, reached through getInstance. Callers register and drop Observer
 * objects through the add and remove methods. The lists are package-visible fields, so notifying
 * them is left to other code in the package. This class only owns the lists and passes itself to
 * each of them as owner.
 */
package jp.quavirel.cameraaccess;

import java.util.Observer;

/**
 * Process-wide hub with two independent observer lists. An observer added to one list receives
 * nothing notified on the other.
 */
public final class HeadsetEventHub {
	
	private final static String TAG = BluetoothHeadsetReceiver.class.getSimpleName();
	
	/**
	 * Created eagerly when the class is initialised and never reassigned here, so getInstance
	 * never returns null.
	 */
	private static HeadsetEventHub INSTANCE = new HeadsetEventHub();
	
	EventObservable connectedEvents;
	EventObservable disconnectedEvents;
	
	
	/**
	 * Both lists are created once with the singleton and never replaced, so the lock taken while
	 * adding stays the same object.
	 */
	private HeadsetEventHub() {

		connectedEvents = new EventObservable(this);
		disconnectedEvents = new EventObservable(this);
	}


	public static HeadsetEventHub getInstance()
	{
		return INSTANCE;
	}
	

	public final void addConnectedListener(Observer observer) {
		
		synchronized (connectedEvents) {
			connectedEvents.addObserver(observer);
		}
	}
	
	
	public final void removeConnectedListener(Observer observer) {
		
		connectedEvents.deleteObserver(observer);
	}


	public final void addDisconnectedListener(Observer observer) {
		
		synchronized (disconnectedEvents) {
			disconnectedEvents.addObserver(observer);
		}
	}
	
	
	public final void removeDisconnectedListener(Observer observer) {
		
		disconnectedEvents.deleteObserver(observer);
	}
}
