/*
 * Singleton created when the class loads, and getInstance always returns that one object. Besides
 * the two levels, it owns a BatteryStatusObservable, with which addListener and removeListener
 * register Observers. Notifying them is left to code that calls the notifier directly.
 */
package jp.quavirel.cameraaccess;

import java.util.Observer;

/**
 * Holds two process-wide int levels, both -1 until a setter runs. The setters only store the value
 * and do not notify listeners.
 */
public final class BatteryStatusHolder {

	private final static String TAG = BatteryInfoReceiver.class.getSimpleName();

	private static BatteryStatusHolder INSTANCE = new BatteryStatusHolder();

	private int level = -1;
	private int plugged = -1;
	
	/**
	 * Package-private, so classes in this package can call notifyObservers on it.
	 */
	BatteryStatusObservable notifier;


	private BatteryStatusHolder() {
		
		// The observable keeps a back-reference to this holder as owner.
		notifier = new BatteryStatusObservable(this);
	}


	public final int getLevel() {
		
		return level;
	}


	public final void setLevel(int level) {
		
		this.level = level;
	}


	public final int getPlugged() {
		
		return plugged;
	}


	public final void setPlugged(int plugged) {
		
		this.plugged = plugged;
	}


	public final void addListener(Observer observer) {
		// Adding an observer locks on the shared notifier.
		synchronized (notifier) {
			notifier.addObserver(observer);
		}
	}


	public final void removeListener(Observer observer) {
		
		// Observable.deleteObserver and addObserver are themselves synchronized on the notifier.
		notifier.deleteObserver(observer);
	}

	
	public static BatteryStatusHolder getInstance()
	{
		return INSTANCE;
	}
}
