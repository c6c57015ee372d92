package jp.quavirel.cameraaccess;

import java.util.Observer;

/**
 * Holds a process-wide flag (initially false) and label (initially null). The setters store values
 * without notifying listeners.
 */
public final class FlagLabelHolder {

	private final static String TAG = MediaEjectReceiver.class.getSimpleName();
	
	private static FlagLabelHolder INSTANCE = new FlagLabelHolder();
	
	private boolean enabled = false;
	private String label = null;
	
	FlagLabelObservable notifier;
	
	
	private FlagLabelHolder() {

		notifier = new FlagLabelObservable(this);
	}


	public final boolean isEnabled() {
		
		return enabled;
	}


	public final void setEnabled(boolean enabled) {
		
		this.enabled = enabled;
	}


	public final String getLabel() {
		
		return label;
	}


	public final void setLabel(String label) {
		
		this.label = label;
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

	
	public static FlagLabelHolder getInstance()
	{
		return INSTANCE;
	}
}
