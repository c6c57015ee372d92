/*
 * A TimerTask that, each time the timer fires, posts an empty message with what 1 to the given
 * handler, or does nothing if the handler is null.
 */
package jp.co.quavirel.cameraaccess;

import android.os.Handler;

import java.util.TimerTask;

final class DelayedMessageTask extends TimerTask {
    Handler handler;

    public DelayedMessageTask(MainActivity mainActivity, Handler handler) {
        super();
        this.activity = mainActivity;
        this.handler = handler;
    }

    public final void run() {
        if(handler != null)
            handler.sendEmptyMessage(1);
    }

    final MainActivity activity;
}
