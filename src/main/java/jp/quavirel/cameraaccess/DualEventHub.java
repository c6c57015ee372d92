package jp.quavirel.cameraaccess;

import java.util.Observer;

/**
 * Process-wide hub with two independent observer lists. An observer added to one list receives
 * nothing notified on the other.
 */
public final class DualEventHub {
	
	private final static String TAG = BluetoothHeadsetReceiver.class.getSimpleName();
	
	private static DualEventHub INSTANCE = new DualEventHub();
	
	EventObservable firstEvents;
	EventObservable secondEvents;
	
	
	/**
	 * Both lists are created once with the singleton and never replaced, so the lock taken while
	 * adding stays the same object.
	 */
	private DualEventHub() {

		firstEvents = new EventObservable(this);
		secondEvents = new EventObservable(this);
	}


	public static DualEventHub getInstance()
	{
		return INSTANCE;
	}
	

	public final void addFirstListener(Observer observer) {
		
		synchronized (firstEvents) {
			firstEvents.addObserver(observer);
		}
	}
	
	
	public final void removeFirstListener(Observer observer) {
		
		firstEvents.deleteObserver(observer);
	}


	public final void addSecondListener(Observer observer) {
		
		synchronized (secondEvents) {
			secondEvents.addObserver(observer);
		}
	}
	
	
	public final void removeSecondListener(Observer observer) {
		
		secondEvents.deleteObserver(observer);
	}
}
