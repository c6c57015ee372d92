package jp.quavirel.cameraaccess;

import java.util.Observer;

/**
 * Holds two process-wide int levels, both -1 until a setter runs. The setters only store the value
 * and do not notify listeners.
 */
public final class StatusHolder {

	private final static String TAG = BatteryInfoReceiver.class.getSimpleName();

	private static StatusHolder INSTANCE = new StatusHolder();

	private int level = -1;
	private int altLevel = -1;
	
	StatusObservable notifier;


	private StatusHolder() {
		
		notifier = new StatusObservable(this);
	}


	public final int getLevel() {
		
		return level;
	}


	public final void setLevel(int level) {
		
		this.level = level;
	}


	public final int getAltLevel() {
		
		return altLevel;
	}


	public final void setAltLevel(int altLevel) {
		
		this.altLevel = altLevel;
	}


	public final void addListener(Observer observer) {
		// Adding an observer locks on the shared notifier.
		synchronized (notifier) {
			notifier.addObserver(observer);
		}
	}


	public final void removeListener(Observer observer) {
		
		notifier.deleteObserver(observer);
	}

	
	public static StatusHolder getInstance()
	{
		return INSTANCE;
	}
}
