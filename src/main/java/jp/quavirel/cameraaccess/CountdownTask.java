/*
 * A timer task that counts down by one per run and, at zero, starts recording or takes a photo
 * through the controller. Each step posts a message to the controller's eventObservers with what
 * 30, arg1 the remaining count and arg2 the mode. The steps run under controller.timerLock and are
 * skipped while timerRunning is false.
 */
package jp.quavirel.cameraaccess;

import android.os.Message;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	
	final RemoteController controller;

	int mode = 1;
	int remaining = 0;
	boolean started = false;

	
	public CountdownTask(RemoteController controller, int mode, int remaining)
	{
		super();
		
		this.controller = controller;

		this.mode = mode;
		this.remaining = remaining;
	}

	public final int getMode()
	{
		return mode;
	}

	@Override
	public final void run() 
	{
		// In mode 0 the first run sends sendRecCommand(1) before counting. The started flag keeps
		// later runs from sending it again, and nothing is sent if the timer has already stopped.
		if ( mode == 0 && !started ) 
		{
	        synchronized (this.controller.timerLock) 
	        {
	        	 if ( !this.controller.timerRunning ) 
	        	 { 
					  return;
	        	 }
			}
	  
			this.controller.sendRecCommand(1);			
			started = true;
		}

        synchronized (this.controller.timerLock) 
        {
        	 if ( this.controller.timerRunning ) 
        	 { 
	        	if ( remaining > 0 )
	        	{
	    			Message msg = Message.obtain();
	    			msg.what = 30;
	    			msg.arg1 = remaining;
	    			msg.arg2 = mode;
	                this.controller.eventObservers.notifyObservers(msg);
	                --remaining;
	        	}
	        	else
	        	{
	        		Message msg = Message.obtain();
	    			msg.what = 30;
	    			msg.arg1 = 0;
	    			msg.arg2 = mode;
	    			this.controller.eventObservers.notifyObservers(msg);
	    			// Example: remaining 3 posts 3, 2, 1, then 0. At zero, mode 1 triggers
	    			// recording and any other mode takes the photo.
	    			if ( mode == 1 )
	    			{
	    				this.controller.triggerRecording();
	    			}
	    			else
	    			{
	    				this.controller.takePhoto();
	    			}
	        		// Cancels itself after the zero step so the timer never runs it again, then
	        		// tells the controller the countdown is over.
	        		cancel();
	        		this.controller.onCountdownFinished();
	        	}
	        }	
		}
	}
}
