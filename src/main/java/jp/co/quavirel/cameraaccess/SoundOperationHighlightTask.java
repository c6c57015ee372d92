/*
 * TimerTask that feeds MainActivity.remoteEventHandler from the timer thread, so the handler
 * processes the messages on its own thread.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Message;

import java.util.TimerTask;

/**
 * Posts six what=0 messages with arg1 = delay and arg2 counting from 0 to 5, then cancels itself.
 */
final class SoundOperationHighlightTask extends TimerTask {
    public SoundOperationHighlightTask(MainActivity mainActivity, int i) {
		super();
		this.activity = mainActivity;
		this.delay = i;
	}

    public final void run()
    {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = delay;
        msg.arg2 = count;
        count++;
        // The sixth run sends arg2 5, leaves count at 6 and cancels, so the timer schedules no
        // further runs of this task.
        activity.remoteEventHandler.sendMessage(msg);
        if(count >= 6)
            cancel();
    }

    private int delay;
    private int count;
    final MainActivity activity;
}
