/*
 * An Observable that calls setChanged before each notify, so every notifyObservers call reaches
 * the registered observers.
 */
package jp.quavirel.cameraaccess;

import java.util.Observable;

final class PlainObservable extends Observable {
	
	public PlainObservable()
	{
		super();
	}


	@Override
	public final void notifyObservers()
	{
		setChanged();
		super.notifyObservers();
	}


	@Override
	public final void notifyObservers(Object data)
	{
		setChanged();
		super.notifyObservers(data);	
	}
}
