/*
 * Keeps one process-wide record of whether media was ejected and which path it had, plus a
 * MediaStateObservable through which listeners are registered. Every caller reaches the same state
 * through getInstance. The setters do not notify, so code that changes the state must call the
 * package-visible notifier itself for listeners to hear of it.
 */
package jp.quavirel.cameraaccess;

import java.util.Observer;

/**
 * Holds a process-wide ejected flag (initially false) and media path (initially null). The
 * setters store values without notifying listeners.
 */
public final class MediaStateHolder {

	private final static String TAG = MediaEjectReceiver.class.getSimpleName();
	
	private static MediaStateHolder INSTANCE = new MediaStateHolder();
	
	private boolean ejected = false;
	private String mediaPath = null;
	
	/**
	 * Package-visible and created once in the constructor, so addListener always locks on the same
	 * object.
	 */
	MediaStateObservable notifier;
	
	
	private MediaStateHolder() {

		notifier = new MediaStateObservable(this);
	}


	public final boolean isEjected() {
		
		return ejected;
	}


	public final void setEjected(boolean ejected) {
		
		this.ejected = ejected;
	}


	public final String getMediaPath() {
		
		return mediaPath;
	}


	public final void setMediaPath(String mediaPath) {
		
		this.mediaPath = mediaPath;
	}


	/**
	 * Adding an observer locks on the shared notifier.
	 */
	public final void addListener(Observer observer) {
		
		synchronized (notifier) {
			notifier.addObserver(observer);
		}
	}


	public final void removeListener(Observer observer) {
		
		notifier.deleteObserver(observer);
	}

	
	public static MediaStateHolder getInstance()
	{
		return INSTANCE;
	}
}
