/*
 * Observable for battery status that keeps a reference to its BatteryStatusHolder and overrides
 * both notify methods, so that every call reaches the registered observers.
 */
package jp.quavirel.cameraaccess;

import java.util.Observable;

final class BatteryStatusObservable extends Observable {
	
	final BatteryStatusHolder owner;

	
	public BatteryStatusObservable(BatteryStatusHolder owner)
	{
		super();
		
		this.owner = owner;
	}


	@Override
	public final void notifyObservers()
	{
		// Observable skips observers unless the changed flag is set, so setting it here makes
		// every call reach them.
		setChanged();
		super.notifyObservers();
	}


	@Override
	public final void notifyObservers(Object data)
	{
		setChanged();
		// Observers receive data as the second argument of update.
		super.notifyObservers(data);	
	}
}
